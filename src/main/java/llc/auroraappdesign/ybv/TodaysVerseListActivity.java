/*
 * Presents a fixed list of verse-of-the-day sources and returns the chosen entry's address to
 * whichever activity started this one. onCreate builds the list and wires the two buttons, then
 * loads the last saved choice from shared preferences into mSelectedItem. Tapping a row saves the
 * new index and redraws the list so the adapter highlights the row whose position equals
 * mSelectedItem. The Show button checks connectivity and, when online, sets an OK result carrying
 * that entry's URL under "provider" before finishing. Cancel finishes without setting a result, so
 * the caller sees a cancelled result.
 */
package llc.auroraappdesign.ybv;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import llc.auroraappdesign.Constants;
import llc.auroraappdesign.data.TodaysVerseListItem;
import llc.auroraappdesign.ui.UITools;
import llc.auroraappdesign.utils.Utils;

public class TodaysVerseListActivity extends ListActivity implements Constants {
	private static final String TAG = "TodaysVerseListActivity";
	private static final String PREFS_TODAYS_VERSE_PROVIDER = "PREFS_TODAYS_VERSE_PROVIDER";

	private ArrayList<TodaysVerseListItem> mList;
	private TodaysVerseListAdapter mAdapter;
	private Drawable mListItemBackground;
	private Drawable mListItemBackgroundSelected;
	/**
	 * Index into mList of the chosen source, starting at 0 (the first entry); the adapter reads it
	 * to pick row backgrounds and getTodaysVerse reads it to pick the returned URL.
	 */
	protected int mSelectedItem;

	///////////////////////////////////////////////////////////////////////////////////////////
	// Android overrides
	///////////////////////////////////////////////////////////////////////////////////////////

	// Called when the activity is first created.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.todays_verse);
		// Runs after setContentView because findViewById only finds views in the layout inflated
		// there.
		getViews();
		showList();

        // Read after showList, but the list is laid out only after onCreate returns, so the saved
        // row is already highlighted when the screen first appears.
        SharedPreferences settings = getSharedPreferences("PREFS_FILE", Context.MODE_PRIVATE);
        // Same file name and key as selectListItem writes; changing either here alone loses the
        // saved choice, and 0 is used when nothing was saved.
        mSelectedItem = settings.getInt(PREFS_TODAYS_VERSE_PROVIDER, 0);

