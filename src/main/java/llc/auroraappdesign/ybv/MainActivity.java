/*
 * Shows the current verse, kept in the private "PREFS_FILE" preferences, and lets the user fetch
 * today's or a random verse, mark favorites, hear it spoken and open related pages. Fetching goes
 * through UpdateService: callUpdateService starts it behind a modal progress dialog, and the
 * receiver registered in doResume answers its INTENT_UPDATE_COMPLETED broadcast by calling
 * updateQuote, which rereads the preferences and redraws. Favorites and recently shown verses are
 * stored as columns of rows in the SQLite table book_index. User options such as providers,
 * auto_speak and ongoing_notification live in the default shared preferences instead.
 * doSetContentView must set the layout before any method that looks up views runs.
 */
package llc.auroraappdesign.ybv;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import llc.auroraappdesign.Constants;
import llc.auroraappdesign.ads.AdBlockDetector;
import llc.auroraappdesign.ads.AdBlockListener;
import llc.auroraappdesign.ads.AdBlockerCheckIntervals;
import llc.auroraappdesign.ads.AdBlockerDialog;
import llc.auroraappdesign.ads.AdBlockerPromptIntervals;
import llc.auroraappdesign.ads.AdBlockerRules;
import llc.auroraappdesign.ads.Banner;
import llc.auroraappdesign.ads.BannerType;
import llc.auroraappdesign.data.BibleVersions;
import llc.auroraappdesign.data.DbHelper;
import llc.auroraappdesign.enums.ActivityResult;
import llc.auroraappdesign.popmenu.MenuItem;
import llc.auroraappdesign.popmenu.PopupMenu;
import llc.auroraappdesign.sound.Sound;
import llc.auroraappdesign.sound.Sounds;
import llc.auroraappdesign.ui.UITools;
import llc.auroraappdesign.utils.AppOptions;
import llc.auroraappdesign.utils.Notifications;
import llc.auroraappdesign.utils.Utils;

/**
 * Implements OnInitListener so a TextToSpeech engine created with this activity as listener calls
 * back onInit, and AdBlockListener so an AdBlockDetector registered with this activity reports
 * through adBlockersInUse or noAdBlockers.
 */
public class MainActivity extends ListActivity implements Constants, TextToSpeech.OnInitListener, AdBlockListener {

	/**
	 * Item ids for the overflow popup; doOverflow switches on them, so each must stay distinct
	 * from the others.
	 */
	private static final int POPUP_MENU_ITEM_BACKGROUND = 212014;
	private static final int POPUP_MENU_ITEM_SUGGESTIONS = 212015;
	private static final int POPUP_MENU_ITEM_SHARE = 212011;
	private static final int POPUP_MENU_ITEM_SHARE_COMMENT = 2120111;
	private static final int POPUP_MENU_ITEM_SETTINGS = 212016;
	private static final int POPUP_MENU_ITEM_SUPPORT = 212010;
	private static final int POPUP_MENU_ITEM_TEXT_SIZE = 212013;

	private static final String TAG = "MainActivity";
	private int mTextColor;
	private int mTextSize;
	private int mBackgroundColor;
	private boolean mFavorite;
	/**
	 * Index of the chosen translation, compared against BibleVersions ordinals; static so the
	 * static callFlurry can read it. It is parsed from the string preference "providers", so a
	 * non-numeric stored value makes Integer.valueOf throw NumberFormatException.
	 */
	public static int mProviderSetting;
	private ImageButton mFavoriteButton;
	private Cursor mFavoritesCursor;
	public static boolean mWebViewOpen;
	public static boolean mShareVerse;
	public static boolean mShareVerseStatus;
	public static String mWebUrl;
	public static String mWebTitle;
	/**
	 * Set to this activity in onCreate; static so the static callFlurry can reach resources and
	 * preferences, which means callFlurry must not run before the first onCreate.
	 */
	private static Context mContext;
	/**
	 * Verse text and attribution line as currently shown; they hold whatever updateQuote,
	 * getTodaysVerse or doFavoriteItem last loaded.
	 */
	public static String mQuote;
	public static String mAuthor;
	/**
	 * True from onCreate until the first doResume, so the launch sound and the "Launch" event
	 * happen once per activity instance rather than on every resume.
	 */
	private boolean mFirstRun;
	/**
	 * How the activity was started, taken from EXTRAS_LAUNCH, or "icon" when that extra is absent;
	 * reported by callFlurry.
	 */
	private static String mLaunchType;
	private static String mFavesCount;
	/**
	 * Set in onCreate when the smaller screen side is at least 720 dp and the device is in neither
	 * listed family; getTextSize doubles font sizes when it is set.
	 */
	private boolean mXLarge;
	/**
	 * Screen width and height in density-independent pixels, computed in onCreate and reported by
	 * callFlurry.
	 */
	private static int mScreenX;
	private static int mScreenY;
	private static boolean mInForeground;
	private boolean mGettingNewVersion;

	public static String mShareCommentText;

	private String mBook;
	private String mChapter;
	private String mVerse;
	private String mDate;
	/**
	 * Set by handleSearchResult before its fetch; the receiver in doResume clears it together with
	 * the other three in-progress flags.
	 */
	private boolean mGettingSearchVerse;

	/**
	 * Column names of the book_index table; the SELECT arrays below rely on their order for the
	 * column indexes read from cursors.
	 */
	public static final String KEY_FAVORITE_DATE = "KEY_FAVORITE_DATE";
	public static final String KEY_DEVOTIONAL_LINK_1 = "KEY_DEVOTIONAL_LINK_1";
	public static final String KEY_DEVOTIONAL_LINK_2 = "KEY_DEVOTIONAL_LINK_2";
	public static final String KEY_VIDEO_LINK = "KEY_VIDEO_LINK";
	public static final String KEY_FAVORITE = "KEY_FAVORITE";
	public static final String KEY_TEXT = "KEY_TEXT";
	public static final String KEY_AUTHOR = "KEY_AUTHOR";
	public static final String KEY_BOOK = "KEY_BOOK";
	public static final String KEY_CHAPTER = "KEY_CHAPTER";
	public static final String KEY_VERSE = "KEY_VERSE";
	/**
	 * The row-id column name that SimpleCursorAdapter requires in its cursor.
	 */
	public static final String KEY_ID = "_id";

	private boolean mShowingDailyVerse;
	private BroadcastReceiver mBroadcastReceiver;
	private boolean mShowingRandomVerse;
	private ProgressDialog mProgressDialog;
	private TextToSpeech mTts;
	/**
	 * Set by handleRecentResult; the next updateQuote speaks the verse once when auto_speak is on
	 * and then clears it.
	 */
	private boolean mSpeakVerse;

	/**
	 * Optional links stored with each verse; setupDevotionals shows a button for each one that is
	 * present.
	 */
	String mDevotionalLink1;
	String mDevotionalLink2;
	String mVideoLink;

	public static final String PREFS_RANDOM_DATE = "PREFS_RANDOM_DATE";
	public static final String PREFS_RANDOM_COUNT = "PREFS_RANDOM_COUNT";
	public static final String PREFS_RANDOM_LIMIT = "PREFS_RANDOM_LIMIT";
	public static final String PREFS_RANDOM_ENABLED = "PREFS_RANDOM_ENABLED";
	public static final String PREFS_KINDLE_LAYOUT = "prefs_kindle_layout";
	public static final String PREFS_BKGD_COLOR = "PREFS_BKGD_COLOR";
	public static final String PREFS_TEXT_SIZE = "PREFS_TEXT_SIZE";
	public static final String PREFS_TEXT_COLOR = "PREFS_TEXT_COLOR";
	public static final String EXTRAS_FAVES_COUNT = "EXTRAS_FAVES_COUNT";
	public static final String EXTRAS_LAUNCH = "EXTRAS_LAUNCH";
	public static final String PREFS_APP_IN_FOREGROUND = "PREFS_APP_IN_FOREGROUND";
	public static final String PREFS_MAIN_AD_RELOAD_ENABLED = "PREFS_MAIN_AD_RELOAD_ENABLED";
	public static final String PREFS_MAIN_AD_KEYWORDS = "PREFS_MAIN_AD_KEYWORDS";
	public static final String PREFS_MAIN_AD_IDS = "PREFS_MAIN_AD_IDS";

	final int PROMOTION_1 = 0;
	final int PROMOTION_2 = 1;
	/**
	 * PREFS_SUPPORT_COMPLETED is set by doSupport on a "No" answer and read by promptDonation;
	 * PREFS_SUPPORT_PROMPTED_DATE holds the last day promptDonation ran.
	 */
	public static final String PREFS_SUPPORT_COMPLETED = "PREFS_SUPPORT_COMPLETED";
	public static final String PREFS_SUPPORT_PROMPTED_DATE = "PREFS_SUPPORT_PROMPTED_DATE";
	public static final String PREFS_WHATS_NEW_DATE = "PREFS_WHATS_NEW_DATE";

