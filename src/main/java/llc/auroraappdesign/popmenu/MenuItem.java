package llc.auroraappdesign.popmenu;

import android.graphics.drawable.Drawable;

/**
 * One row of a PopupMenu: the id handed back to the listener, its title and its icon.
 */
public class MenuItem {
	private final int mItemId;
	private final String mTitle;
	private Drawable mIcon;

	MenuItem(int itemId, String title) {
		mItemId = itemId;
		mTitle = title;
	}

	public MenuItem setIcon(Drawable icon) {
		mIcon = icon;
		return this;
	}

	public int getItemId() {
		return mItemId;
	}

	String getTitle() {
		return mTitle;
	}

	Drawable getIcon() {
		return mIcon;
	}
}
