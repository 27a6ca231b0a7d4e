package llc.auroraappdesign.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import llc.auroraappdesign.Constants;
import llc.auroraappdesign.ybv.Launch;
import llc.auroraappdesign.ybv.MainActivity;
import llc.auroraappdesign.ybv.R;

/**
 * OpenHelper class to quickly get the databse created for the project.
 * 
 */
public class DbHelper extends SQLiteOpenHelper implements Constants {
	/**
	 * mParentActivity holds the same object as mContext. Progress callbacks are posted only when
	 * it is a Launch.
	 */
	private final Context mContext;
	private final Object mParentActivity;
	private ArrayList<String[]> mOldRows;

	/**
	 * Raising this number makes onUpgrade run on existing installs. That rebuilds the table and
	 * carries favorites across.
	 */
	private static final int DB_VERSION = 5;
	private static final String DB_NAME = "bible";
	public static final String DB_TABLE_NAME = "book_index";
	/**
	 * buildTable fills only _id, book, chapter and verse. The other columns stay null until
	 * loadRows or later writes set them.
	 */
	private static final String DB_TABLE_CREATE = "CREATE TABLE " + DB_TABLE_NAME + " (_id INTEGER, KEY_BOOK TEXT, KEY_CHAPTER TEXT, KEY_AUTHOR TEXT, KEY_VERSE TEXT, KEY_TEXT TEXT, KEY_FAVORITE TEXT, KEY_FAVORITE_DATE TEXT, KEY_DEVOTIONAL_LINK_1 TEXT, KEY_DEVOTIONAL_LINK_2 TEXT,KEY_VIDEO_LINK TEXT);";
	private static final String DB_TABLE_DELETE = "DROP TABLE " + DB_TABLE_NAME;
	private static final String TAG = "DbHelper";

