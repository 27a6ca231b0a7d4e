package llc.auroraappdesign.ybv;

import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import llc.auroraappdesign.Constants;
import llc.auroraappdesign.data.DbHelper;
import llc.auroraappdesign.ui.UITools;

/**
 * Lists up to 50 book_index rows that have a non-empty KEY_FAVORITE_DATE, newest first.
 */
public class RecentListActivity extends ListActivity implements Constants {
	protected int mSelectedItem;
	private Drawable mListItemBackground;
	private Drawable mListItemBackgroundSelected;
	private RecentVerseListAdapter mAdapter;
	private Cursor mRecentCursor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.recent);

		setupListView();
    }

	private void setupListView() {
		// Set the resources
		mListItemBackgroundSelected = getResources().getDrawable(R.drawable.todays_verse_list_item_pressed_background);
		mListItemBackground = null;

		// Display the recent verses in a ListView
		// List of table columns used in the query
    	String[] SELECT = new String[] { "_id", "KEY_TEXT", "KEY_AUTHOR", "KEY_BOOK", "KEY_CHAPTER", "KEY_VERSE", "KEY_FAVORITE", "KEY_DEVOTIONAL_LINK_1", "KEY_DEVOTIONAL_LINK_2", "KEY_VIDEO_LINK", "KEY_FAVORITE_DATE" };

		// SQL statements for the query
		String WHERE = "KEY_FAVORITE_DATE NOT LIKE ''";
		// ORDER BY and LIMIT are appended to the selection, which works only while the orderBy and
		// limit arguments of query stay null.
		WHERE += " ORDER BY " + "KEY_FAVORITE_DATE DESC";
		WHERE += " LIMIT 50";
		
		SQLiteDatabase db = null;
		try {
			DbHelper dbHelper = new DbHelper(this);
			db = dbHelper.getReadableDatabase();

	    	// Query for the most recent verses
			if (mRecentCursor != null) {
				mRecentCursor.close();
			}
			mRecentCursor = db.query("book_index", SELECT, WHERE, null, null, null, null);

			// With no matching rows, no adapter is set and mAdapter stays null.
			if ((mRecentCursor != null) && (mRecentCursor.getCount() > 0)) {
				mAdapter = new RecentVerseListAdapter(this);
				setListAdapter(mAdapter);
				getListView().setSelector(mListItemBackgroundSelected);
				getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						mSelectedItem = position;
						selectListItem();
					}
				});
			}
		} catch (IllegalStateException e) {
		} catch (SQLiteException e) {
		} catch (Exception e) {
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (mRecentCursor != null) {
			mRecentCursor.close();
		}
		super.onDestroy();
	}

	protected void selectListItem() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			mAdapter.notifyDataSetChanged();
		}

		getListView().setSelection(mSelectedItem);
	}

	private class RecentVerseListAdapter extends BaseAdapter {
		private final LayoutInflater mInflater;

		public RecentVerseListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return mRecentCursor.getCount();
		}

		public Object getItem(int position) {
			// getItem and getView share one cursor, so each one positions it before reading.
			mRecentCursor.moveToPosition(position);
			return mRecentCursor.getString(1);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// If no view what so ever, then inflate, and get views for holder
			if (convertView == null) {
				// Read the layout file in from xml
				convertView = mInflater.inflate(R.layout.recent_list_item, null);

				holder = new ViewHolder();

				// Set tag for remembering views
				convertView.setTag(holder);

				// Find views needed for setting the values
				holder.background = (FrameLayout) convertView.findViewById(R.id.recent_verse_list_background);
				holder.text = (TextView) convertView.findViewById(R.id.recent_verse_list_text);
				holder.author = (TextView) convertView.findViewById(R.id.recent_verse_list_author);
			} else {
				// Else we can just reuse existing views in the holder
				holder = (ViewHolder) convertView.getTag();
			}

			mRecentCursor.moveToPosition(position);

			// Set the data for the ListView item
			holder.text.setText(mRecentCursor.getString(1));
			holder.author.setText(mRecentCursor.getString(2));

			// Set the background of the ListView item that's selected to something different
			if (position == mSelectedItem) {
				holder.background.setBackgroundDrawable(mListItemBackgroundSelected);
			} else {
				holder.background.setBackgroundDrawable(mListItemBackground);
			}

			return convertView;
		}

		private class ViewHolder {
			FrameLayout background;
			TextView text;
			TextView author;
		}
	}

	public void showVerseButton(View view) {
		// mSelectedItem starts at 0, so pressing before tapping a row opens the newest entry. With
		// no recent verse, or no cursor, there is nothing to show.
		if ((mRecentCursor == null) || !mRecentCursor.moveToPosition(mSelectedItem)) {
			return;
		}
		
		SharedPreferences settings = getSharedPreferences("PREFS_FILE", MODE_PRIVATE);
		// The indexes follow SELECT in setupListView: 1 text, 2 author, 3 book, 4 chapter, 5
		// verse, 7 and 8 devotional links, 9 video link. Changing that array shifts these indexes.
		settings.edit().putString("PREFS_QUOTE", mRecentCursor.getString(1)).commit();
		settings.edit().putString("PREFS_AUTHOR", mRecentCursor.getString(2)).commit();
		settings.edit().putString("PREFS_BOOK", mRecentCursor.getString(3)).commit();
		settings.edit().putString("PREFS_CHAPTER", mRecentCursor.getString(4)).commit();
		settings.edit().putString("PREFS_VERSE", mRecentCursor.getString(5)).commit();
		settings.edit().putString("PREFS_DEVOTIONAL_LINK_1", mRecentCursor.getString(7)).commit();
		settings.edit().putString("PREFS_DEVOTIONAL_LINK_2", mRecentCursor.getString(8)).commit();
		settings.edit().putString("PREFS_VIDEO_LINK", mRecentCursor.getString(9)).commit();
		// No Intent is returned. The caller reads the verse from the preferences written above.
		setResult(RESULT_OK);
		
		finish();
	}

  	public void resetButton(View view) {
		// Open db for requested YBV record data access
		SQLiteDatabase db = null;
		try {
			DbHelper dbHelper = new DbHelper(this);
			db = dbHelper.getWritableDatabase();
			
    		String WHERE = "KEY_FAVORITE_DATE NOT LIKE ''";

    		ContentValues values = new ContentValues();
    		// Setting every dated row to NULL removes all of them from the recent list.
    		values.putNull("KEY_FAVORITE_DATE");
    		
    		db.update("book_index", values, WHERE, null);
    		values.clear();
    		
    		if (db != null) {
    			db.close();
    		}
    		
    		setupListView();
        } catch (IllegalStateException e) {
        } catch (SQLiteException e) {
        } catch (Exception e) {
        } finally {
            if (db != null) {
               db.close();
            }
         }

      	// Show toast
        UITools.showToast(this, true, getResources().getString(R.string.history_reset), false);

      	// Close the activity
      	finish();
	}

}