	public static final String PREFS_SLIDING_DRAWER_OPEN = "prefs_sliding_drawer_open";

	/**
	 * Filename preference of a chosen background image; it is only tested for emptiness, since
	 * setBackgroundImage always reads the app file named background_image.
	 */
	private String mPhoto = "";
	private Banner banner;
	/**
	 * Only ever set to true, by setAdBanner, for two translations.
	 */
	private boolean mHideAds;
	/**
	 * Raised by adBlockersInUse; while it is set, showSupport shows the blocker dialog instead of
	 * letting the user's action run.
	 */
	private boolean mShowSupportDialog = false;
	private AdBlockerRules mAdBlockerRules;
	private AdBlockerDialog mAdBlockerDialog;
	String mSurvey;
	String PREFS_SURVEY_COMPLETED_1;
	String PREFS_SURVEY_COMPLETED_2;
	public String mKindleDevices;
	public String mNookDevices;
	public static final String PREFS_SPEECH_RATE = "PREFS_SPEECH_RATE";
	int mPromotion;

	public static final String LINE = "\n";
	public static final String SEPARATOR = ":#!!#:";

	public static final int NUMBER_OF_VERSES = 31101;

	/**
	 * Topic sent with random fetches; callUpdateService passes it as EXTRAS_TOPIC.
	 */
	String mTopic = "0";

	/**
	 * Static so it spans every UpdateRecentListTask instance; a task that finds it set skips its
	 * write.
	 */
	private static boolean sUpdateRecentListTaskIsBusy;

	/**
	 * Requests a 32-bit RGBA surface, 8 bits per channel, for this activity's window.
	 */
	@Override
	public void onAttachedToWindow() {

		super.onAttachedToWindow();

		Window window = getWindow();
		window.setFormat(PixelFormat.RGBA_8888);

	}

	/**
	 * Refreshes the launch type and favorites count that callFlurry reports when a running
	 * instance receives a new intent; the same defaults as in onCreate apply when an extra is
	 * missing.
	 */
	@Override
	protected void onNewIntent(Intent intent) {

		if (intent.hasExtra(EXTRAS_LAUNCH)) {

			mLaunchType = intent.getStringExtra(EXTRAS_LAUNCH);
		} else {

			mLaunchType = "icon";
		}

		if (intent.hasExtra(EXTRAS_FAVES_COUNT)) {

			mFavesCount = intent.getStringExtra(EXTRAS_FAVES_COUNT);
		} else {

			mFavesCount = "";
		}

		super.onNewIntent(intent);
	}

