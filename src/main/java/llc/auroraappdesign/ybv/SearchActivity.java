/*
 * Lets the user pick a Bible version, book, chapter and verse from four linked spinners, saves the
 * choice to preferences and returns RESULT_OK to the caller. onCreate restores the last saved
 * reference, then fills the spinners top-down: version, book, chapter, verse. Each selection
 * rebuilds the spinner below it through setTranslation, setBook, setChapterSpinnerAdapter and
 * setVerseSpinnerAdapter. Chapter and verse lists come from distinct numbers in the book_index
 * table, queried with the shared fields mBook and mChapter. A separate path loads a script-driven
 * banner into a WebView and opens clicked links in a browser.
 */
package llc.auroraappdesign.ybv;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.SortedSet;
import java.util.TreeSet;

import llc.auroraappdesign.Constants;
import llc.auroraappdesign.data.BibleBookNames;
import llc.auroraappdesign.data.BibleVersions;
import llc.auroraappdesign.data.DbHelper;
import llc.auroraappdesign.ui.UITools;
import llc.auroraappdesign.utils.Utils;

public class SearchActivity extends Activity implements Constants {

	private Spinner mBookSpinner;
	private Spinner mChapterSpinner;
	private Spinner mVerseSpinner;
	private Spinner mVersionSpinner;
	private ArrayAdapter<String> mBookSpinnerArrayAdapter;
	private ArrayAdapter<String> mChapterSpinnerArrayAdapter;
	private ArrayAdapter<String> mVerseSpinnerArrayAdapter;
	private ArrayAdapter<CharSequence> mVersionSpinnerArrayAdapter;
	/**
	 * English book name used in database queries; it holds "Psalm" while the activity runs and
	 * "Psalms" once saved.
	 */
	private String mBook;
	/**
	 * Chapter and verse are kept as 1-based number strings; the adapters parse them with
	 * Integer.valueOf, so they must stay numeric.
	 */
	private String mChapter;
	private String mVerse;
	/**
	 * Ordinal into BibleVersions.values(), stored in the "providers" preference as a string.
	 */
	private Integer mProvider;
	/**
	 * Zero-based position of the last chapter selection already acted on, so a repeat callback for
	 * the same item is ignored.
	 */
	private int mLastChapterSpinnerPosition = 0;
	private int mLastVerseSpinnerPosition = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);

		setupSpinners();
		// Get preferences
		SharedPreferences userSettings = PreferenceManager
				.getDefaultSharedPreferences(this);
		// The default is the NET ordinal; a non-numeric stored value would make Integer.valueOf
		// throw.
		mProvider = Integer.valueOf(userSettings.getString("providers",
				String.valueOf(BibleVersions.NET.ordinal())));
		SharedPreferences prefs = getSharedPreferences("PREFS_FILE", MODE_PRIVATE);
		mBook = prefs.getString("PREFS_BOOK", "");
		mChapter = prefs.getString("PREFS_CHAPTER", "");
		mVerse = prefs.getString("PREFS_VERSE", "");
		// An empty book means nothing was saved yet, so the whole reference falls back to John
		// 3:16; chapter and verse are only trusted together with a book.
		if (mBook == null || mBook.equals("")) {
			mBook = "John";
			mChapter = "3";
			mVerse = "16";
		}
		// The chapter and verse queries below need the singular form that setBook gives.
		if (mBook.equals("Psalms"))
			mBook = "Psalm";
		// Order matters: the book list's language depends on mProvider, chapters depend on mBook
		// and verses on mChapter. The chapter step also builds the verse list, so the last call
		// builds it a second time.
		setVersionSpinnerAdapter();
		setBookSpinnerAdapter();
		setChapterSpinnerAdapter();
		setVerseSpinnerAdapter();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown.
		return false;
	}

	private void setupLeadBoltBanner() {
		if (Utils.isNetworkAvailable(this)) {
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int widthPixels = metrics.widthPixels;
			int heightPixels = metrics.heightPixels;
			float density = metrics.density;
			// Pixels are converted to dp by dividing by density, e.g. 1080 px at density 3.0 gives
			// 360 dp.
			int screenWidth = (int) (widthPixels / density);
			int screenHeight = (int) (heightPixels / density);
			// The smaller side is used so orientation does not change the choice; a 1280x800 dp
			// screen gives 800, which is at least 728, so the 90-high view is used.
			int screenWidthDP = Math.min(screenWidth, screenHeight);

			// Section id for the narrow banner; the wide branch replaces it.
			String sectionId = "331411404";
			WebView webView;
			if (screenWidthDP >= 728) { // 728x90
				webView = (WebView) findViewById(R.id.random_ad_bottom_web_90);
				sectionId = "682649188";
			} else { // 320x50
				webView = (WebView) findViewById(R.id.random_ad_bottom_web_50);
			}

			// The WebView is shown now, but its container only becomes visible in showWebView once
			// the page has finished loading.
			webView.setVisibility(View.VISIBLE);
			try {
				webView.setBackgroundColor(Color.TRANSPARENT);
				// JavaScript is required because the loaded page is only a script tag that fetches
				// the banner.
				webView.getSettings().setJavaScriptEnabled(true);
				webView.setWebViewClient(new MyWebViewClient());
				// Leadbolt
				String webData = "<html><body style='margin:0;padding:0;'><script type=\"text/javascript\" src=\"http://ad.leadboltads.net/show_app_ad.js?section_id="
						+ sectionId + "\"></script></body></html>";
				webView.loadData(webData, "text/html", "utf-8");
			} catch (Exception e) {
			}
		}
	}

	// Callback method for the WebViewClient
	// Called when the webData has finished loading
	private void showWebView() {
		// Revealing the container only after loading keeps an empty banner area off screen while
		// the content is still loading.
		findViewById(R.id.random_ad_bottom).setVisibility(View.VISIBLE);
	}

	// Callback method for the WebViewClient
	// Called when user clicks on an ad in the webView from a webPage
	// Launch the web browser to load the web page from the ad
	private void launchWebPage(String webAddress) {
		// A null or empty address gets the same toast as having no network.
		if (webAddress != null && !webAddress.equals("")) {
			if (Utils.isNetworkAvailable(this)) {
				try {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
							.parse(webAddress));
					// ActivityNotFoundException, thrown when no app can handle the URI, is caught
					// and ignored.
					startActivity(browserIntent);
				} catch (ActivityNotFoundException e) {
				} catch (Exception e) {
				}
			} else {
				UITools.showToast(this, true,
						getResources().getString(R.string.web_page_unavailable),
						true);
			}
		} else {
			UITools.showToast(this, true,
					getResources().getString(R.string.web_page_unavailable),
					true);
		}
	}

	/**
	 * Routes page-finished and link-click events from the banner WebView back to the activity.
	 */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			showWebView();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			launchWebPage(url);
			// Returning true tells the WebView the URL was handled, so the banner never navigates
			// itself and the link opens through launchWebPage instead.
			return true;
		}

		@Override
		public void onTooManyRedirects(WebView view, Message cancelMsg,
				Message continueMsg) {
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
		}
	}

	/**
	 * Must run after setContentView, since findViewById needs the inflated layout, and before any
	 * adapter method uses these fields.
	 */
	private void setupSpinners() {
		mVersionSpinner = (Spinner) findViewById(R.id.search_spinner_version);
		mBookSpinner = (Spinner) findViewById(R.id.search_spinner_book);
		mChapterSpinner = (Spinner) findViewById(R.id.search_spinner_chapter);
		mVerseSpinner = (Spinner) findViewById(R.id.search_spinner_verse);
	}

	private void setVersionSpinnerAdapter() {
		// The version adapter and its listener are created once; later calls only reapply the
		// selection.
		if (mVersionSpinnerArrayAdapter == null) {
			mVersionSpinnerArrayAdapter = ArrayAdapter.createFromResource(this,
					R.array.providers_list, android.R.layout.simple_spinner_item);
			mVersionSpinnerArrayAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mVersionSpinner.setAdapter(mVersionSpinnerArrayAdapter);
			mVersionSpinner
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						public void onItemSelected(AdapterView<?> parent,
								View view, int pos, long id) {
							// The position is mapped back to a provider, then the book list is
							// rebuilt because the book names' language depends on the version.
							setTranslation(pos);
						}

						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
		}

		// Preset the version selection from the saved provider
		int position = Utils.getBibleTranslationPosition(this, mProvider, false);
		mVersionSpinner.setSelection(position, true);
	}

	protected void setTranslation(int position) {
		mProvider = Utils.getBibleTranslation(this, position, false);
		setBookSpinnerAdapter();
	}

	private void setBookSpinnerAdapter() {
		// Get the chosen version and determine the book names' language
		String language = BibleBookNames.getLanguage(this, BibleVersions
				.values()[mProvider].name(), false);

		// Add book names to the spinner
		String[] spinnerArray = BibleBookNames.getBookList(this, language, false);
		// A new adapter is built on every call so the list matches the current version's language.
		mBookSpinnerArrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, spinnerArray);
		mBookSpinnerArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mBookSpinner.setAdapter(mBookSpinnerArrayAdapter);

		// Handle selection of book
		mBookSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				setBook(pos);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Preset the Spinner selection
		int position = BibleBookNames.getBookPosition(this, mBook, false);
		// The position is found from the English name, while setBook maps a position back with
		// getBookName_EN, so every language's list must keep the same book order.
		mBookSpinner.setSelection(position, true);
	}

	protected void setBook(int position) {
		// The localized position is turned back into the English name that the book_index queries
		// match on.
		mBook = BibleBookNames.getBookName_EN(this, position, false);
		if (mBook.equals("Psalms"))
			mBook = "Psalm";
		setChapterSpinnerAdapter();
	}

	private void setChapterSpinnerAdapter() {
		// Add chapter numbers to the spinner
		String[] spinnerArray = getChapterList();
		mChapterSpinnerArrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, spinnerArray);
		mChapterSpinnerArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mChapterSpinner.setAdapter(mChapterSpinnerArrayAdapter);
		// Cleared here, then set to the preset position below before setSelection.
		mLastChapterSpinnerPosition = 0;

		// Handle selection of chapter
		mChapterSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							View view, int pos, long id) {
						// A callback for the position already applied is skipped, except on
						// pre-Honeycomb devices, where every callback is handled. For example,
						// after a preset to chapter 3 (position 2), a callback for position 2 does
						// nothing.
						if ((pos != mLastChapterSpinnerPosition)
								|| !(Utils.isHoneycombOrHigher(false))) {
							mLastChapterSpinnerPosition = pos;
							// Position plus one gives the chapter, so this assumes the list runs
							// 1..N with no gaps; picking the fifth entry (pos 4) sets "5".
							mChapter = String.valueOf(pos + 1);
							setVerseSpinnerAdapter();
						}
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		int position;
		// A saved chapter beyond the book's range falls back to chapter 1; chapter 50 is kept for
		// a 50-chapter book but becomes 1 after switching to a 21-chapter book.
		if (Integer.valueOf(mChapter) > spinnerArray.length) {
			position = 0;
			mChapter = "1";
		} else
			position = Integer.valueOf(mChapter) - 1;
		mLastChapterSpinnerPosition = position;
		mChapterSpinner.setSelection(position, true);
		// The verse list is rebuilt here directly, because the listener ignores the position just
		// stored in mLastChapterSpinnerPosition.
		setVerseSpinnerAdapter();
	}

	/**
	 * Returns the book's chapters as strings sorted numerically, so 2 comes before 10; if any
	 * exception is caught before the array is built, it returns null.
	 */
	private String[] getChapterList() {
		String[] theList = null;
		SortedSet<Integer> tempTreeSet = new TreeSet<Integer>();
		String[] SELECT = { "_id", "KEY_BOOK", "KEY_CHAPTER" };
		// LIKE without wildcards matches the whole value, ignoring case for ASCII letters in
		// SQLite.
		String WHERE = "KEY_BOOK LIKE ?";
		String[] WHERE_ARGS = { String.valueOf(mBook) };
		Cursor c = null;
		SQLiteDatabase db = null;
		try {
			DbHelper dbh = new DbHelper(this);
			db = dbh.getReadableDatabase();
			c = db.query("book_index", SELECT, WHERE, WHERE_ARGS,
					"KEY_CHAPTER", null, null);
			if (c != null) {
				if (c.getCount() > 0) {
					for (int i = 0; i < c.getCount(); i++) {
						c.moveToPosition(i);
						// Column 2 is KEY_CHAPTER in the SELECT order; the TreeSet drops
						// duplicates and sorts numerically.
						tempTreeSet.add(Integer.valueOf(c.getString(2)));
					}
				}
				theList = new String[tempTreeSet.size()];
				int i = 0;

				for (int chapter : tempTreeSet) {
					theList[i] = String.valueOf(chapter);
					i++;
				}
			}
		} catch (ArrayStoreException e) {
		} catch (java.lang.IllegalStateException e) {
		} catch (SQLiteException e) {
		} catch (Exception e) {
		} finally {
			// The cursor and database are closed on every path, including after a caught
			// exception.
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}
		return theList;

	}

	private void setVerseSpinnerAdapter() {
		// Add verse numbers to the spinner
		String[] spinnerArray = getVerseList();
		mVerseSpinnerArrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, spinnerArray);
		mVerseSpinnerArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mVerseSpinner.setAdapter(mVerseSpinnerArrayAdapter);
		mLastVerseSpinnerPosition = 0;

		// Handle selection of verse
		mVerseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				// Unlike the chapter listener, this one has no Honeycomb branch, so a repeat of
				// the current position is always ignored.
				if (pos != mLastVerseSpinnerPosition) {
					mLastVerseSpinnerPosition = pos;
					mVerse = String.valueOf(pos + 1);
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		int position;
		// Same fallback as chapters: saved verse 36 in a 21-verse chapter becomes verse 1 at
		// position 0.
		if (Integer.valueOf(mVerse) > spinnerArray.length) {
			position = 0;
			mVerse = "1";
		} else
			position = Integer.valueOf(mVerse) - 1;
		mLastVerseSpinnerPosition = position;
		mVerseSpinner.setSelection(position, true);
	}

	/**
	 * Works like getChapterList, but filters by book and chapter and takes column 3, KEY_VERSE. It
	 * uses no GROUP BY, so the TreeSet alone removes duplicates.
	 */
	private String[] getVerseList() {
		String[] theList = null;
		SortedSet<Integer> tempTreeSet = new TreeSet<Integer>();
		String[] SELECT = { "_id", "KEY_BOOK", "KEY_CHAPTER", "KEY_VERSE" };
		String WHERE = "KEY_BOOK LIKE ? AND KEY_CHAPTER LIKE ?";
		String[] WHERE_ARGS = { String.valueOf(mBook), String.valueOf(mChapter) };
		Cursor c = null;
		SQLiteDatabase db = null;
		try {
			DbHelper dbh = new DbHelper(this);
			db = dbh.getReadableDatabase();
			c = db.query("book_index", SELECT, WHERE, WHERE_ARGS,
					null, null, null);
			if (c != null) {
				if (c.getCount() > 0) {
					for (int i = 0; i < c.getCount(); i++) {
						c.moveToPosition(i);
						tempTreeSet.add(Integer.valueOf(c.getString(3)));
					}
				}
				theList = new String[tempTreeSet.size()];
				int i = 0;

				for (int verse : tempTreeSet) {
					theList[i] = String.valueOf(verse);
					i++;
				}
			}
		} catch (ArrayStoreException e) {
		} catch (java.lang.IllegalStateException e) {
		} catch (SQLiteException e) {
		} catch (Exception e) {
		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}
		return theList;

	}

	// Search button
	public void searchButton(View view) {
		// The plural form is what gets saved; onCreate turns it back into "Psalm" on the next
		// launch.
		if (mBook.equals("Psalm"))
			mBook = "Psalms";
		// Save preferences
		SharedPreferences userSettings = PreferenceManager
				.getDefaultSharedPreferences(this);
		// The provider is saved as a string because onCreate reads it with getString and parses
		// it.
		userSettings.edit().putString("providers", String.valueOf(mProvider))
				.commit();
		SharedPreferences settings = getSharedPreferences("PREFS_FILE", MODE_PRIVATE);
		if (mBook != null)
			settings.edit().putString("PREFS_BOOK", mBook).commit();
		if (mChapter != null)
			settings.edit().putString("PREFS_CHAPTER", mChapter).commit();
		if (mVerse != null)
			settings.edit().putString("PREFS_VERSE", mVerse).commit();

		// Tell the parent activity that the user has made a search
		// The parent activity will then refresh the listView
		setResult(Activity.RESULT_OK);
		finish();
	}

	// Cancel button
	public void cancelButton(View view) {
		// Closing without setResult sends the caller the default RESULT_CANCELED, and nothing is
		// saved.
		finish();
	}
}
