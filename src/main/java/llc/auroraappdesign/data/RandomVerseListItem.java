/*
 * Holds one list entry: an icon, a text label and an integer id, all set together.
 */
package llc.auroraappdesign.data;

import android.graphics.drawable.Drawable;

public class RandomVerseListItem {
	public Drawable mDrawable;
	public String mLabel;
	public int mId;

	public RandomVerseListItem(final Drawable drawable, final String label, final int id) {
		mDrawable = drawable;
		mLabel = label;
		mId = id;
	}
}