		// Banner
		String provider = "am_image";
		// setupBanner returns early for a null or empty provider, otherwise picks one of three
		// keyword strings.
		setupBanner(provider);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps any options menu from showing on this screen.
		return false;
	}

	private void getViews() {
		// Show button
    	Button button = (Button) findViewById(R.id.todays_verse_show_bottom);
    	button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getTodaysVerse();
			}
    	});
    	
		// Cancel button
    	button = (Button) findViewById(R.id.todays_verse_cancel_bottom);
    	button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
    	});
	}

	// Picks a random ad keyword for the banner
	private void setupBanner(String provider) {
		if ((provider == null) || (provider.equals(""))) {
			return;
		}

		Resources res = getResources();
		String keywords;

		// Only results 0, 1 and 2 pick a keyword; any other value falls to default and none is
		// chosen.
		switch (Utils.getRandom(this, 0, 2)) {
			case 0:
				keywords = res.getString(R.string.ad_keyword_1);
				break;
			case 1:
				keywords = res.getString(R.string.ad_keyword_2);
				break;
			case 2:
				keywords = res.getString(R.string.ad_keyword_3);
				break;
			default:
				break;
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////
	// Default methods
	///////////////////////////////////////////////////////////////////////////////////////////

	protected void showList() {
		// Entries are added in a fixed order and the saved preference stores only the position, so
		// reordering or inserting entries changes which source a stored index means.
		mList = new ArrayList<TodaysVerseListItem>();

		Resources res = getResources();
		mListItemBackgroundSelected = res.getDrawable(R.drawable.todays_verse_list_item_pressed_background);
		// Null makes unselected rows clear their background in getView, so only the selected row
		// shows the pressed drawable.
		mListItemBackground = null;
		
		TodaysVerseListItem item;
		// This entry carries the token "VOTD_AURORA" in place of a web address and is returned
		// under "provider" like the others.
		item = new TodaysVerseListItem(res.getDrawable(R.drawable.icon), getResources().getString(R.string.market_publisher), "VOTD_AURORA", false);
		mList.add(item);

		item = new TodaysVerseListItem(res.getDrawable(R.drawable.gateway), "Bible Gateway", "http://www.biblegateway.com/votd/get/?format=atom&version=NIV", false);
		mList.add(item);

		item = new TodaysVerseListItem(res.getDrawable(R.drawable.biblestudytools), "Bible Study Tools", "http://m.biblestudytools.com/", false);
		mList.add(item);

		item = new TodaysVerseListItem(res.getDrawable(R.drawable.christnotes), "Christ Notes", "http://www.christnotes.org/dbv.php", false);
		mList.add(item);

		item = new TodaysVerseListItem(res.getDrawable(R.drawable.crossway), "Crossway", "http://www.gnpcb.org/esv/share/rss2.0/daily/", false);
		mList.add(item);

		item = new TodaysVerseListItem(res.getDrawable(R.drawable.dailybibleverse), "Daily Bible Verse", "http://www.dailybibleverse.com/", false);
		mList.add(item);

		item = new TodaysVerseListItem(res.getDrawable(R.drawable.netbible), "NET Bible", "http://bible.org/votd/", false);
		mList.add(item);

		mAdapter = new TodaysVerseListAdapter(this, mList);
        ListView listView = getListView();
        listView.setAdapter(mAdapter);
        // The same drawable serves as touch feedback and as the persistent highlight of the chosen
        // row.
        listView.setSelector(mListItemBackgroundSelected);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter maps positions one to one onto mList, so the row position is
				// directly the list index.
				mSelectedItem = position;
				selectListItem();
			}
        });

	}

	protected void selectListItem() {
        SharedPreferences settings = getSharedPreferences("PREFS_FILE", Context.MODE_PRIVATE);
        // commit writes synchronously, so the next onCreate reads this index back.
        settings.edit().putInt(PREFS_TODAYS_VERSE_PROVIDER, mSelectedItem).commit();

		// Only from Gingerbread up is the adapter told to rebind, which makes getView repaint
		// every visible row's background.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			mAdapter.notifyDataSetChanged();
		}
		// Scrolls the list so the chosen row stays in view.
		getListView().setSelection(mSelectedItem);
	}

	protected void getTodaysVerse() {
		// Check network connectivity
		if (!Utils.isNetworkAvailable(this)) {
			UITools.showToast(this, true, getResources().getString(R.string.check_network_connection));
			return;
		}

		Intent intent = new Intent();
		// mSelectedItem must lie in 0 to 6, the seven entries built in showList; for example index
		// 1 returns the second entry's feed address.
		intent.putExtra("provider", mList.get(mSelectedItem).mUrl);
		setResult(RESULT_OK, intent);
		finish();
	}

    ///////////////////////////////////////////////////////////////////////////////////////////
    // Inner classes
    ///////////////////////////////////////////////////////////////////////////////////////////

    // This is a proxy for the data, including the icons and icon descriptions.
    private class TodaysVerseListAdapter extends BaseAdapter {

        private final LayoutInflater mInflater;
        private final ArrayList<TodaysVerseListItem> mList;

        /**
         * Keeps the activity's list reference itself, so rows reflect that list's contents.
         */
        public TodaysVerseListAdapter(Context context, ArrayList<TodaysVerseListItem> list) {
            mList = list;
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
        	return (mList == null ? 0 : mList.size());
        }

        public Object getItem(int position) {
        	return (mList == null ? null : mList.get(position));
        }

        public long getItemId(int position) {
            // The row position doubles as the stable id.
            return (mList == null ? 0 : position);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            
            // A null convertView means no row to recycle: inflate one and cache its child views in
            // a holder stored as the tag, so later reuse skips the findViewById lookups.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.todays_verse_list_item, null);
                holder = new ViewHolder();
                holder.background = (LinearLayout) convertView.findViewById(R.id.todays_verse_list_background);
                holder.icon = (ImageView) convertView.findViewById(R.id.todays_verse_list_icon);
                holder.text = (TextView) convertView.findViewById(R.id.todays_verse_list_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            TodaysVerseListItem item = (TodaysVerseListItem) getItem(position);
            
            if (item != null) {
            	holder.text.setText(item.mLabel);
            	holder.icon.setImageDrawable(item.mDrawable);
            	
            	// Both branches set the background because recycled rows keep their previous one;
            	// without the else a reused view could carry the highlight onto the wrong row.
            	if (position == mSelectedItem) {
            		holder.background.setBackgroundDrawable(mListItemBackgroundSelected);
            	} else {
            		holder.background.setBackgroundDrawable(mListItemBackground);
            	}
            }

            return convertView;
        }

        private class ViewHolder {
        	LinearLayout background;
            ImageView icon;
            TextView text;
        }
    }

}
