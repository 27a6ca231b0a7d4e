/*
 * Holds one list entry: an icon, a text label, a URL string and a debug flag, all public and set
 * together by the constructor.
 */
package llc.auroraappdesign.data;

import android.graphics.drawable.Drawable;

public class TodaysVerseListItem {
	public Drawable		mDrawable;
	public String		mLabel;
	public String		mUrl;
	public boolean		mDebug;

	public TodaysVerseListItem (final Drawable drawable, final String label, final String url, final boolean debug) {
		mDrawable = drawable;
		mLabel = label;
		mUrl = url;
		mDebug = debug;
	}
}
