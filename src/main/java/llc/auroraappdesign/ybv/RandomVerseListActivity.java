/*
 * Lets the user pick a random-verse topic from a fixed list of thirteen icon-and-label rows, and
 * returns the chosen topic id to the calling activity. onCreate restores the last choice from
 * shared preferences, and showList builds the items, adapter and click listener. A click updates
 * mSelectedItem, saves it and redraws the list, and the adapter uses that same field to highlight
 * the chosen row. When the network is available, a bottom WebView loads a remote banner script and
 * is revealed once its page finishes. Links tapped inside the banner open in an external app.
 */
package llc.auroraappdesign.ybv;

import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import llc.auroraappdesign.Constants;
import llc.auroraappdesign.data.RandomVerseListItem;
import llc.auroraappdesign.ui.UITools;
import llc.auroraappdesign.utils.Utils;

public class RandomVerseListActivity extends ListActivity implements Constants {
	private static final String TAG = "RandomVerseListActivity";
	private RandomVerseListAdapter mAdapter;
	/**
	 * Index into mList of the chosen topic, shared by the click listener, the adapter's highlight
	 * test and getRandomVerse.
	 */
	private int mSelectedItem;
	/**
	 * Left null in showList, so unselected rows get no background drawable.
	 */
	private Drawable mListItemBackground;
	private Drawable mListItemBackgroundSelected;
	private static final String PREFS_RANDOM_VERSE_TOPIC = "PREFS_RANDOM_VERSE_TOPIC";
	private ArrayList<RandomVerseListItem> mList;
	private WebView mWebView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.random_verse);
		
		final SharedPreferences settings = getSharedPreferences("PREFS_FILE", MODE_PRIVATE);
		// Defaults to 0, the first row, when nothing has been saved yet. The value is later used
		// directly as an index into the thirteen-item list, so it must stay between 0 and 12.
		mSelectedItem = settings.getInt(PREFS_RANDOM_VERSE_TOPIC, 0);

        showList();
        
        setupLeadBoltBanner();
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Wait for the list view to render, and then set the selection
		getListView().post(new Runnable() {
			public void run() {
				getListView().setSelection(mSelectedItem);
			}
		});
	}
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	protected void showList() {
		mList = new ArrayList<RandomVerseListItem>();
		Resources res = getResources();

		mListItemBackgroundSelected = res.getDrawable(R.drawable.todays_verse_list_item_pressed_background);
		mListItemBackground = null;

		// The third argument is the id sent back to the caller, and here every id equals its list
		// position. For example, tapping the row at position 3 saves 3 and returns the topic "3".
		RandomVerseListItem item = new RandomVerseListItem(res.getDrawable(R.drawable.icon), res.getString(R.string.topic0), 0);
		mList.add(item);
		item = new RandomVerseListItem(res.getDrawable(R.drawable.jesus), res.getString(R.string.topic1), 1);
		mList.add(item);
		item = new RandomVerseListItem(res.getDrawable(R.drawable.crucifix), res.getString(R.string.topic2), 2);
		mList.add(item);
		item = new RandomVerseListItem(res.getDrawable(R.drawable.compassion), res.getString(R.string.topic3), 3);
		mList.add(item);
		item = new RandomVerseListItem(res.getDrawable(R.drawable.charity), res.getString(R.string.topic4), 4);
		mList.add(item);
		item = new RandomVerseListItem(res.getDrawable(R.drawable.family), res.getString(R.string.topic5), 5);
		mList.add(item);
		item = new RandomVerseListItem(res.getDrawable(R.drawable.forgiveness), res.getString(R.string.topic6), 6);
		mList.add(item);
		item = new RandomVerseListItem(res.getDrawable(R.drawable.cupid), res.getString(R.string.topic7), 7);
		mList.add(item);
		item = new RandomVerseListItem(res.getDrawable(R.drawable.apple), res.getString(R.string.topic8), 8);
		mList.add(item);
		item = new RandomVerseListItem(res.getDrawable(R.drawable.happiness), res.getString(R.string.topic9), 9);
		mList.add(item);
		item = new RandomVerseListItem(res.getDrawable(R.drawable.ichthys), res.getString(R.string.topic10), 10);
		mList.add(item);
		item = new RandomVerseListItem(res.getDrawable(R.drawable.psalms), res.getString(R.string.topic11), 11);
		mList.add(item);
		item = new RandomVerseListItem(res.getDrawable(R.drawable.proverbs), res.getString(R.string.topic12), 12);
		mList.add(item);

		mAdapter = new RandomVerseListAdapter(RandomVerseListActivity.this, mList);
		ListView list = getListView();
		list.setAdapter(mAdapter);
		// The pressed selector uses the same drawable as the persistent highlight, so a tapped row
		// looks the same before and after getView redraws it.
		list.setSelector(mListItemBackgroundSelected);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mSelectedItem = position;
				selectListItem();
			}
		});
	}

	private void selectListItem() {
		SharedPreferences settings = getSharedPreferences("PREFS_FILE", MODE_PRIVATE);
		// commit writes synchronously, so the choice is already stored if the activity finishes
		// right afterwards.
		settings.edit().putInt(PREFS_RANDOM_VERSE_TOPIC, mSelectedItem).commit();

		// Only on API level 9 and above is the adapter told to redraw, which moves the highlight
		// in getView. Older versions rely on the selector and setSelection alone.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			mAdapter.notifyDataSetChanged();
		}

		getListView().setSelection(mSelectedItem);
	}
	
	private void getRandomVerse() {
		if (!Utils.isNetworkAvailable(this)) {
			// When offline, no result is set and the activity stays open, so the user can retry or
			// cancel.
			UITools.showToast(this, true, getResources().getString(R.string.check_network_connection));
		} else {
			Intent intent = new Intent();
			// The caller receives the item's id as a string extra under "topic", not the row
			// position, although the two currently coincide.
			intent.putExtra("topic", String.valueOf(mList.get(mSelectedItem).mId));
			setResult(RESULT_OK, intent);

			finish();
		}
	}

	/**
	 * Reads the outer mSelectedItem and the two background drawables directly, so
	 * notifyDataSetChanged is enough to move the highlight.
	 */
	private class RandomVerseListAdapter extends BaseAdapter {
		private final LayoutInflater mInflater;
		private final ArrayList<RandomVerseListItem> mList;

		public RandomVerseListAdapter(Context context, ArrayList<RandomVerseListItem> list) {
			mList = list;
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// Check for null
			return ((mList == null) ? 0 : mList.size());
		}

		public Object getItem(int position) {
			// Check for null
			return ((mList == null) ? null : mList.get(position));
		}

		public long getItemId(int position) {
			// Check for null
			return ((mList == null) ? 0 : position);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// If no view what so ever, then inflate, and get views for holder
			if (convertView == null) {
				// Read the layout file in from xml
				convertView = mInflater.inflate(R.layout.todays_verse_list_item, null);

				holder = new ViewHolder();

				// Set tag for remembering views
				convertView.setTag(holder);

				// Find views needed for setting the values
				holder.background = (LinearLayout) convertView.findViewById(R.id.todays_verse_list_background);
				holder.icon = (ImageView) convertView.findViewById(R.id.todays_verse_list_icon);
				holder.text = (TextView) convertView.findViewById(R.id.todays_verse_list_text);
			} else {
				// Else we can just reuse existing views in the holder
				holder = (ViewHolder) convertView.getTag();
			}

			// Set the data for the ListView item
			RandomVerseListItem item = (RandomVerseListItem) getItem(position);
			// item can only be null when the list is null, in which case getCount reports 0 and no
			// rows are requested.
			if (item != null) {
				holder.text.setText(item.mLabel);
				holder.icon.setImageDrawable(item.mDrawable);

				// Set the background of the ListView item that's selected to something different
				if (position == mSelectedItem) {
					holder.background.setBackgroundDrawable(mListItemBackgroundSelected);
				} else {
					holder.background.setBackgroundDrawable(mListItemBackground);
				}
			}
			
			return convertView;
		}
		
		/**
		 * Stored as the row's tag, so recycled rows skip the findViewById lookups.
		 */
		private class ViewHolder {
			LinearLayout background;
			ImageView icon;
			TextView text;
		}
	}
	
	public void randomClick(View v) {
		// getRandomVerse finishes the activity only when the network is available.
		getRandomVerse();
	}

	public void cancelClick(View v) {
		finish();
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished (WebView view, String url) {
			showWebView();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the WebView from navigating itself, so the banner page stays in
			// place while launchWebPage hands the URL to another app.
			launchWebPage(url);
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {}

		@Override
		public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {}
	}

	private void setupLeadBoltBanner() {
		if (Utils.isNetworkAvailable(this)) {
	        DisplayMetrics metrics = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(metrics);

	        // Get the width and height in regular pixels
	        int width = metrics.widthPixels;
	        int height = metrics.heightPixels;
	        float density = metrics.density;
	        // Converts pixels to density-independent units. A 1080x1920 screen at density 3.0
	        // gives 360x640 dp; its shortest edge of 360 is below 728, so the 50 view is used. A
	        // 1536x2048 screen at density 2.0 gives a shortest edge of 768, so the 90 view is
	        // used.
	        int dpWidth = (int) (width / density);
	        int dpHeight = (int) (height / density);
	        int shortestEdge = Math.min(dpWidth, dpHeight);

	        String sectionId;
	        if (shortestEdge >= 728) {
	        	mWebView = (WebView) findViewById(R.id.random_ad_bottom_web_90);
	        	sectionId = "LEADBOLT_SECTION_ID_90";
	        } else {
		        mWebView = (WebView) findViewById(R.id.random_ad_bottom_web_50);
	        	sectionId = "LEADBOLT_SECTION_ID_50";
	        }

			mWebView.setBackgroundColor(Color.TRANSPARENT);
			
			WebSettings settings = mWebView.getSettings();
			// JavaScript is required because the loaded page consists only of a script tag that
			// fetches and renders the banner.
			settings.setJavaScriptEnabled(true);
	
			mWebView.setWebViewClient(new MyWebViewClient());
	
			StringBuilder html = new StringBuilder();
			html.append("<script type=\"text/javascript\" ");
			html.append("src=\"https://ad.leadboltads.net/show_app_ad.js?section_id=");
			html.append(sectionId);
			html.append("\"></script>");
	
			// The HTML is built inline and loaded as data, and the script it references is fetched
			// from a remote host.
			mWebView.loadData(html.toString(), "text/html", "utf-8");
	    }
	}
	
	private void showWebView() {
		// The container is shown first, then the web view. mWebView stays null when
		// setupLeadBoltBanner skipped setup for lack of network.
		findViewById(R.id.random_ad_bottom).setVisibility(View.VISIBLE);
		
		if (mWebView != null) {
			mWebView.setVisibility(View.VISIBLE);
		}
	}

	private void launchWebPage(String url) {
		if ((url == null) || (url.equals(""))) {
			// A null or empty URL, or no network, produces the same toast.
			UITools.showToast(this, true, getResources().getString(R.string.web_page_unavailable), true);
		} else {
			if (!Utils.isNetworkAvailable(this)) {
				UITools.showToast(this, true, getResources().getString(R.string.web_page_unavailable), true);
			} else {
				try {
					// If no installed app can open the URL, the exception is ignored and nothing
					// is shown to the user.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
				} catch (Exception e) {}
			}
		}
	}
}
