/*
 * A menu is built by calling add once per item and is then shown with show. Add looks up each
 * title string straight away and returns the new item, so a caller can chain setIcon onto it. Each
 * call to show builds a new dialog from the popup_menu layout, using the header title and the
 * items held at that moment. The list adapter and the click handler both read the same mItems
 * list, so a row's position is also the index of its item. The listener is read when a row is
 * tapped, so it can be set after show.
 */
package llc.auroraappdesign.popmenu;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import llc.auroraappdesign.ybv.R;

/**
 * A menu of titled, iconed items under a header, shown in a dialog. Picking an item closes the
 * menu and hands the item to the listener.
 */
public class PopupMenu {

	public interface OnItemSelectedListener {
		public void onItemSelected(MenuItem item);
	}

	private final Context mContext;
	private final List<MenuItem> mItems = new ArrayList<MenuItem>();
	private String mHeaderTitle;
	private OnItemSelectedListener mListener;

	public PopupMenu(Context context) {
		mContext = context;
	}

	public void setHeaderTitle(String title) {
		mHeaderTitle = title;
	}

	public MenuItem add(int itemId, int titleRes) {
		// The title is turned from a resource id into a string here, when the item is added, not
		// when the menu is shown.
		MenuItem item = new MenuItem(itemId, mContext.getResources().getString(titleRes));
		mItems.add(item);
		return item;
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		mListener = listener;
	}

	/**
	 * The menu is shown centred on the screen; the anchor is not used.
	 */
	public void show(View anchor) {
		final Dialog dialog = new Dialog(mContext);
		// Android requires window features to be requested before content is set, so this call
		// must stay ahead of setContentView.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = LayoutInflater.from(mContext).inflate(R.layout.popup_menu, null);
		((TextView) view.findViewById(R.id.header_title)).setText(mHeaderTitle);

		ListView list = (ListView) view.findViewById(R.id.items);
		// The adapter is handed mItems itself, so list position n is mItems.get(n); onItemClick
		// depends on that match.
		list.setAdapter(new ArrayAdapter<MenuItem>(mContext, R.layout.menu_list_item, mItems) {
			@Override
			public View getView(int position, View row, ViewGroup parent) {
				if (row == null) {
					// A new row is inflated only when the list has no recycled row to give back.
					row = LayoutInflater.from(mContext).inflate(R.layout.menu_list_item, parent, false);
				}
				MenuItem item = getItem(position);
				((ImageView) row.findViewById(R.id.icon)).setImageDrawable(item.getIcon());
				((TextView) row.findViewById(R.id.title)).setText(item.getTitle());
				return row;
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
				// The menu is closed before the listener runs.
				dialog.dismiss();
				// With no listener set, a tap only closes the menu.
				if (mListener != null) {
					mListener.onItemSelected(mItems.get(position));
				}
			}
		});

		dialog.setContentView(view);
		dialog.show();
	}
}