	/**
	 * Order matters here: mContext must be set before DbHelper is used in setupListView, and
	 * doSetContentView must run before anything that calls findViewById.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		mContext = this;
		mFirstRun = true;

		Intent intent = getIntent();

		if (intent.hasExtra(EXTRAS_LAUNCH)) {

			mLaunchType = intent.getStringExtra(EXTRAS_LAUNCH);
		} else {

			mLaunchType = "icon";
		}

		if (intent.hasExtra(EXTRAS_FAVES_COUNT)) {

			mFavesCount = intent.getStringExtra(EXTRAS_FAVES_COUNT);
		} else {

			mFavesCount = "";
		}

		mKindleDevices = getResources().getString(R.string.amazon_devices);
		mNookDevices = getResources().getString(R.string.barnes_devices);

		// Converts the pixel size to dp. For example a 1600 x 2560 pixel screen at density 2.0
		// gives 800 x 1280, whose smaller side 800 reaches the 720 threshold.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float density = metrics.density;
		mScreenX = metrics.widthPixels;
		mScreenY = metrics.heightPixels;
		mScreenX = (int) (mScreenX / density);
		mScreenY = (int) (mScreenY / density);
		// The device lists are resource strings and contains is a substring test, so a model name
		// found anywhere inside a list entry counts as listed.
		if (Math.min(mScreenX, mScreenY) >= 720
				&& !mKindleDevices.contains(Build.MODEL)
				&& !(mNookDevices.contains(Build.MODEL))) {

			mXLarge = true;
		}
		// Listed devices get the kindle layout flag stored in PREFS_FILE; doSetContentView also
		// picks the main_kindle layout for them.
		if (mKindleDevices.contains(Build.MODEL)
				|| (mNookDevices.contains(Build.MODEL))) {

			SharedPreferences settings = getSharedPreferences("PREFS_FILE", Context.MODE_PRIVATE);
			settings.edit().putBoolean(PREFS_KINDLE_LAYOUT, true).commit();
		}

		// The "-2" fallback lasts only until doResume rereads the preference with the NET ordinal
		// as its fallback.
		mProviderSetting = Integer.valueOf(PreferenceManager
				.getDefaultSharedPreferences(this).getString("providers", "-2"));

		// Binds the favorites list here; doResume binds it again once the layout from
		// doSetContentView is in place.
		setupListView();

		doSetContentView();

		AppOptions.checkWhatsNew(this, false, false);
	}

	@Override
	public void onResume() {

		super.onResume();

		doResume();
	}

	/**
	 * Runs each time the activity comes to the front. It records the app as foreground in
	 * PREFS_FILE, calls Notifications.hideNotification, registers the update receiver, fetches a
	 * verse when none is stored, redraws, and on the first resume after onCreate plays the
	 * optional sound and records the launch.
	 */
	private void doResume() {

		setupListView();

		mShareVerse = false;
		mWebViewOpen = false;
		mInForeground = true;

		SharedPreferences settings = getSharedPreferences("PREFS_FILE", Context.MODE_PRIVATE);
		settings.edit()
				.putBoolean(PREFS_APP_IN_FOREGROUND, mInForeground)
				.commit();

		Notifications.hideNotification(this);

		// Broadcasts a completion with status WIDGET_ONLY; the receiver below treats that status
		// as neither success nor failure, so it neither toasts nor redraws for it.
		Intent statusIntent = new Intent();
		statusIntent.setAction("llc.auroraappdesign.ybv.intent.action.INTENT_UPDATE_COMPLETED");
		statusIntent.putExtra("INTENT_STATUS", "WIDGET_ONLY");
		sendBroadcast(statusIntent);

		IntentFilter mStatusIntentFilter = new IntentFilter(
				"llc.auroraappdesign.ybv.intent.action.INTENT_UPDATE_COMPLETED");

		// Instantiate a new activity BroadcastReceiver
		mBroadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				if (null != intent) {

					if (mProgressDialog != null) {

						// When a fetch was started with one of the four in-progress flags set, a
						// broadcast only clears the flags and leaves the dialog showing; a
						// broadcast arriving with no flag set dismisses it.
						if (mShowingDailyVerse || mShowingRandomVerse
								|| mGettingSearchVerse || mGettingNewVersion) {
							mShowingDailyVerse = false;
							mShowingRandomVerse = false;
							mGettingSearchVerse = false;
							mGettingNewVersion = false;
						} else {

							mProgressDialog.dismiss();
						}
					}

					String status = intent.getExtras().getString("INTENT_STATUS");

					// STATUS_OK means new verse data is in PREFS_FILE, so updateQuote rereads it;
					// the notification and auto-speak then follow the user's options.
					if (status.equals("STATUS_OK")) {

						updateQuote();

						SharedPreferences settings = PreferenceManager
								.getDefaultSharedPreferences(context);

						if (settings.getBoolean("ongoing_notification", true)) {

							Notifications.showOngoingNotification(context);
						}

						if (settings.getBoolean("auto_speak", false)) {

							speakText(true);
						}
					} else {

						if (!status.equals("WIDGET_ONLY")) {

							UITools.showToast(
									mContext,
									true,
									getResources().getString(
											R.string.update_failed));
						}
					}
				}
			}
		};

		// Registers the BroadcastReceiver and its intent filter
		registerReceiver(mBroadcastReceiver, mStatusIntentFilter);

		// An empty stored date or book means no verse has been fetched yet, so today's word is
		// requested right away.
		mDate = settings.getString("PREFS_DATE", "");
		mBook = settings.getString("PREFS_BOOK", "");

		if (mDate.equals("") || mBook.equals("")) {

			callUpdateService(false, false, null);
		}

		SharedPreferences settings2 = PreferenceManager
				.getDefaultSharedPreferences(this);

		if (settings2.getBoolean("ongoing_notification", true)) {

			Notifications.showOngoingNotification(this);
		}

		int provider = Integer.valueOf(settings2.getString("providers", "-1"));

		if (mProviderSetting != provider) {

			mProviderSetting = provider;
		}

		updateQuote();
		updateOngoing();
		Notifications.updateWidget(this);

		// The NET ordinal is the fallback when no provider preference exists; setAdBanner just
		// below depends on this value.
		mProviderSetting = Integer.valueOf(settings2.getString("providers",
				String.valueOf(BibleVersions.NET.ordinal())));

		setAdBanner();

		setUiScheme();

		if (mFirstRun) {

			mFirstRun = false;

			if (settings2.getBoolean("play_sound_on_launch", false)) {
				new Sound(this, Sounds.ANGELS, true);
			}

			MainActivity.callFlurry("Launch", true);
		}
	}

	/**
	 * Reverses doResume: records the app as not in the foreground, drops the update receiver so no
	 * redraw happens while hidden, and releases Sound resources.
	 */
	@Override
	public void onPause() {

		super.onPause();

		mInForeground = false;
		SharedPreferences settings = getSharedPreferences("PREFS_FILE", Context.MODE_PRIVATE);
		settings.edit()
				.putBoolean(PREFS_APP_IN_FOREGROUND, mInForeground)
				.commit();

		if (mBroadcastReceiver != null) {

			this.unregisterReceiver(this.mBroadcastReceiver);
		}

		Sound.release();
	}

	/**
	 * Shuts down the speech engine if one was created, releasing its connection to the TTS
	 * service.
	 */
	@Override
	public void onDestroy() {

		if (mTts != null) {

			mTts.shutdown();
		}

		super.onDestroy();
	}

	/**
	 * Wires click handlers on views from the layout, so it must run after setContentView; it also
	 * stores mFavoriteButton, which updateQuote and toggleFavorite use.
	 */
	private void setupViews() {

		findViewById(R.id.background_layout).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				setBackground();
			}
		});

		mFavoriteButton = (ImageButton) findViewById(R.id.favorite_button);
		mFavoriteButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				toggleFavorite();
			}
		});

		findViewById(R.id.quote_text).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				doTextClick();
			}
		});

		findViewById(R.id.random_button).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				getRandomVerse();
			}
		});
	}

	/**
	 * Tapping the verse speaks it only when the tap_to_speak option is on; speakText(false) checks
	 * the same option again.
	 */
	protected void doTextClick() {

		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);

		if (settings.getBoolean("tap_to_speak", false)) {

			speakText(false);
		}
	}

	/**
	 * Opens the share prompt, then builds the reference from PREFS_FILE with the stored book
	 * "Psalm" written as "Psalms"; book Psalm, chapter 23, verse 1 gives "Psalms 23:1".
	 */
	public void shareButton(View view) {

		AppOptions.shareTextPrompt(this);

		SharedPreferences settings = getSharedPreferences("PREFS_FILE", Context.MODE_PRIVATE);
		String book = settings.getString("PREFS_BOOK", "");
		if (book.equals("Psalm")) {

			book = "Psalms";
		}

		String bcv = book + " "
				+ settings.getString("PREFS_CHAPTER", "") + ":"
				+ settings.getString("PREFS_VERSE", "");

		Map<String, String> params = new HashMap<String, String>();
		params.put("Request", bcv);
	}

	public void todayClick(View view) {

		getTodaysVerse();
	}

	/**
	 * Returning false keeps the system options menu from showing; the custom popup from
	 * overflowButton is shown instead.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		overflowButton(null);

		return false;
	}

	/**
	 * Returning false tells the system no search was started; the app's own search flow runs
	 * through searchButton.
	 */
	@Override
	public boolean onSearchRequested() {

		searchButton(null);

		return false;
	}

	/**
	 * If showSupport displays the blocker dialog, the search is skipped for this tap. Otherwise
	 * SearchActivity opens only with a network connection, and its RESULT_OK reply comes back to
	 * handleSearchResult.
	 */
	public void searchButton(View view) {

		boolean supportDisplayed = showSupport();

		if (!supportDisplayed) {

			if (Utils.isNetworkAvailable(this)) {

				startActivityForResult(
						new Intent(this, SearchActivity.class),
						ActivityResult.SEARCH_VERSE.ordinal());

				callFlurry("Search", false);
			} else {

				UITools.showToast(this, true, getResources().getString(
						R.string.check_network_connection));
			}
		}
	}

	/**
	 * Opens RecentListActivity unless the blocker dialog was shown; a RESULT_OK reply goes to
	 * handleRecentResult.
	 */
	public void recentButton(View view) {

		boolean supportDisplayed = showSupport();

		if (!supportDisplayed) {

			startActivityForResult(
					new Intent(this, RecentListActivity.class),
					ActivityResult.RECENT_VERSE.ordinal());

			callFlurry("Recent", false);
		}
	}

	/**
	 * Builds a chapter reading URL from mBook and mChapter. URLEncoder turns spaces into '+', so
	 * book "1 John" and chapter "3" give "1+John%203" before the version parameter; on an encoding
	 * failure the book is left out.
	 */
	public void readChapterButton(View view) {

		String urlContent = "http://mobile.biblegateway.com/passage/?search=";

		try {
			urlContent += URLEncoder.encode(mBook, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		urlContent += "%20";
		urlContent += mChapter;

		String version = Utils.getBibleGatewayVersion(mProviderSetting);
		urlContent += "&version=" + version;

		Utils.launchWebPage(this, urlContent);

		Map<String, String> params = new HashMap<String, String>();
		params.put("Chapter", mBook + ":" + mChapter);
		params.put("Version", version);
	}

	/**
	 * Builds an audio URL from a version segment and a book segment supplied by Utils, then "."
	 * plus mChapter, which is added without encoding.
	 */
	public void doAudioButton(View view) {

		if (!Utils.isNetworkAvailable(mContext)) {

			UITools.showToast(this, true, getResources().getString(
					R.string.check_network_connection));
		} else {

			String urlContent = "http://mobile.biblegateway.com/audio/";

			String version = Utils.getBibleGatewayAudioVersion(mProviderSetting);
			urlContent += version;

			String book = Utils.getBibleGatewayAudioBook(mBook);
			urlContent += book;

			urlContent += "." + mChapter;

			Utils.launchWebPage(this, urlContent);

			Map<String, String> params = new HashMap<String, String>();
			params.put("Chapter", mBook + ":" + mChapter);
			params.put("Version", version);
		}
	}

	public void doNotClick(View view) {

		// Consumes the click without doing anything.
	}

	/**
	 * Builds the popup from scratch on every call; the selected item comes back through
	 * doOverflow.
	 */
	public void overflowButton(View view) {

		Resources r = getResources();
		PopupMenu popup = new PopupMenu(this);
		popup.setHeaderTitle(r.getString(R.string.app_name));

		popup.add(POPUP_MENU_ITEM_SHARE, R.string.options_share_text_text)
				.setIcon(getResources()
						.getDrawable(R.drawable.share_white));

		popup.add(POPUP_MENU_ITEM_SHARE_COMMENT, R.string.set_share_comment)
				.setIcon(getResources()
						.getDrawable(R.drawable.chat_white));

		popup.add(POPUP_MENU_ITEM_TEXT_SIZE, R.string.set_text_size_title)
				.setIcon(getResources()
						.getDrawable(R.drawable.sort_white));

		popup.add(POPUP_MENU_ITEM_BACKGROUND, R.string.set_background_color)
				.setIcon(getResources()
						.getDrawable(R.drawable.picture_white));

		popup.add(POPUP_MENU_ITEM_SUGGESTIONS, R.string.options_suggest_text)
				.setIcon(getResources()
						.getDrawable(R.drawable.chat_white));

		popup.add(POPUP_MENU_ITEM_SETTINGS, R.string.options_settings_text)
				.setIcon(getResources()
						.getDrawable(R.drawable.settings_white));

		popup.setOnItemSelectedListener(new PopupMenu.OnItemSelectedListener() {

			@Override
			public void onItemSelected(MenuItem item) {

				doOverflow(item);
			}
		});

		popup.show(null);

		callFlurry("OverflowButton", false);
	}

	/**
	 * The background and text size items fall through to the same case and both open
	 * SetBackgroundActivity. Ids with no case are ignored.
	 */
	protected void doOverflow(MenuItem item) {

		switch (item.getItemId()) {

		case POPUP_MENU_ITEM_SHARE:

			shareButton(null);
			break;

		case POPUP_MENU_ITEM_SETTINGS:

			startActivityForResult(new Intent(this, AppSettings.class),
					ActivityResult.SETTINGS.ordinal());
			callFlurry("Settings", false);
			break;

		case POPUP_MENU_ITEM_SUGGESTIONS:

			AppOptions.sendEmail(mContext, AppOptions.FEATURE_SUGGESTION);
			break;

		case POPUP_MENU_ITEM_SHARE_COMMENT:

			shareWithComment();
			break;

		case POPUP_MENU_ITEM_BACKGROUND:
		case POPUP_MENU_ITEM_TEXT_SIZE:

			setBackground();
			break;

		default:

			break;
		}
	}

	/**
	 * Opens SubmitCommentActivity and builds the current reference the same way shareButton does,
	 * including the "Psalm" to "Psalms" rename.
	 */
	private void shareWithComment() {

		mWebViewOpen = false;
		Intent intent = new Intent(this, SubmitCommentActivity.class);
		startActivity(intent);

		SharedPreferences settings = getSharedPreferences("PREFS_FILE", Context.MODE_PRIVATE);
		String book = settings.getString("PREFS_BOOK", "");
		if (book.equals("Psalm")) {

			book = "Psalms";
		}

		String bcv = book + " "
				+ settings.getString("PREFS_CHAPTER", "") + ":"
				+ settings.getString("PREFS_VERSE", "");

		Map<String, String> params = new HashMap<String, String>();
		params.put("Request", bcv);
	}

	/**
	 * Speaking can take two passes. With no engine yet, it starts the platform voice data check;
	 * the result goes through onActivityResult to handleTtsResult, which creates the engine, whose
	 * onInit calls back here with force set so the verse is spoken. The force flag bypasses the
	 * tap_to_speak option.
	 */
	private void speakText(boolean force) {

		try {

			SharedPreferences settings2 = PreferenceManager
					.getDefaultSharedPreferences(this);

			if ((force)
					|| settings2.getBoolean("tap_to_speak", false)) {

				if (mTts == null) {

					Intent checkIntent = new Intent();
					checkIntent
							.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
					startActivityForResult(checkIntent,
							ActivityResult.TTS_CHECK_CODE.ordinal());
				} else {

					// speechRate is stored as a percentage: 100 gives the normal rate 1.0 and 150
					// gives 1.5.
					int rate = settings2.getInt("speechRate", 100);
					mTts.setSpeechRate(((float) rate) / 100);
					// QUEUE_FLUSH drops anything still being spoken, and QUEUE_ADD then queues the
					// attribution after the verse.
					mTts.speak(mQuote,
							TextToSpeech.QUEUE_FLUSH, null);
					mTts.speak(mAuthor,
							TextToSpeech.QUEUE_ADD, null);

					callFlurry("Speak", false);
				}
			}
		} catch (ActivityNotFoundException e) {

			UITools.showToast(this, false, "Unable to speak verse."); // Just fail and move on.
		} catch (Exception e) {

			UITools.showToast(this, false, "Unable to speak verse."); // Just fail and move on.
		}
	}

	/**
	 * Request codes are ActivityResult ordinals. Only RESULT_OK replies reach the search, recent
	 * and settings handlers; the today and random branches accept their replies and do nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {

		if (resultCode == RESULT_OK) {

			if ((requestCode == ActivityResult.TODAYS_VERSE.ordinal())
					&& (intent != null)
					&& (intent.hasExtra("provider"))) {

				// Nothing to do.
			} else if ((requestCode == ActivityResult.RANDOM_VERSE.ordinal())
					&& (intent != null)
					&& (intent.hasExtra("topic"))) {

				// Nothing to do.
			} else if (requestCode == ActivityResult.SEARCH_VERSE.ordinal()) {

				handleSearchResult();
			} else if (requestCode == ActivityResult.RECENT_VERSE.ordinal()) {

				handleRecentResult();
			} else if (requestCode == ActivityResult.SETTINGS.ordinal()) {

				handleSettingsResult();
			}
		} else if ((requestCode == ActivityResult.TTS_CHECK_CODE.ordinal())
				&& (intent != null)) {

			handleTtsResult(resultCode, intent);
		}
	}

	/**
	 * Arms mSpeakVerse so that the updateQuote run by the following resume speaks the verse once
	 * when auto_speak is on.
	 */
	private void handleRecentResult() {

		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		mSpeakVerse = settings.getBoolean("auto_speak", false);
	}

	/**
	 * After settings close, the current verse is fetched again with refresh set, so a changed
	 * translation shows the same reference; mGettingNewVersion makes the receiver skip the first
	 * dismissal.
	 */
	private void handleSettingsResult() {

		mGettingNewVersion = true;
		callUpdateService(false, true, null);
	}

	/**
	 * Fetches with refresh set and topic "search". The request takes its reference from
	 * PREFS_FILE, not mBook, so the "Psalms" rename at the top only changes mBook.
	 */
	private void handleSearchResult() {

		if (mBook.equals("Psalm")) mBook = "Psalms";

		mGettingSearchVerse = true;
		callUpdateService(false, true, "search");

		SharedPreferences settings = getSharedPreferences("PREFS_FILE", Context.MODE_PRIVATE);
		String book = settings.getString("PREFS_BOOK", "");
		if (book.equals("Psalm")) {

			book = "Psalms";
		}

		String bcv = book + " "
				+ settings.getString("PREFS_CHAPTER", "") + ":"
				+ settings.getString("PREFS_VERSE", "");

		Map<String, String> params = new HashMap<String, String>();
		params.put("Request", bcv);
	}

	/**
	 * On a passing check the engine is created with this activity as listener. Otherwise the voice
	 * data install screen opens, but only when one of two store package names is installed; if
	 * neither is, a toast is shown instead.
	 */
	private void handleTtsResult(int resultCode, Intent intent) {

		if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {

			// Success.
			mTts = new TextToSpeech(this, this);
		} else {

			boolean googlePlayStoreInstalled = false;

			String GooglePlayStorePackageNameOld = "com.google.market";
			String GooglePlayStorePackageNameNew = "com.android.vending";

			List<PackageInfo> pkgs = getApplication().getPackageManager()
					.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);

			for (PackageInfo pi : pkgs) {

				if (pi.packageName.equals(GooglePlayStorePackageNameOld)
						|| pi.packageName.equals(GooglePlayStorePackageNameNew)) {

					googlePlayStoreInstalled = true;
					break;
				}
			}

			if (!googlePlayStoreInstalled) {

				UITools.showToast(this, true, "Unable to load speech tools.");
				return;
			}

			try {

				Intent installIntent = new Intent();

				installIntent
						.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
				startActivity(installIntent);
			} catch (ActivityNotFoundException e) {

				UITools.showToast(this, false, "Unable to load speech tools."); // Just fail and move on.
			} catch (Exception e) {

				UITools.showToast(this, false, "Unable to load speech tools."); // Just fail and move on.
			}
		}
	}

	/**
	 * Called when the engine is ready; speaks the verse whatever the status value is.
	 */
	@Override
	public void onInit(int status) {

		speakText(true);
	}

	/**
	 * Shows two toasts at the top, a short one saying the report is underway and a longer one
	 * saying it is done, then records the event.
	 */
	private void reportAd() {

		// Display the result
		Toast toast = Toast.makeText(this, getResources()
				.getString(R.string.report_ad_reporting_text), Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP, 0, 0);
		toast.show();

		toast = Toast.makeText(this, getResources().getString(
				R.string.report_ad_done_text), Toast.LENGTH_LONG);
		toast.setGravity(Gravity.TOP, 0, 0);
		toast.show();

		callFlurry("ReportAd", false);
	}

	/**
	 * When PREFS_MOST_RECENT_DATE already equals today, today's verse is restored from the
	 * PREFS_TODAYS_ keys without a network call; otherwise a fetch for today's word with topic
	 * VOTD_AURORA starts.
	 */
	protected void getTodaysVerse() {

		setAdBanner();

		SharedPreferences settings = getSharedPreferences("PREFS_FILE", Context.MODE_PRIVATE);

		String lastTodayDate = settings.getString("PREFS_MOST_RECENT_DATE", "");
		String todaysDate = Utils.getTodaysDate();

		Boolean needTodayQuote = (!lastTodayDate.equals(todaysDate));

		if (!needTodayQuote) {

			String oldAuthor = mAuthor;

			mBook = settings.getString("PREFS_TODAYS_BOOK", "");
			mChapter = settings.getString("PREFS_TODAYS_CHAPTER", "");
			mVerse = settings.getString("PREFS_TODAYS_VERSE", "");
			mQuote = settings.getString("PREFS_TODAYS_QUOTE",
					getResources().getString(R.string.default_quote));
			mAuthor = settings.getString("PREFS_TODAYS_AUTHOR",
					getResources().getString(R.string.default_author));
			mDevotionalLink1 = settings.getString("PREFS_TODAYS_DEVOTIONAL_LINK_1", null);
			mDevotionalLink2 = settings.getString("PREFS_TODAYS_DEVOTIONAL_LINK_2", null);
			mVideoLink = settings.getString("PREFS_TODAYS_VIDEO_LINK", null);

			// Copying into the plain PREFS_ keys is what makes this verse current, since
			// updateQuote, the notification and the widget all read those keys.
			settings.edit().putString("PREFS_BOOK", mBook).commit();
			settings.edit().putString("PREFS_CHAPTER", mChapter).commit();
			settings.edit().putString("PREFS_VERSE", mVerse).commit();
			settings.edit().putString("PREFS_QUOTE", mQuote).commit();
			settings.edit().putString("PREFS_AUTHOR", mAuthor).commit();
			settings.edit().putString("PREFS_DEVOTIONAL_LINK_1", mDevotionalLink1).commit();
			settings.edit().putString("PREFS_DEVOTIONAL_LINK_2", mDevotionalLink2).commit();
			settings.edit().putString("PREFS_VIDEO_LINK", mVideoLink).commit();

			mFavorite = dbIsFavorite();

			updateOngoing();
			Notifications.updateWidget(this);
			updateQuote();

			// An unchanged attribution means today's verse was already on screen, so the user is
			// told instead of seeing nothing change.
			if (mAuthor.equals(oldAuthor)) {

				UITools.showToast(this, true, getResources().getString(R.string.already_have_todays_verse), false);
			}
		} else {

			String topic = "VOTD_AURORA";
			callUpdateService(false, false, topic);
		}
	}

	/**
	 * Starts UpdateService unless a progress dialog is already showing or there is no network. A
	 * random request sends date "random" and mTopic; otherwise the given topic or "-1" is sent.
	 * Random or refresh also sends the stored reference, defaulting to John 3:16; otherwise
	 * EXTRAS_GET_TODAYS_WORD is sent. For example getTodaysVerse passes (false, false,
	 * "VOTD_AURORA"), giving that topic plus today's word.
	 */
	private void callUpdateService(boolean random, boolean refresh, String topic) {

		if (mProgressDialog != null && mProgressDialog.isShowing()) {

			// An update is already in progress.
		} else {

			if (!Utils.isNetworkAvailable(mContext)) {

				UITools.showToast(this, true, getResources()
						.getString(R.string.check_network_connection));
			} else {

				SharedPreferences settings = getSharedPreferences("PREFS_FILE", Context.MODE_PRIVATE);

				Intent updateIntent = new Intent(this, UpdateService.class);
				updateIntent.putExtra("EXTRAS_RANDOM", random);

				String message = getResources().getString(R.string.dialog_refreshing_text);
				if (random) {

					message = getResources().getString(R.string.dialog_randomizing_text);
					updateIntent.putExtra("EXTRAS_DATE", "random");
					updateIntent.putExtra("EXTRAS_TOPIC", mTopic);
				} else if (topic != null) {

					updateIntent.putExtra("EXTRAS_TOPIC", topic);
				} else {

					updateIntent.putExtra("EXTRAS_TOPIC", "-1");
				}

				if (random || refresh) {

					updateIntent.putExtra("EXTRAS_BOOK", settings.getString("PREFS_BOOK", "John"));
					updateIntent.putExtra("EXTRAS_CHAPTER", settings.getString("PREFS_CHAPTER", "3"));
					updateIntent.putExtra("EXTRAS_VERSE", settings.getString("PREFS_VERSE", "16"));
				} else {

					updateIntent.putExtra("EXTRAS_GET_TODAYS_WORD", true);
				}

				// The dialog cannot be dismissed with back; its Cancel button only closes the
				// dialog, and otherwise the receiver in doResume dismisses it when the service
				// reports.
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setTitle(getResources().getString(R.string.dialog_waiting_text));
				mProgressDialog.setMessage(message);
				mProgressDialog.setButton(getResources().getString(R.string.dialog_cancel_text),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {

								dialog.cancel();
							}
						});
				mProgressDialog.setCancelable(false);
				mProgressDialog.show();

				startService(updateIntent);
			}
		}
	}

	/**
	 * Chooses the layout by device family, wires the views and applies colors before drawing the
	 * verse. Of the banner types, only URL with a loaded bitmap changes the layout: it fills the
	 * banner image, opens the banner URL on tap and makes the frame visible.
	 */
	private void doSetContentView() {

		banner = new Banner(this);

		banner.mType = BannerType.MOBFOX;

		if (mKindleDevices.contains(Build.MODEL)
				|| mNookDevices.contains(Build.MODEL)) {

			setContentView(R.layout.main_kindle);
		} else {

			setContentView(R.layout.main);
		}

		setupViews();

		setUiScheme();

		if (banner.mType == BannerType.TAP_FOR_TAP) {

		} else if (banner.mType == BannerType.ADMOB) {

		} else if (banner.mType == BannerType.MOBFOX) {

		} else if (banner.mType == BannerType.URL) {

			if (banner.mBitmap != null) {

				ImageView stripe = (ImageView) findViewById(R.id.banner_image);
				stripe.setImageBitmap(banner.mBitmap);

				final String url = banner.mUrl;
				FrameLayout frame = (FrameLayout) findViewById(R.id.banner_layout);
				frame.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						Utils.launchWebPage(mContext, url);
					}
				});
				frame.setVisibility(FrameLayout.VISIBLE);
			}
		}

		updateQuote();
		updateOngoing();
		Notifications.updateWidget(this);
	}

	/**
	 * Asks for a random verse unless the blocker dialog was shown; the network is checked here as
	 * well as in callUpdateService.
	 */
	private void getRandomVerse() {

		boolean supportDisplayed = showSupport();

		if (!supportDisplayed) {

			if (!Utils.isNetworkAvailable(this)) {

				UITools.showToast(this, true, getResources().getString(
						R.string.check_network_connection));
			} else {

				setAdBanner();

				callUpdateService(true, false, null);
			}
		}
	}

	@Override
	public void onStart() {

		super.onStart();
	}

	@Override
	public void onStop() {

		super.onStop();
	}

	/**
	 * Flips the flag, mirrors it on the button, writes it to the verse's book_index row and
	 * rebuilds the favorites list so the drawer matches.
	 */
	private void toggleFavorite() {

		setAdBanner();

		if (mFavorite) {

			mFavorite = false;
		} else {

			mFavorite = true;

			SharedPreferences settings = getSharedPreferences("PREFS_FILE", Context.MODE_PRIVATE);
			String book = settings.getString("PREFS_BOOK", "");
			if (book.equals("Psalm")) {

				book = "Psalms";
			}

			String bcv = book + " "
					+ settings.getString("PREFS_CHAPTER", "") + ":"
					+ settings.getString("PREFS_VERSE", "");

			Map<String, String> params = new HashMap<String, String>();
			params.put("Request", bcv);
		}

		mFavoriteButton.setSelected(mFavorite);

		dbSetFavorite();
		setupListView();
	}

	/**
	 * Looks up the current reference in book_index. Index 4 is KEY_FAVORITE by its place in
	 * SELECT. No row, a null value or any exception gives false. LIKE with bound arguments
	 * compares ASCII letters without regard to case and treats % and _ in the values as wildcards.
	 */
	private boolean dbIsFavorite() {

		boolean isFavorite = false;

		String FROM = "book_index";

		String[] SELECT = new String[] { KEY_ID, KEY_BOOK, KEY_CHAPTER,
				KEY_VERSE, KEY_FAVORITE };

		String WHERE = "";

		WHERE += KEY_BOOK + " LIKE ? AND ";
		WHERE += KEY_CHAPTER + " LIKE ? AND ";
		WHERE += KEY_VERSE + " LIKE ?";

		String[] WHERE_ARGS = new String[] { String.valueOf(mBook),
				String.valueOf(mChapter), String.valueOf(mVerse) };

		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {

			DbHelper dbHelper = new DbHelper(mContext);
			db = dbHelper.getReadableDatabase();
			cursor = db.query(FROM, SELECT, WHERE, WHERE_ARGS, null, null, null);

			String favorite = "0";

			if ((cursor != null) && (cursor.getCount() >= 1)) {

				cursor.moveToFirst();
				favorite = cursor.getString(4);
			}

			if ((favorite != null) && (favorite.equals("1"))) {

				isFavorite = true;
			}
		} catch (IllegalStateException ise) {

		} catch (SQLiteException sqle) {

		} catch (Exception e) {

		} finally {

			if (cursor != null) cursor.close();
			if (db != null) db.close();
		}

		return isFavorite;
	}

	/**
	 * Writes the favorite flag, text, attribution and links onto every row matching the current
	 * reference. This is an update only, so a reference with no row gets nothing written, and
	 * errors are swallowed.
	 */
	private void dbSetFavorite() {

		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {

			DbHelper dbHelper = new DbHelper(mContext);
			db = dbHelper.getWritableDatabase();

			ContentValues newValues = new ContentValues();

			newValues.put(KEY_AUTHOR, mAuthor);
			newValues.put(KEY_TEXT, mQuote);

			if (mFavorite) {

				newValues.put(KEY_FAVORITE, "1");
			} else {

				newValues.put(KEY_FAVORITE, "0");
			}

			newValues.put(KEY_DEVOTIONAL_LINK_1, mDevotionalLink1);
			newValues.put(KEY_DEVOTIONAL_LINK_2, mDevotionalLink2);
			newValues.put(KEY_VIDEO_LINK, mVideoLink);

			String TABLE = "book_index";

			String WHERE = "";
			WHERE += KEY_BOOK + " LIKE ? AND ";
			WHERE += KEY_CHAPTER + " LIKE ? AND ";
			WHERE += KEY_VERSE + " LIKE ?";

			String[] WHERE_ARGS = new String[] { String.valueOf(mBook),
					String.valueOf(mChapter), String.valueOf(mVerse) };

			db.update(TABLE, newValues, WHERE, WHERE_ARGS);
			newValues.clear();
		} catch (IllegalStateException ise) {

		} catch (SQLiteException sqle) {

		} catch (Exception e) {

		} finally {

			if (cursor != null) cursor.close();
			if (db != null) db.close();
		}
	}

	/**
	 * Lists rows whose favorite column is 1, in _id order. The order clause rides inside the
	 * selection string because orderBy is passed as null, and LIKE 1 matches the stored text "1".
	 */
	private void setupListView() {

		String FROM = "book_index";

		String[] SELECT = new String[] { KEY_ID, KEY_TEXT, KEY_AUTHOR,
				KEY_BOOK, KEY_CHAPTER, KEY_VERSE, KEY_FAVORITE,
				KEY_DEVOTIONAL_LINK_1, KEY_DEVOTIONAL_LINK_2, KEY_VIDEO_LINK };

		String WHERE = KEY_FAVORITE + " LIKE 1 ORDER BY _id ASC";

		SQLiteDatabase db = null;

		try {

			DbHelper dbHelper = new DbHelper(mContext);
			db = dbHelper.getReadableDatabase();
			// The cursor is kept in mFavoritesCursor because doFavoriteItem later reads the
			// clicked row from it by position. The previous one is closed once it is replaced.
			Cursor previous = mFavoritesCursor;
			mFavoritesCursor = db.query(FROM, SELECT, WHERE, null, null, null, null);

			ListAdapter adapter = new SimpleCursorAdapter(
					this, R.layout.word_list_item,
					mFavoritesCursor, new String[] { KEY_TEXT, KEY_AUTHOR },
					new int[] { R.id.quote_text, R.id.author_text });

			setListAdapter(adapter);
			if (previous != null) previous.close();
		} catch (IllegalStateException ise) {

		} catch (SQLiteException sqle) {

		} catch (Exception e) {

		} finally {

			if (db != null) db.close();
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		super.onListItemClick(l, v, position, id);

		doFavoriteItem(position);
	}

	/**
	 * Column indexes 1 to 9 follow the SELECT order in setupListView, so both must change
	 * together. The row is copied into the PREFS_ keys because updateQuote reads the verse from
	 * there.
	 */
	private void doFavoriteItem(int position) {

		SlidingDrawer slidingDrawer = (SlidingDrawer) findViewById(R.id.sliding_drawer);
		slidingDrawer.animateClose();

		mFavoritesCursor.moveToPosition(position);
		mQuote = mFavoritesCursor.getString(1);
		mAuthor = mFavoritesCursor.getString(2);
		mBook = mFavoritesCursor.getString(3);
		mChapter = mFavoritesCursor.getString(4);
		mVerse = mFavoritesCursor.getString(5);
		mFavorite = mFavoritesCursor.getString(6).equals("1");

		mDevotionalLink1 = mFavoritesCursor.getString(7);
		mDevotionalLink2 = mFavoritesCursor.getString(8);
		mVideoLink = mFavoritesCursor.getString(9);

		SharedPreferences settings = getSharedPreferences("PREFS_FILE", Context.MODE_PRIVATE);
		settings.edit().putString("PREFS_QUOTE", mQuote).commit();
		settings.edit().putString("PREFS_AUTHOR", mAuthor).commit();
		settings.edit().putString("PREFS_BOOK", mBook).commit();
		settings.edit().putString("PREFS_CHAPTER", mChapter).commit();
		settings.edit().putString("PREFS_VERSE", mVerse).commit();
		settings.edit().putString("PREFS_DEVOTIONAL_LINK_1", mDevotionalLink1).commit();
		settings.edit().putString("PREFS_DEVOTIONAL_LINK_2", mDevotionalLink2).commit();
		settings.edit().putString("PREFS_VIDEO_LINK", mVideoLink).commit();

		updateQuote();
		updateOngoing();
		Notifications.updateWidget(this);

		SharedPreferences settings2 = PreferenceManager.getDefaultSharedPreferences(this);
		if (settings2.getBoolean("auto_speak", false)) {

			speakText(true);
		}
	}

	/**
	 * Redraws from PREFS_FILE rather than from fields, so callers store a verse there first. It
	 * turns "<br>" into line breaks, checks favorite status, sizes the attribution at three
	 * quarters of the verse size (24 becomes 18), updates the link buttons and starts the
	 * recent-list write.
	 */
	@SuppressLint("NewApi")
	private void updateQuote() {

		SharedPreferences settings = getSharedPreferences("PREFS_FILE", Context.MODE_PRIVATE);

		mDate = settings.getString("PREFS_DATE", "");
		mQuote = settings.getString("PREFS_QUOTE",
				getResources().getString(R.string.default_quote)).replace("<br>", "\n");
		mAuthor = settings.getString("PREFS_AUTHOR",
				getResources().getString(R.string.default_author));
		mBook = settings.getString("PREFS_BOOK", "");
		mChapter = settings.getString("PREFS_CHAPTER", "");
		mVerse = settings.getString("PREFS_VERSE", "");

		mFavorite = dbIsFavorite();

		mDevotionalLink1 = settings.getString("PREFS_DEVOTIONAL_LINK_1", null);
		mDevotionalLink2 = settings.getString("PREFS_DEVOTIONAL_LINK_2", null);
		mVideoLink = settings.getString("PREFS_VIDEO_LINK", null);

		TextView text = (TextView) findViewById(R.id.quote_text);
		text.setText(mQuote);
		text.setTextColor(mTextColor);
		text.setTextSize((Float.valueOf(getTextSize())));
		text.setMovementMethod(new ScrollingMovementMethod());

		text = (TextView) findViewById(R.id.author_text);
		text.setText(mAuthor);
		text.setTextColor(mTextColor);
		text.setTextSize((Float.valueOf(getTextSize()) * (float) 0.75));

		mFavoriteButton.setSelected(mFavorite);

		setupDevotionals();

		// executeOnExecutor exists from Honeycomb on, which is why the method suppresses the
		// NewApi lint check; the thread pool lets this write run beside other tasks instead of
		// waiting on the serial default executor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			new UpdateRecentListTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, "");
		} else {

			new UpdateRecentListTask().execute("");
		}

		if (mSpeakVerse) {

			mSpeakVerse = false;

			SharedPreferences settings2 = PreferenceManager
					.getDefaultSharedPreferences(this);
			if (settings2.getBoolean("auto_speak", false)) {

				speakText(true);
			}
		}
	}

	/**
	 * Off the main thread, stamps the current verse's book_index row with the current time and
	 * refreshes its stored text, flag and links. It returns -1 in every case and does nothing on
	 * the main thread afterwards.
	 */
	private class UpdateRecentListTask extends AsyncTask<String, Integer, Integer> {

		public UpdateRecentListTask() {

		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Integer doInBackground(String... uris) {

			// A task started while another is writing skips its work, so rapid redraws do not
			// stack writes.
			if (sUpdateRecentListTaskIsBusy) {

				return -1;
			}

			sUpdateRecentListTaskIsBusy = true;

			String TABLE = "book_index";

			SQLiteDatabase db = null;
			Cursor cursor = null;

			try {

				DbHelper dbHelper = new DbHelper(mContext);
				db = dbHelper.getWritableDatabase();

				ContentValues newValues = new ContentValues();

				Calendar cal = Calendar.getInstance();
				Date date = cal.getTime();
				// Fourteen digits, year first, so comparing the strings as text orders them by
				// time; Locale.US keeps the digits ASCII.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
				String dateTime = sdf.format(date);
				newValues.put(KEY_FAVORITE_DATE, dateTime);

				newValues.put(KEY_AUTHOR, mAuthor);
				newValues.put(KEY_TEXT, mQuote);

				if (mFavorite) {

					newValues.put(KEY_FAVORITE, "1");
				} else {

					newValues.put(KEY_FAVORITE, "0");
				}

				newValues.put(KEY_DEVOTIONAL_LINK_1, mDevotionalLink1);
				newValues.put(KEY_DEVOTIONAL_LINK_2, mDevotionalLink2);
				newValues.put(KEY_VIDEO_LINK, mVideoLink);

				String WHERE = "";
				WHERE += KEY_BOOK + " LIKE ? AND ";
				WHERE += KEY_CHAPTER + " LIKE ? AND ";
				WHERE += KEY_VERSE + " LIKE ?";

				String[] WHERE_ARGS = new String[] { String.valueOf(mBook),
						String.valueOf(mChapter), String.valueOf(mVerse) };

				db.update(TABLE, newValues, WHERE, WHERE_ARGS);
				newValues.clear();

				String bcv = mBook + " " + mChapter + ":" + mVerse;

				Map<String, String> params = new HashMap<String, String>();
				params.put("Author", bcv);
			} catch (IllegalStateException ise) {

			} catch (SQLiteException sqle) {

			} catch (Exception e) {

			} finally {

				// Cleared whether or not the write succeeded, so later updates still run.
				sUpdateRecentListTaskIsBusy = false;
				if (cursor != null) cursor.close();
				if (db != null) db.close();
			}

			return -1;
		}

		@Override
		protected void onPostExecute(Integer result) {

		}
	}

	/**
	 * Treats a missing ongoing_notification option as off here.
	 */
	private void updateOngoing() {

		SharedPreferences settings2 = PreferenceManager
				.getDefaultSharedPreferences(this);
		if (settings2.getBoolean("ongoing_notification", false)) {

			Notifications.showOngoingNotification(this);
		}
	}

	/**
	 * Only launch events gather details: launch type, screen size in dp, favorites count, locale,
	 * translation, interval and network state, plus whether text color, size, background color and
	 * image differ from their defaults of black, size 2, white and none.
	 */
	public static void callFlurry(String eventId, boolean isLaunch) {

		if (isLaunch) {

			Map<String, String> params = new HashMap<String, String>();
			params.put("LaunchType", mLaunchType);

			params.put("Screen", mScreenX + "x" + mScreenY);

			params.put("FavesCount", mFavesCount);

			String language = mContext.getResources().getConfiguration().locale.getLanguage();
			params.put("Language", language);

			String countryCode = mContext.getResources().getConfiguration().locale.getCountry();
			params.put("Country", countryCode);

			params.put("Locale", language + " in " + countryCode);

			String provider = Utils.getBibleVersion(mProviderSetting);
			params.put("Translation", provider);

			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(mContext);
			String interval = settings.getString("translation_interval", "0");

			params.put("Interval", interval);

			params.put("Network", String.valueOf(Utils
					.isNetworkAvailable(mContext)));

			Map<String, String> params2 = new HashMap<String, String>();

			SharedPreferences settings2 = mContext.getSharedPreferences("PREFS_FILE", Context.MODE_PRIVATE);
			int color = settings2.getInt(PREFS_TEXT_COLOR, Color.BLACK);

			params2.put("TextColor", String.valueOf(color != Color.BLACK));

			int size = settings2.getInt(PREFS_TEXT_SIZE, 2);

			params2.put("TextSize", String.valueOf(size != 2));

			color = settings2.getInt(PREFS_BKGD_COLOR, Color.WHITE);

			params2.put("BackColor", String.valueOf(color != Color.WHITE));

			String photo = settings2.getString("PREFS_BACKGROUND_IMAGE_FILENAME", "");

			params2.put("Background", String.valueOf((!photo.equals(""))));
		}
	}

	/**
	 * On exit, already-completed support closes the activity without a dialog. The last prompt
	 * date is read, then today is stored; because the read defaults to today, a first-ever call on
	 * exit also just finishes. forceDialog skips both checks. Each dialog choice, including
	 * cancel, reaches doDonation with its own response.
	 */
	private void promptDonation(boolean resultsOrExit, boolean forceDialog) {

		SharedPreferences settings = getSharedPreferences("PREFS_FILE", Context.MODE_PRIVATE);
		boolean completed = settings.getBoolean(PREFS_SUPPORT_COMPLETED, false);

		if ((!forceDialog) && resultsOrExit && completed) {

			finish();
			return;
		}

		String lastPromptDate = settings.getString(PREFS_SUPPORT_PROMPTED_DATE,
				Utils.getTodaysDate());
		String todaysDate = Utils.getTodaysDate();
		settings.edit().putString(PREFS_SUPPORT_PROMPTED_DATE, todaysDate).commit();

		if (!forceDialog && resultsOrExit && lastPromptDate.equals(todaysDate)) {

			finish();
		} else {

			String message = getResources().getString(R.string.donation_text_1) + "\n\n"
					+ getResources().getString(R.string.donation_text_2) + "\n\n"
					+ getResources().getString(R.string.donation_text_3);

			TextView msg = new TextView(this);
			msg.setTextSize(18);
			msg.setText(message);
			msg.setBackgroundColor(Color.WHITE);
			msg.setTextColor(Color.BLACK);
			msg.setPadding(9, 5, 9, 5);

			AlertDialog.Builder supportDialog = new AlertDialog.Builder(this);
			supportDialog.setIcon(getResources().getDrawable(R.drawable.icon))
					.setTitle(getResources().getString(R.string.app_name))
					.setView(msg)
					.setNeutralButton(getResources().getString(R.string.donation_button_2), new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int id) {

							doDonation("Donation", resultsOrExit);
						}
					}).setNegativeButton(getResources().getString(R.string.donation_button_3), new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int id) {

							doDonation("Sponsor", resultsOrExit);
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {

						public void onCancel(DialogInterface dialog) {

							doDonation("Dismiss", resultsOrExit);
						}
					});

			supportDialog.setPositiveButton(getResources().getString(R.string.donation_button_1), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int id) {

					doDonation("App", resultsOrExit);
				}
			});

			AlertDialog alert = supportDialog.create();
			alert.show();
		}
	}

	/**
	 * Acts on the response: "Donation" and "Sponsor" each open a page, "App" shows the app wall
	 * and "Dismiss" opens nothing. Without a network it shows a toast and returns when finish is
	 * false.
	 */
	private void doDonation(String response, boolean finish) {

		if (!Utils.isNetworkAvailable(this)) {

			UITools.showToast(this, true, getResources().getString(
					R.string.check_network_connection));
			String adProvider = "No network";

			Map<String, String> params = new HashMap<String, String>();
			params.put("Response", response);
			params.put("AdProvider", adProvider);

			if (!finish) {
				return;
			}
			finish();
		}

		String adProvider = null;

		if (response.equals("Donation")) {

			adProvider = "PayPal";

			Utils.launchWebPage(this, "http://verses-app.example/ybv_support.html");
		} else if (response.equals("Sponsor")) {

			adProvider = "Sponsors";

			Utils.launchWebPage(this, "http://verses-app.example/ybv_sponsors.html");
		} else if (response.equals("App")) {

			UITools.showAppWall(this);
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("Response", response);
		params.put("AdProvider", adProvider);

		if (finish) {
			finish();
		}
	}

	/**
	 * Back first closes an open drawer; only a closed or absent drawer lets the activity handle
	 * back normally.
	 */
	@Override
	public void onBackPressed() {

		SlidingDrawer slidingDrawer = (SlidingDrawer) findViewById(R.id.sliding_drawer);

		if (slidingDrawer != null) {

			if (slidingDrawer.isOpened()) {

				slidingDrawer.animateClose();
			} else {

				super.onBackPressed();
			}
		} else {

			super.onBackPressed();
		}
	}

	private void promptSupport(boolean resultsOrExit, boolean forceDialog) {

	}

	/**
	 * A "No" answer stores PREFS_SUPPORT_COMPLETED, which promptDonation reads to skip later
	 * prompts on exit; "Yes" shows the app wall.
	 */
	private void doSupport(String response, boolean finish) {

		if (!Utils.isNetworkAvailable(this)) {

			UITools.showToast(this, true, getResources().getString(
					R.string.check_network_connection));

			String adProvider = "No network";

			Map<String, String> params = new HashMap<String, String>();
			params.put("Response", response);
			params.put("AdProvider", adProvider);

			if (!finish) {
				return;
			}
			finish();
		}

		if (response.equals("No")) {

			SharedPreferences settings = getSharedPreferences("PREFS_FILE", Context.MODE_PRIVATE);
			settings.edit().putBoolean(PREFS_SUPPORT_COMPLETED, true).commit();
		} else if (response.equals("Yes")) {

			UITools.showAppWall(this);
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("Response", response);

		if (finish) {
			finish();
		}
	}

	/**
	 * Runs only for English locales. Each link button is shown when its link is present and hidden
	 * otherwise; the listeners read the fields at click time, so a later updateQuote changes where
	 * they lead.
	 */
	private void setupDevotionals() {

		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		if (language.equals("en")) {

			ImageView btn = (ImageView) findViewById(R.id.devotional_1_button);
			if (btn != null) {

				// Devotional links count as absent when null, blank or the text "null"; the video
				// link is only checked for null and empty.
				if ((mDevotionalLink1 != null) &&
						(!mDevotionalLink1.trim().equals(""))
						&& (!mDevotionalLink1.trim().equals("null"))) {

					btn.setVisibility(ImageView.VISIBLE);
					btn.setOnClickListener(new OnClickListener() {

						public void onClick(View v) {

							doDevotional(mDevotionalLink1);
						}
					});
				} else {

					btn.setVisibility(ImageView.GONE);
				}
			}

			btn = (ImageView) findViewById(R.id.devotional_2_button);
			if (btn != null) {

				if ((mDevotionalLink2 != null) &&
						(!mDevotionalLink2.trim().equals(""))
						&& (!mDevotionalLink2.trim().equals("null"))) {

					btn.setVisibility(ImageView.VISIBLE);
					btn.setOnClickListener(new OnClickListener() {

						public void onClick(View v) {

							doDevotional(mDevotionalLink2);
						}
					});
				} else {

					btn.setVisibility(ImageView.GONE);
				}
			}

			btn = (ImageView) findViewById(R.id.video_button);
			if (btn != null) {

				if ((mVideoLink != null) && (!mVideoLink.equals(""))) {

					btn.setVisibility(ImageView.VISIBLE);
					btn.setOnClickListener(new OnClickListener() {

						public void onClick(View v) {

							doVideo(mVideoLink);
						}
					});
				} else {

					btn.setVisibility(ImageView.GONE);
				}
			}
		}
	}

	/**
	 * The stored video link is a video id appended to a watch URL.
	 */
	private void doVideo(String link) {

		String url = "http://www.youtube.com/watch?v=" + link;
		Utils.launchWebPage(this, url);
	}

	/**
	 * Links from two specific hosts are rewritten to mobile forms before opening: one gains a
	 * mobile query flag, the other has its host swapped for a mobile host.
	 */
	private void doDevotional(String link) {

		if (link.startsWith("http://www.ligonier.org")) {

			link += "?mobile=on";
		}

		if (link.startsWith("http://www.crosswalk.com")) {

			link = link.replace("http://www.crosswalk.com", "http://m.crosswalk.com");
		}

		Utils.launchWebPage(this, link);
	}

	/**
	 * Loads colors, size and photo flag from PREFS_FILE and applies them. A white background is
	 * drawn as the gradient drawable rather than flat white; any other color is used as stored.
	 */
	private void setUiScheme() {

		SharedPreferences settings = getSharedPreferences("PREFS_FILE", Context.MODE_PRIVATE);
		mTextColor = settings.getInt(PREFS_TEXT_COLOR, Color.BLACK);
		mTextSize = settings.getInt(PREFS_TEXT_SIZE, 2);
		mBackgroundColor = settings
				.getInt(PREFS_BKGD_COLOR, Color.WHITE);

		mPhoto = settings.getString(
				"PREFS_BACKGROUND_IMAGE_FILENAME", "");

		TextView text = (TextView) findViewById(R.id.quote_text);
		text.setTextColor(mTextColor);
		text.setTextSize((Float.valueOf(getTextSize())));
		text = (TextView) findViewById(R.id.author_text);
		text.setTextColor(mTextColor);
		text.setTextSize((Float.valueOf(getTextSize()) * (float) 0.75));

		if (mBackgroundColor == Color.WHITE) {

			findViewById(R.id.background_layout).setBackgroundDrawable(getResources().getDrawable(R.drawable.background_gradient));
		} else {

			findViewById(R.id.background_layout).setBackgroundColor(
					mBackgroundColor);
		}

		setBackgroundImage();
	}

	/**
	 * Maps stored size 0 to 4 onto 12, 18, 24, 30 or 36, doubled on XLarge screens, so size 3
	 * there gives 60. Any other stored value gives 24, not doubled.
	 */
	private int getTextSize() {

		int resizeVal = 1;

		if (mXLarge) {

			resizeVal = 2;
		}

		int fontSize;

		switch (mTextSize) {

		case 0:

			fontSize = 12 * resizeVal;
			break;
		case 1:

			fontSize = 18 * resizeVal;
			break;
		case 2:

			fontSize = 24 * resizeVal;
			break;
		case 3:

			fontSize = 30 * resizeVal;
			break;
		case 4:

			fontSize = 36 * resizeVal;
			break;
		default:

			fontSize = 24;
			break;
		}

		return fontSize;
	}

	/**
	 * Decodes the app-private file background_image when a photo is set. Any failure, out of
	 * memory included, leaves the drawable null, which clears the image view. The text backing
	 * drawable is applied only when a photo is set.
	 */
	private void setBackgroundImage() {

		Bitmap bitmap = null;
		Drawable d = null;

		if (!mPhoto.equals("")) {

			FileInputStream fis = null;
			try {

				fis = openFileInput("background_image");
				if (fis != null) {

					bitmap = BitmapFactory.decodeStream(fis);
					if (bitmap != null) {

						d = new BitmapDrawable(getResources(), bitmap);
					}
				}
			} catch (FileNotFoundException e) {

			} catch (OutOfMemoryError e) {

			} catch (Exception e) {

			} finally {

				try {

					if (fis != null) fis.close();
				} catch (IOException e) {

				}
			}
		}

		ImageView image = (ImageView) findViewById(R.id.background_image);
		image.setImageDrawable(d);

		if (!mPhoto.equals("")) {

			findViewById(R.id.background_image_text_background).setBackgroundDrawable(getResources().getDrawable(R.drawable.text_background));
		} else {

			findViewById(R.id.background_image_text_background).setBackgroundDrawable(null);
		}
	}

	/**
	 * Changes made in SetBackgroundActivity reach this screen through setUiScheme when doResume
	 * runs on return.
	 */
	private void setBackground() {

		Intent intent = new Intent(this, SetBackgroundActivity.class);
		startActivity(intent);
	}

	/**
	 * Registers for detection when no rules are loaded yet or when the rules ask for more than one
	 * check per launch.
	 */
	private void checkForAdBlockers() {

		if (mAdBlockerRules == null) {

			new AdBlockDetector().registerObserver(this, false);
		} else if (mAdBlockerRules.getCheckInterval() != AdBlockerCheckIntervals.CHECK_ONCE_PER_LAUNCH
						.getValue()) {

			new AdBlockDetector().registerObserver(this, false);
		}
	}

	/**
	 * Loads the rules on the first report and arms the support dialog unless the rules say never
	 * to prompt.
	 */
	@Override
	public void adBlockersInUse(List<String> blockers) {

		if (mAdBlockerRules == null) {

			mAdBlockerRules = new AdBlockerRules(this);
		}

		if (mAdBlockerRules.getPromptInterval() != AdBlockerPromptIntervals.NEVER_PROMPT
						.getValue()) {

			mShowSupportDialog = true;
		}
	}

	@Override
	public void noAdBlockers() {
	}

	/**
	 * When armed, closes any AppOptions alert and shows the blocker dialog from the layout on the
	 * UI thread, returning true so the caller skips its own action; a lookup failure returns
	 * false. With once-per-launch rules the flag drops after one pass.
	 */
	private boolean showSupport() {

		boolean supportDisplayed = false;

		if (mShowSupportDialog) {

			try {

				AppOptions.closeAlert();

				mAdBlockerDialog = (AdBlockerDialog) findViewById(R.id.support_prompt_dialog);
				runOnUiThread(new Runnable() {

					public void run() {

						mAdBlockerDialog.show(mAdBlockerRules);
					}
				});

				supportDisplayed = true;
			} catch (Exception e) {
			}
		}

		if (mAdBlockerRules != null) {

			if (mAdBlockerRules.getPromptInterval() == AdBlockerPromptIntervals.PROMPT_ONCE_PER_LAUNCH
					.getValue()) {

				mShowSupportDialog = false;
			}
		}

		return supportDisplayed;
	}

	/**
	 * This and the next two handlers serve the blocker dialog's buttons and act only after
	 * showSupport has looked the dialog up.
	 */
	public void supportFreeApp(View view) {

		if (mAdBlockerDialog != null) {

			mAdBlockerDialog.hide();
			UITools.showAppWall(this);
		}
	}

	public void laterClick(View view) {

		if (mAdBlockerDialog != null) {

			mAdBlockerDialog.hide();
		}
	}

	public void supportHelp(View view) {

		if (mAdBlockerDialog != null) {

			mAdBlockerDialog.hide();
			AppOptions.sendEmail(this, AppOptions.HELP_EMAIL);
		}
	}

	/**
	 * Sets mHideAds for the NIV and ESV translations; other values leave it as it was.
	 */
	private void setAdBanner() {

		if (mProviderSetting == BibleVersions.NIV.ordinal() ||
				mProviderSetting == BibleVersions.ESV.ordinal()) {

			mHideAds = true;
		}
	}
}