	public DbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		mContext = context;
		mParentActivity = context;
	}

	@Override
	public void onCreate(final SQLiteDatabase db) {
		// A failure here is thrown on: the open fails, its transaction leaves no table behind,
		// and the next open builds the table again.
		db.execSQL(DB_TABLE_CREATE);
		buildTable(db, mContext.getResources().getString(R.string.progress_title_setup));
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		// A failure is thrown on, so the upgrade's transaction brings the old table and its
		// favorites back and the next open tries again.

		// get rows from DB that have their favorite flag as 1
		getRows(db);

		db.execSQL(DB_TABLE_DELETE);
		db.execSQL(DB_TABLE_CREATE);
		buildTable(db, mContext.getResources().getString(R.string.progress_title_upgrade));
		// re-load the old rows in case a db change was made. This is not
		// used later on, just in to keep all the items marked as favorites
		loadRows(db);
	}

	/**
	 * Inserts one row per line of books.csv, with _id set to the 1-based line number.
	 */
	private void buildTable(final SQLiteDatabase db, final String title) {
		BufferedReader quoteReader = null;
		try {
			quoteReader = new BufferedReader(new InputStreamReader(mContext.getAssets().open("books.csv")), 8192);
		}
		catch (IOException exception) {
			// This should never be seen, but adding just in case...
			throw new IllegalStateException(exception);
		}

		if (quoteReader != null) {
			if (mParentActivity instanceof Launch) {
				((Launch) mParentActivity).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((Launch) mParentActivity).incrementProgress(-1, title);
					}
				});
			}

			// this is how many verses we have in the books file (as 1 line)
			final float numberOfVerses = MainActivity.NUMBER_OF_VERSES;
			try {
				String line;
				int counter = 0;
				while ((line = quoteReader.readLine()) != null) {
					counter++;

					// Progress is posted every 500 lines rather than per row.
					if ((counter % 500) == 0) {
						final int increment = (int) ((counter / numberOfVerses) * 100);

						if (mParentActivity instanceof Launch) {
							((Launch) mParentActivity).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									((Launch) mParentActivity).incrementProgress(increment, title);
								}
							});
						}
					}

					// parse out the book, chapter, and verse
					String[] chunks = line.split("\"");
					final String book = chunks[1];
					String leftover = chunks[2];
					String[] chunks2 = leftover.split(" ");
					String chapter = chunks2[1];
					String verse = chunks2[2];

					// remove the padding of 0's if any.
					chapter = removePadding(chapter, "0");
					verse = removePadding(verse, "0");

					ContentValues values = new ContentValues();
					values.put("_id", counter);
					values.put("KEY_BOOK", book);
					values.put("KEY_CHAPTER", chapter);
					values.put("KEY_VERSE", verse);
					db.insert(DB_TABLE_NAME, null, values);
					values.clear();
				}

				if (mParentActivity instanceof Launch) {
					((Launch) mParentActivity).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							((Launch) mParentActivity).incrementProgress(100, title);
						}
					});
				}
			}
			catch (IOException exception) {
				// This should never be seen, but adding just in case...
				throw new IllegalStateException(exception);
			}
			finally {
				if (quoteReader != null) {
					try {
						quoteReader.close();
					}
					catch (IOException exception) {
						// This should never be seen, but adding just in case...
					}
				}
			}
		}
	}

	/**
	 * Strips leading copies of padding, e.g. "010" becomes "10". text must be non-empty and
	 * contain a character other than padding.
	 */
	private String removePadding(String text, final String padding) {
		while (text.substring(0, 1).equals(padding)) {
			text = text.substring(1, text.length());
		}
		return text;
	}

	private void getRows(final SQLiteDatabase db) {
		String[] SELECT = { "_id", "KEY_TEXT", "KEY_AUTHOR", "KEY_BOOK", "KEY_CHAPTER", "KEY_VERSE", "KEY_FAVORITE", "KEY_DEVOTIONAL_LINK_1", "KEY_DEVOTIONAL_LINK_2" };
		// ORDER BY rides inside the where clause. LIKE 1 matches a favorite stored as "1".
		final String WHERE = "KEY_FAVORITE LIKE 1 ORDER BY _id ASC";

		Cursor cursor = null;
		int found = 0;

		try {
			// If the query throws (for example when the table is missing), cursor stays null and
			// nothing is collected.
			cursor = db.query(DB_TABLE_NAME, SELECT, WHERE, null, null, null, null);
			found = cursor.getCount();
		}
		catch (SQLiteException exception) {
			if (cursor != null) {
				cursor.close();
			}
		}

		if ((cursor != null) && (found >= 1)) {
			mOldRows = new ArrayList<String[]>();

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				final String text = cursor.getString(1);
				final String author = cursor.getString(2);
				final String book = cursor.getString(3);
				final String chapter = cursor.getString(4);
				final String verse = cursor.getString(5);
				// favorite is always going to be 1 for here :)
				final String devo1 = cursor.getString(7);
				final String devo2 = cursor.getString(8);

				// The element order here must match the indices read in loadRows.
				String[] values = { text, author, book, chapter, verse, devo1, devo2 };
				mOldRows.add(values);

				cursor.moveToNext();
			}

			cursor.close();
		}
		else {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private void loadRows(final SQLiteDatabase db) {
		// mOldRows is still null when no favorites were found.
		if ((mOldRows != null) && (mOldRows.size() >= 1)) {
			for (final String[] row : mOldRows) {
				final String text = row[0];
				final String author = row[1];
				final String book = row[2];
				final String chapter = row[3];
				final String verse = row[4];
				final String devo1 = row[5];
				final String devo2 = row[6];

				ContentValues values = new ContentValues();
				values.put("KEY_AUTHOR", author);
				values.put("KEY_TEXT", text);
				values.put("KEY_FAVORITE", "1");
				values.put("KEY_DEVOTIONAL_LINK_1", devo1);
				values.put("KEY_DEVOTIONAL_LINK_2", devo2);

				// Book, chapter and verse are stored as text, so LIKE compares the strings carried
				// over from the old table.
				final String WHERE = "KEY_BOOK LIKE ? AND KEY_CHAPTER LIKE ? AND KEY_VERSE LIKE ?";
				final String[] whereArgs = { String.valueOf(book), String.valueOf(chapter), String.valueOf(verse) };
				db.update(DB_TABLE_NAME, values, WHERE, whereArgs);
				values.clear();
			}
		}
	}
}
