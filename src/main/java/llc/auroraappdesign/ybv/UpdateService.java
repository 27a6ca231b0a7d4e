/*
 * Fetches a Bible verse, stores it and related server data in SharedPreferences, announces the
 * result by broadcast and schedules its next run. onStartCommand reads user settings and intent
 * extras into instance fields, then starts one of two AsyncTasks: a search goes straight to
 * GetVerse, while any other topic first runs GetVerseOfTheDayFromServerThread to find the passage
 * reference and server metadata, and that task then always chains into GetVerse. GetVerse
 * downloads the verse text from the provider matching the chosen Bible version and, on the main
 * thread, writes every collected field to preferences, shows notifications, sends the broadcast,
 * sets the alarm and stops the service. The tasks share state only through the instance fields,
 * and mRunning keeps a second start from overlapping a run in progress.
 */
package llc.auroraappdesign.ybv;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.Html;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import llc.auroraappdesign.Constants;
import llc.auroraappdesign.data.BibleBookNames;
import llc.auroraappdesign.data.BibleVersions;
import llc.auroraappdesign.utils.BitmapFromUrl;
import llc.auroraappdesign.utils.Notifications;
import llc.auroraappdesign.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateService extends Service implements Constants {

	private static final String TAG = UpdateService.class.getSimpleName();
	
	/**
	 * Result codes returned by both tasks' doInBackground; UNKNOWN stays the result unless a
	 * response was read and parsed without an exception.
	 */
	public static final Integer NETWORK_STATUS_UNKNOWN = 0;
	public static final Integer NETWORK_STATUS_OK = 1;
	
	/**
	 * Intent extra keys read in onStartCommand to pick the passage, the topic (which decides the
	 * task path) and the random or today's-word modes.
	 */
	public static final String EXTRAS_BOOK = "EXTRAS_BOOK";
	public static final String EXTRAS_CHAPTER = "EXTRAS_CHAPTER";
	public static final String EXTRAS_VERSE = "EXTRAS_VERSE";
	public static final String EXTRAS_TOPIC = "EXTRAS_TOPIC";
	public static final String EXTRAS_DATE = "EXTRAS_DATE";
	public static final String EXTRAS_PROVIDER = "EXTRAS_PROVIDER";
	public static final String EXTRAS_GET_TODAYS_WORD = "EXTRAS_GET_TODAYS_WORD";
	public static final String EXTRAS_RANDOM = "EXTRAS_RANDOM";
	
	/**
	 * Extra key and values put on the completion broadcast sent from GetVerse.onPostExecute.
	 */
	public static final String INTENT_STATUS = "INTENT_STATUS";
	public static final String STATUS_OK = "STATUS_OK";
	public static final String STATUS_FAILED = "STATUS_FAILED";
	
	/**
	 * Preference keys; the PREFS_TODAYS_* keys are written only for today's-word runs, while the
	 * plain keys are written for every successful run that yields a verse.
	 */
	public static final String LAST_MESSAGE_SHOWN_ID = "LAST_MESSAGE_SHOWN_ID";
	public static final String PREFS_ALARM_SET = "PREFS_ALARM_SET";
	public static final String PREFS_ALARM_TRIGGER = "PREFS_ALARM_TRIGGER";
	public static final String PREFS_AUTHOR = "PREFS_AUTHOR";
	public static final String PREFS_BACKGROUND_IMAGE_FILENAME = "PREFS_BACKGROUND_IMAGE_FILENAME";
	public static final String PREFS_BANNERS = "PREFS_BANNERS";
	public static final String PREFS_BOOK = "PREFS_BOOK";
	public static final String PREFS_CHAPTER = "PREFS_CHAPTER";
	public static final String PREFS_DATE = "PREFS_DATE";
	public static final String PREFS_DEVOTIONAL_LINK_1 = "PREFS_DEVOTIONAL_LINK_1";
	public static final String PREFS_DEVOTIONAL_LINK_2 = "PREFS_DEVOTIONAL_LINK_2";
	public static final String PREFS_FILE = "PREFS_FILE";
	public static final String PREFS_FORCE_RANDOM_VERSE = "PREFS_FORCE_RANDOM_VERSE";
	public static final String PREFS_INTERVAL_LAST_CALL = "PREFS_INTERVAL_LAST_CALL";
	public static final String PREFS_LAST_DATE = "PREFS_LAST_DATE";
	public static final String PREFS_MESSAGE = "PREFS_MESSAGE";
	public static final String PREFS_MESSAGE_BUTTON_TEXT = "PREFS_MESSAGE_BUTTON_TEXT";
	public static final String PREFS_MESSAGE_ID = "PREFS_MESSAGE_ID";
	public static final String PREFS_MESSAGE_URL = "PREFS_MESSAGE_URL";
	public static final String PREFS_MOST_RECENT_DATE = "PREFS_MOST_RECENT_DATE";
	public static final String PREFS_OFFERS = "PREFS_OFFERS";
	public static final String PREFS_PROVIDER = "PREFS_PROVIDER";
	public static final String PREFS_QUOTE = "PREFS_QUOTE";
	public static final String PREFS_TODAYS_AUTHOR = "PREFS_TODAYS_AUTHOR";
	public static final String PREFS_TODAYS_BOOK = "PREFS_TODAYS_BOOK";
	public static final String PREFS_TODAYS_CHAPTER = "PREFS_TODAYS_CHAPTER";
	public static final String PREFS_TODAYS_DEVOTIONAL_LINK_1 = "PREFS_TODAYS_DEVOTIONAL_LINK_1";
	public static final String PREFS_TODAYS_DEVOTIONAL_LINK_2 = "PREFS_TODAYS_DEVOTIONAL_LINK_2";
	public static final String PREFS_TODAYS_QUOTE = "PREFS_TODAYS_QUOTE";
	public static final String PREFS_TODAYS_VERSE = "PREFS_TODAYS_VERSE";
	public static final String PREFS_TODAYS_VIDEO_LINK = "PREFS_TODAYS_VIDEO_LINK";
	public static final String PREFS_VERSE = "PREFS_VERSE";
	public static final String PREFS_VERSION = "PREFS_VERSION";
	public static final String PREFS_VERSION_LAST_CHECKED = "PREFS_VERSION_LAST_CHECKED";
	public static final String PREFS_VERSION_MESSAGE = "PREFS_VERSION_MESSAGE";
	public static final String PREFS_VIDEO_LINK = "PREFS_VIDEO_LINK";
	public static final String PREFS_WIDGET_IMAGE_FILENAME = "PREFS_WIDGET_IMAGE_FILENAME";
	
	/**
	 * Topic values; the URL-valued constants are compared against mTopic to choose how the server
	 * response is parsed, and any other topic is parsed as JSON.
	 */
	public static final String VOTD_AURORA = "VOTD_AURORA";
	
	public static final String VOTD_DAILY_BIBLE_VERSE = "http://www.dailybibleverse.com/";
	public static final String VOTD_NETBIBLE = "http://bible.org/votd/";
	public static final String VOTD_CHRIST_NOTES = "http://www.christnotes.org/dbv.php";
	public static final String VOTD_BIBLE_STUDY_TOOLS = "http://m.biblestudytools.com/";
	public static final String VOTD_CROSSWAY = "http://www.gnpcb.org/esv/share/rss2.0/daily/";
	public static final String VOTD_GATEWAY = "http://www.biblegateway.com/votd/get/?format=atom&version=NIV";
	
	public static final String WIDGET_ONLY = "WIDGET_ONLY";
	
	/**
	 * Loaded from PREFS_FORCE_RANDOM_VERSE, which setAlarm sets whenever a repeat interval is
	 * chosen; it makes getServer request a random verse.
	 */
	private boolean mForced;
	/**
	 * Today's date, set at the start of the server task's doInBackground and later saved and
	 * compared against PREFS_MOST_RECENT_DATE.
	 */
	private String mDate;
	/**
	 * Defaults to today when nothing is saved; only the JSON response branch replaces it with the
	 * server's DATE.
	 */
	private String mLastDate;
	
	private String mBook;
	private String mChapter;
	private String mVerse;
	private String mTopic;
	/**
	 * Ordinal of the chosen BibleVersions entry, parsed from the "providers" user preference; it
	 * selects the text provider, the URL format and the parsing branch in GetVerse.
	 */
	private Integer mProvider;
	
	/**
	 * Verse text; GetVerse sets it, and an empty value makes onPostExecute skip saving all
	 * verse-related fields.
	 */
	private String mQuote;
	private String mAuthor;
	private String mDevotion1;
	private String mDevotion2;
	private String mVideo;
	
	/**
	 * Server metadata filled only from the JSON response; onPostExecute saves each one only when
	 * it is non-null, so a search run leaves earlier saved values untouched.
	 */
	private String mVersion;
	private String mVersionMessage;
	private String mMessage;
	private String mMessageId;
	private String mMessageButtonText;
	private String mMessageUrl;
	private JSONArray mBanners;
	private JSONArray mOffers;
	private JSONObject mRandom;
	private JSONObject mMainAd;
	
	/**
	 * Assigned only when the intent carries EXTRAS_GET_TODAYS_WORD, so a start without that extra
	 * keeps the value from the previous start of this service instance.
	 */
	private boolean mGetTodaysWord;
	private boolean mRandomVerse;
	private Context mContext;
	/**
	 * True from the moment a start is accepted until GetVerse.onPostExecute clears it; while true,
	 * further starts do no work.
	 */
	private boolean mRunning;
	
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    @Override
    public void onCreate() {
    	// Kept so the tasks can call context methods from their worker threads.
    	mContext = this;
    }
    
    @Override
    @SuppressLint("NewApi")
	public int onStartCommand(Intent intent, int flags, int startid) {
        // A null intent, as on a sticky restart, or a run already in progress skips all work and
        // returns START_STICKY_COMPATIBILITY.
        if(intent != null && !mRunning) {
        	try {
        		SharedPreferences settings = getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        		mForced = settings.getBoolean(PREFS_FORCE_RANDOM_VERSE, false);
        		mLastDate = settings.getString(PREFS_LAST_DATE, Utils.getTodaysDate());
        		SharedPreferences userSettings = PreferenceManager.getDefaultSharedPreferences(this);
        		// The list preference stores the ordinal as a string, so it is parsed with
        		// Integer.valueOf; the default is the NET ordinal.
        		String providerPref = userSettings.getString("providers", String.valueOf(BibleVersions.NET.ordinal()));
        		mProvider = Integer.valueOf(providerPref);
	        	mBook = intent.getStringExtra(EXTRAS_BOOK);
				mChapter = intent.getStringExtra(EXTRAS_CHAPTER);
				mVerse = intent.getStringExtra(EXTRAS_VERSE);
				mTopic = intent.getStringExtra(EXTRAS_TOPIC);
				mRandomVerse = intent.getBooleanExtra(EXTRAS_RANDOM, false);
				// Set before the task starts so a start that arrives while this one is still being
				// handled is ignored.
				mRunning = true;
				if (intent.hasExtra(EXTRAS_GET_TODAYS_WORD)) {
					mGetTodaysWord = intent.getBooleanExtra(EXTRAS_GET_TODAYS_WORD, true);
				}
				// A "search" topic already has book, chapter and verse from the extras, so only
				// the text lookup runs; other topics first ask the server which passage to show.
				if (mTopic.equals("search")) {
					// From Honeycomb on, execute() runs tasks one at a time on a serial executor,
					// so the thread pool is requested explicitly; older releases call execute().
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
						new GetVerse().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
					} else {
						new GetVerse().execute("");
					}
				} else {
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
						new GetVerseOfTheDayFromServerThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
					} else {
						new GetVerseOfTheDayFromServerThread().execute("");
					}
				}
			} catch (Exception e) {
				// Any exception while reading settings or starting the task, such as a non-numeric
				// provider preference, ends the start here without a broadcast.
				return START_STICKY;
			}
        } else {
        	return START_STICKY_COMPATIBILITY;
        }
        
        return START_STICKY;
    }
    
    @Override
    public void onDestroy() {
    	// do nothing
    }
    /**
     * Schedules the next update by broadcasting to NetworkReceiver, records when the alarm was set
     * and when it fires, and sets the random-verse flag for the next run. With interval 0 the
     * trigger is the next midnight: at 14:25, nextInterval is 24 - 14 = 10 and the delay is 60 *
     * 10 - 25 = 575 minutes, landing at 00:00. Intervals 1, 2 and 3 mean exactly 1, 6 and 12 hours
     * from now.
     */
    private void setAlarm(Context context, SharedPreferences settings) {
    	SharedPreferences userSettings = PreferenceManager.getDefaultSharedPreferences(this);
    	// A non-numeric stored value makes parseInt throw here, after the broadcast has already
    	// been sent.
    	String intervalPref = userSettings.getString("translation_interval", "0");
    	int intervalValue = Integer.parseInt(intervalPref);
    	// get the hour
    	long nextInterval = 24 - getCurrentHour(); 	
    	// get the minutes
    	long nextMinutes = getCurrentMinutes();
    	
    	// change the time to check
    	if (intervalValue == 1) {
    		nextInterval = 1;
    		nextMinutes = 0;
    	} else if (intervalValue == 2) {
    		nextInterval = 6;
    		nextMinutes = 0;
    	} else if (intervalValue == 3) {
    		nextInterval = 12;
    		nextMinutes = 0;
    	}
    	
    	// Delay in minutes is 60 * nextInterval - nextMinutes, converted to milliseconds by the
    	// two factors in front.
    	long ms = System.currentTimeMillis() + 1000 * 60 * (60 * nextInterval - nextMinutes);
    	
    	settings.edit().putString(PREFS_ALARM_SET, getTimeFromMs(System.currentTimeMillis())).commit();
    	settings.edit().putString(PREFS_ALARM_TRIGGER, getTimeFromMs(ms)).commit();
    	
    	// Any positive interval forces the next request to ask the server for a random verse,
    	// since only one verse per day is not random; a value outside 1 to 3 still forces random
    	// but keeps the midnight timing.
    	if (intervalValue > 0) {
    		settings.edit().putBoolean(PREFS_FORCE_RANDOM_VERSE, true).commit();
    	} else {
    		settings.edit().putBoolean(PREFS_FORCE_RANDOM_VERSE, false).commit();
    	}
    	
        AlarmManager am = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        Intent i = new Intent(context, NetworkReceiver.class);
        // Request code 0 and no flags identify one PendingIntent for NetworkReceiver, so
        // cancelling it first replaces any earlier alarm instead of adding a second one.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
        am.cancel(pi);
        // RTC fires at wall-clock time but does not wake the device; a sleeping device delivers
        // the alarm when it next wakes.
        am.set(AlarmManager.RTC, ms, pi);
    }
    
    /**
     * Cleans provider text: drops bold tags both as markup and HTML-escaped, and turns &apos;,
     * &quot; and &#8211; into the characters they encode.
     */
    public String replaceEncodedChars(String s) {
    	s = s.replace("&apos;", "'").replace("<b>", "").replace("</b>", "");
        s = s.replace("‘", "‘").replace("’", "’").replace("“", "“").replace("”", "”");
        s = s.replace("&apos;", "'").replace("&quot;", "\"").replace("&#8211;","–");
        s = s.replace("&lt;b&gt;", "").replace("&lt;/b&gt;", "");
        return s;
    }
    /**
     * Second stage of every run: downloads the text of the passage held in mBook, mChapter and
     * mVerse from the provider chosen by mProvider, then saves the results and finishes the
     * service in onPostExecute.
     */
    private class GetVerse extends AsyncTask<String, Integer, Integer> {
		
		/**
		 * Builds the request for the chosen provider. For mBook "1 John", chapter 3 and verse 16,
		 * the shared query is "?passage=1+John%203:16"; NET gets it with "&type=xml", the BLB
		 * versions use a short book code from getBLBbook, and any version not matched by the two
		 * tests falls through to the last provider.
		 */
		private String getServerForVerseText() {
			String query = "?passage=" + mBook.replace(" ", "+") + "%20" + mChapter + ":" + mVerse;
			String url = "";
			if (mProvider == BibleVersions.NET.ordinal()) {
				url = "http://labs.bible.org/api/" + query + "&type=xml";
			} else if (isBibleGatewayVersion()) {
				try {
					url = "http://mobile.biblegateway.com/passage/?search=" + URLEncoder.encode(mBook, "UTF-8") + "+" + mChapter + ":" + mVerse 
						+ "&version=" + Utils.getBibleVersion(mProvider);
				} catch (UnsupportedEncodingException e) {}
			} else if (isBLBversion()) {
				url = "http://m.blb.org/verse.cfm?b=" + getBLBbook(mBook) + "&c=" + mChapter + "&v=" + mVerse
						+ "&t=" + Utils.getBibleVersion(mProvider);
			} else {
				url = "http://api.preachingcentral.com/bible.php" + query + "&version=" + Utils.getBibleVersion(mProvider);
			}
			return url;
		}
		/**
		 * Versions whose text is read from the BibleGateway mobile page; the branch order in
		 * getServerForVerseText and doInBackground depends on this and isBLBversion not
		 * overlapping.
		 */
		private boolean isBibleGatewayVersion() {
			return (mProvider == BibleVersions.NAS.ordinal() 
					|| mProvider == BibleVersions.HCS.ordinal()
					|| mProvider == BibleVersions.MSG.ordinal()
					|| mProvider == BibleVersions.ERV.ordinal()
					|| mProvider == BibleVersions.NLT.ordinal()
					|| mProvider == BibleVersions.HNT.ordinal()
					|| mProvider == BibleVersions.RVR.ordinal()
					|| mProvider == BibleVersions.CAS.ordinal()
					|| mProvider == BibleVersions.T21.ordinal()
					|| mProvider == BibleVersions.NVI.ordinal()
					|| mProvider == BibleVersions.VNI.ordinal()
					);
		}
		
		private boolean isBLBversion() {
			return (mProvider == BibleVersions.NIV.ordinal()
					|| mProvider == BibleVersions.ESV.ordinal()
					);
		}
		/**
		 * Maps an English book name to the short code used in BLB URLs; both "Psalms" and "Psalm",
		 * and both Song titles, share a code, and any unmatched name returns "".
		 */
		private String getBLBbook(String book) {
			String shortBook = "";
			if (book.equals("Genesis")) {
				shortBook = "Gen";
			} else if (book.equals("Exodus")) {
				shortBook = "Exd";
			} else if (book.equals("Leviticus")) {
				shortBook = "Lev";
			} else if (book.equals("Numbers")) {
				shortBook = "Num";
			} else if (book.equals("Deuteronomy")) {
				shortBook = "Deu";
			} else if (book.equals("Joshua")) {
				shortBook = "Jos";
			} else if (book.equals("Judges")) {
				shortBook = "Jdg";
			} else if (book.equals("Ruth")) {
				shortBook = "Rth";
			} else if (book.equals("1 Samuel")) {
				shortBook = "1Sa";
			} else if (book.equals("2 Samuel")) {
				shortBook = "2Sa";
			} else if (book.equals("1 Kings")) {
				shortBook = "1Ki";
			} else if (book.equals("2 Kings")) {
				shortBook = "2Ki";
			} else if (book.equals("1 Chronicles")) {
				shortBook = "1Ch";
			} else if (book.equals("2 Chronicles")) {
				shortBook = "2Ch";
			} else if (book.equals("Ezra")) {
				shortBook = "Ezr";
			} else if (book.equals("Nehemiah")) {
				shortBook = "Neh";
			} else if (book.equals("Esther")) {
				shortBook = "Est";
			} else if (book.equals("Job")) {
				shortBook = "Job";
			} else if (book.equals("Psalms") || book.equals("Psalm")) {
				shortBook = "Psa";
			} else if (book.equals("Proverbs")) {
				shortBook = "Pro";
			} else if (book.equals("Ecclesiastes")) {
				shortBook = "Ecc";
			} else if (book.equals("Song of Solomon")) {
				shortBook = "Sgs";
			} else if (book.equals("Song of Songs")) {
				shortBook = "Sgs";
			} else if (book.equals("Isaiah")) {
				shortBook = "Isa";
			} else if (book.equals("Jeremiah")) {
				shortBook = "Jer";
			} else if (book.equals("Lamentations")) {
				shortBook = "Lam";
			} else if (book.equals("Ezekiel")) {
				shortBook = "Eze";
			} else if (book.equals("Daniel")) {
				shortBook = "Dan";
			} else if (book.equals("Hosea")) {
				shortBook = "Hsa";
			} else if (book.equals("Joel")) {
				shortBook = "Joe";
			} else if (book.equals("Amos")) {
				shortBook = "Amo";
			} else if (book.equals("Obadiah")) {
				shortBook = "Oba";
			} else if (book.equals("Jonah")) {
				shortBook = "Jon";
			} else if (book.equals("Micah")) {
				shortBook = "Mic";
			} else if (book.equals("Nahum")) {
				shortBook = "Nah";
			} else if (book.equals("Habakkuk")) {
				shortBook = "Hab";
			} else if (book.equals("Zephaniah")) {
				shortBook = "Zep";
			} else if (book.equals("Haggai")) {
				shortBook = "Hag";
			} else if (book.equals("Zechariah")) {
				shortBook = "Zec";
			} else if (book.equals("Malachi")) {
				shortBook = "Mal";
			} else if (book.equals("Matthew")) {
				shortBook = "Mat";
			} else if (book.equals("Mark")) {
				shortBook = "Mar";
			} else if (book.equals("Luke")) {
				shortBook = "Luk";
			} else if (book.equals("John")) {
				shortBook = "Jhn";
			} else if (book.equals("Acts")) {
				shortBook = "Act";
			} else if (book.equals("Romans")) {
				shortBook = "Rom";
			} else if (book.equals("1 Corinthians")) {
				shortBook = "1Cr";
			} else if (book.equals("2 Corinthians")) {
				shortBook = "2Cr";
			} else if (book.equals("Galatians")) {
				shortBook = "Gal";
			} else if (book.equals("Ephesians")) {
				shortBook = "Eph";
			} else if (book.equals("Philippians")) {
				shortBook = "Phl";
			} else if (book.equals("Colossians")) {
				shortBook = "Col";
			} else if (book.equals("1 Thessalonians")) {
				shortBook = "1Th";
			} else if (book.equals("2 Thessalonians")) {
				shortBook = "2Th";
			} else if (book.equals("1 Timothy")) {
				shortBook = "1Ti";
			} else if (book.equals("2 Timothy")) {
				shortBook = "2Ti";
			} else if (book.equals("Titus")) {
				shortBook = "Tts";
			} else if (book.equals("Philemon")) {
				shortBook = "Phm";
			} else if (book.equals("Hebrews")) {
				shortBook = "Hbr";
			} else if (book.equals("James")) {
				shortBook = "Jam";
			} else if (book.equals("1 Peter")) {
				shortBook = "1Pe";
			} else if (book.equals("2 Peter")) {
				shortBook = "2Pe";
			} else if (book.equals("1 John")) {
				shortBook = "1Jo";
			} else if (book.equals("2 John")) {
				shortBook = "2Jo";
			} else if (book.equals("3 John")) {
				shortBook = "3Jo";
			} else if (book.equals("Jude")) {
				shortBook = "Jud";
			} else if (book.equals("Revelation")) {
				shortBook = "Rev";
			}
			
			return shortBook;
		}
		
		/**
		 * Returns OK once a 200 response is read and a parsing branch finishes without throwing;
		 * any exception, including a missing tag in the NET or default branch, is swallowed and
		 * leaves UNKNOWN.
		 */
		@Override
		protected Integer doInBackground(String... text) {
			Integer result = NETWORK_STATUS_UNKNOWN;
	        HttpURLConnection urlConnection = null;
	        BufferedReader reader = null;
	        
	        try {
	            URL url = new URL(getServerForVerseText());
	            // Create the request to get the XML, and open the InputStream
	            urlConnection = (HttpURLConnection) url.openConnection();
	            // The 15-second limit covers reads only; no connect timeout is set.
	            urlConnection.setReadTimeout(1000 * 15);
	        	urlConnection.setRequestMethod("GET");
	            
	        	int responseCode = urlConnection.getResponseCode();
	        	if (responseCode == HttpURLConnection.HTTP_OK) {
		            InputStream in = urlConnection.getInputStream();
		            InputStreamReader inputStream = new InputStreamReader(in);
		            reader = new BufferedReader(inputStream, 8192);
		            StringBuffer response = new StringBuffer();
		            String line = null;
    		        // Lines are joined without separators, so the split patterns below can match
    		        // markup that spanned line breaks.
    		        while ((line = reader.readLine()) != null) {
    		            response.append(line);
    		        }
    		        String xmlString = response.toString();
    		        
    	    		// Takes the og:description meta content up to the closing quote and "/>" and
    	    		// decodes entities with Html.fromHtml; if the tag is absent or parsing throws,
    	    		// mQuote stays "" but the result is still OK.
    	    		if (isBibleGatewayVersion()) {
    		        	mQuote = "";
    		        	try {
    		        		if (xmlString.contains("<meta property=\"og:description\" content=\"")) {
	    		        		String s = xmlString.split("<meta property=\"og:description\" content=\"")[1].split("\"\\/>")[0];
	    		        		String formatted = Html.fromHtml(s).toString().trim();
	    		        		mQuote = formatted;
    		        		}
    		        	} catch(Exception e) {
    		        		// do nothing
    		        	}
    	    		}
		        	else if (isBLBversion()) {
    		        	mQuote = "";
    		        	try {
    		        		String[] splitString;
    		        		// Prefers the paragraph with the colored style and otherwise takes the
    		        		// first plain paragraph; the text up to "</p>" has footnote markers
    		        		// [fn1] to [fn5] removed before decoding.
    		        		if (xmlString.contains("<p style=\"color:#c02\">")) {
    		        			splitString = xmlString.split("<p style=\"color:#c02\">");
    		        		} else {
    		        			splitString = xmlString.split("<p>");
    		        		}
    		        		String s = splitString[1].split("<\\/p>")[0];
    		        		s = s.replace("[fn1]", "");
    		        		s = s.replace("[fn2]", "");
    		        		s = s.replace("[fn3]", "");
    		        		s = s.replace("[fn4]", "");
    		        		s = s.replace("[fn5]", "");
    		        		String formatted = Html.fromHtml(s).toString().trim();
    		        		mQuote = formatted;
    		        	} catch(Exception e) {
    		        		// do nothing
    		        	}
    	    		}
		            else if (mProvider == BibleVersions.NET.ordinal()) {
    	    			// Both XML providers return the verse inside <text>; if no such tag
    	    			// exists, parts[1] throws and the outer catch leaves the result UNKNOWN.
    	    			String[] parts = xmlString.split("<text>");
    	    			mQuote = parts[1].split("</text>")[0];
    	    			mQuote = replaceEncodedChars(mQuote);
    	    		} else {
    	    			String[] parts = xmlString.split("<text>");
        				mQuote = parts[1].split("</text>")[0];
        				mQuote = replaceEncodedChars(mQuote);
    	    		}
    		        // The name lookup needs "Psalms" while mBook is kept singular, so "Psalms"
    		        // becomes "Psalm" for display and storage and bookForDb is set back to
    		        // "Psalms".
    		        String bookForDb = mBook;
    		        if (mBook.equals("Psalms")) {
    		        	mBook = "Psalm";
    		        }
    		        if (mBook.equals("Psalm")) {
    		        	bookForDb = "Psalms";
    		        }
    		        // mAuthor is the book name for the chosen version from BibleBookNames plus
    		        // chapter and verse; mProvider must be a valid ordinal or values()[mProvider]
    		        // throws and the result stays UNKNOWN.
    		        mAuthor = BibleBookNames.getBookName(mContext, bookForDb, BibleVersions.values()[mProvider].name(), 
    		        		false) + " " + mChapter + ":" + mVerse;
    		        
    		        result = NETWORK_STATUS_OK;
	        	}
		    } catch (MalformedURLException e) { // do nothing
		    } catch (SocketTimeoutException st) { // do nothing 
		    }catch (IOException e) { // do nothing
		    } catch (Exception e) { // do nothing
		    } finally {
		          // Closing the reader also closes the stream beneath it; disconnect then releases
		          // the connection whether or not the request succeeded.
		          if (reader != null) {
		              try {
		            	  reader.close();
		              } catch (final IOException e) { // do nothing
		              }
		          }
		          if (urlConnection != null) {
		        	  urlConnection.disconnect();
		          }
		      }
	        
	        return result;
		}

		/**
		 * Runs on the main thread after the text download. It always clears mRunning, broadcasts
		 * the status, reschedules the alarm and stops the service; only an OK result writes
		 * preferences and shows notifications.
		 */
		@Override
        protected void onPostExecute(Integer result) {
			mRunning = false;
			Context context = getApplicationContext();
			SharedPreferences settings = getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
			Intent i = new Intent();
			i.setAction("llc.auroraappdesign.ybv.intent.action.INTENT_UPDATE_COMPLETED");
        	// Each value is written only when present, so fields that this run did not fetch keep
        	// their saved values.
        	if (result == NETWORK_STATUS_OK) {
        		i.putExtra(INTENT_STATUS, STATUS_OK);
        		if (mLastDate != null) {
            		settings.edit().putString(PREFS_LAST_DATE, mLastDate).commit();
            	}
        		if (mDate != null) {
            		settings.edit().putString(PREFS_DATE, mDate).commit();
            	}
        		settings.edit().putString(PREFS_VERSION_LAST_CHECKED, Utils.getTodaysDate()).commit();
        		if (mVersion != null) {
            		settings.edit().putString(PREFS_VERSION, mVersion).commit();
            	}
        		if (mVersionMessage != null) {
        			settings.edit().putString(PREFS_VERSION_MESSAGE, mVersionMessage).commit();
            	}
        		if (mMessage != null) {
        			settings.edit().putString(PREFS_MESSAGE, mMessage).commit();
            	}
        		if (mMessageId != null) {
        			settings.edit().putString(PREFS_MESSAGE_ID, mMessageId).commit();
            	}
        		if (mMessageButtonText != null) {
        			settings.edit().putString(PREFS_MESSAGE_BUTTON_TEXT, mMessageButtonText).commit();
            	}
        		if (mMessageUrl != null) {
        			settings.edit().putString(PREFS_MESSAGE_URL, mMessageUrl).commit();
            	}
        		// An empty quote, for example when the page markup did not match, skips every
        		// verse field so the last good verse stays on display.
        		if (mQuote != null && !mQuote.equals("")) {
		    		if (mBook != null) {
		        		settings.edit().putString(PREFS_BOOK, mBook).commit();
		        	}
		        	if (mChapter != null) {
		        		settings.edit().putString(PREFS_CHAPTER, mChapter).commit();
		        	}
		        	if (mVerse != null) {
		        		settings.edit().putString(PREFS_VERSE, mVerse).commit();
		        	}
		    		if (mQuote != null) {
		        		settings.edit().putString(PREFS_QUOTE, mQuote).commit();
		        	}
		        	if (mAuthor != null) {
		        		settings.edit().putString(PREFS_AUTHOR, mAuthor).commit();
		        	}
		    		// these values could be null or empty
		    		if (mDevotion1 != null && !mDevotion1.equals("")) {
		        		settings.edit().putString(PREFS_DEVOTIONAL_LINK_1, mDevotion1).commit();
		        	} else {
		        		settings.edit().putString(PREFS_DEVOTIONAL_LINK_1, null).commit();
		        	}
		    		if (mDevotion2 != null && !mDevotion2.equals("")) {
		        		settings.edit().putString(PREFS_DEVOTIONAL_LINK_2, mDevotion2).commit();
		        	} else {
		        		settings.edit().putString(PREFS_DEVOTIONAL_LINK_2, null).commit();
		        	}
		    		if (mVideo != null && !mVideo.equals("")) {
		        		settings.edit().putString(PREFS_VIDEO_LINK, mVideo).commit();
		        	} else {
		        		settings.edit().putString(PREFS_VIDEO_LINK, null).commit();
		        	}
		    		// A today's-word run copies the verse into the PREFS_TODAYS_* keys and stamps
		    		// PREFS_MOST_RECENT_DATE with today, keeping it apart from verses fetched by
		    		// later random or search runs.
		    		if (mGetTodaysWord) {
		    			settings.edit().putString(PREFS_MOST_RECENT_DATE, Utils.getTodaysDate()).commit();
		    			settings.edit().putString(PREFS_TODAYS_BOOK, mBook).commit();
		    			settings.edit().putString(PREFS_TODAYS_CHAPTER, mChapter).commit();
		    			settings.edit().putString(PREFS_TODAYS_VERSE, mVerse).commit();
		    			settings.edit().putString(PREFS_TODAYS_QUOTE, mQuote).commit();
		    			settings.edit().putString(PREFS_TODAYS_AUTHOR, mAuthor).commit();
		    			if (mDevotion1 != null && !mDevotion1.equals("")) {
			        		settings.edit().putString(PREFS_TODAYS_DEVOTIONAL_LINK_1, mDevotion1).commit();
			        	} else {
			        		settings.edit().putString(PREFS_TODAYS_DEVOTIONAL_LINK_1, null).commit();
			        	}
			    		if (mDevotion2 != null && !mDevotion2.equals("")) {
			        		settings.edit().putString(PREFS_TODAYS_DEVOTIONAL_LINK_2, mDevotion2).commit();
			        	} else {
			        		settings.edit().putString(PREFS_TODAYS_DEVOTIONAL_LINK_2, null).commit();
			        	}
			    		if (mVideo != null && !mVideo.equals("")) {
			        		settings.edit().putString(PREFS_TODAYS_VIDEO_LINK, mVideo).commit();
			        	} else {
			        		settings.edit().putString(PREFS_TODAYS_VIDEO_LINK, null).commit();
			        	}
		    		}
        		}
        		
        		// The banner array is stored as JSON text, and each entry's IMAGE URL is passed to
        		// BitmapFromUrl; an entry that fails to parse or lacks IMAGE is skipped and the
        		// loop goes on.
        		if (mBanners != null) {
        			settings.edit().putString(PREFS_BANNERS, mBanners.toString()).commit();
        			if (mBanners != null && mBanners.length() > 0) {
        				for (int index = 0; index < mBanners.length(); index++) {
        					try {
								JSONObject banner = new JSONObject(mBanners.getString(index));
								if (banner != null && !banner.equals("")) {
		        					String imageUrl = banner.getString("IMAGE");
		        					if (imageUrl != null && !imageUrl.equals("")) {
		        						BitmapFromUrl.getBitmapFromUrl(mContext, imageUrl);
		        					}
		        				}
							} catch (JSONException e) {}
        				}
        			}
        		}
        		if (mOffers != null) {
        			settings.edit().putString(PREFS_OFFERS, mOffers.toString()).commit();
        		}
        		// ENABLED is saved before LIMIT is read, so a missing LIMIT leaves ENABLED saved
        		// and stops at the JSONException.
        		if (mRandom != null) {
        			try {
						boolean isEnabled = mRandom.getBoolean("ENABLED");
						settings.edit().putBoolean("PREFS_RANDOM_ENABLED", isEnabled).commit();
						int limit = mRandom.getInt("LIMIT");
						settings.edit().putInt("PREFS_RANDOM_LIMIT", limit).commit();
					} catch (JSONException e) {}
        		}
        		// The reload flag, id list and keyword list are saved in that order; a missing key
        		// stops the block at that point and keeps what was already saved.
        		if (mMainAd != null) {
        			try {
        				boolean reloadEnabled = mMainAd.getBoolean("reload");
    					settings.edit().putBoolean("PREFS_MAIN_AD_RELOAD_ENABLED", reloadEnabled).commit();
    					
    					JSONArray ids = mMainAd.getJSONArray("ids");
        				settings.edit().putString("PREFS_MAIN_AD_IDS", ids.toString()).commit();
        				
        				JSONArray keywords = mMainAd.getJSONArray("keys");
        				settings.edit().putString("PREFS_MAIN_AD_KEYWORDS", keywords.toString()).commit();
        				
					} catch (JSONException e) {}
        		}
        		// The comparison is numeric, so mDate must parse as an int; with nothing saved the
        		// default "0" lets any parsed date win.
        		if (mTopic.equals("-1")) {
	    			int date = Integer.parseInt(mDate);
	        		int mostRecent = Integer.parseInt(settings.getString(PREFS_MOST_RECENT_DATE, "0"));
	        		if (date > mostRecent) {
	        			settings.edit().putString(PREFS_MOST_RECENT_DATE, mDate).commit();
	        		}
        		}
	    		// update this to now
            	settings.edit().putLong(PREFS_INTERVAL_LAST_CALL, System.currentTimeMillis()).commit();
            	// The daily notification appears only while PREFS_APP_IN_FOREGROUND is false and
            	// the user setting, which defaults to true, is on; the ongoing notification
            	// depends only on its own setting.
            	boolean isAppForground = settings.getBoolean("PREFS_APP_IN_FOREGROUND", false);
            	SharedPreferences userSettings = PreferenceManager.getDefaultSharedPreferences(UpdateService.this);
    			boolean showDailyNotification = userSettings.getBoolean("daily_notification", true);
            	if (!isAppForground && showDailyNotification) {
            		Notifications.showNotification(UpdateService.this);
                }
            	boolean showOngoingNotification = userSettings.getBoolean("ongoing_notification", true);
            	if (showOngoingNotification) {
            		Notifications.showOngoingNotification(context);
            	}
        	} else {
        		i.putExtra(INTENT_STATUS, STATUS_FAILED);
        	}
        	// Sent on both OK and failure so receivers can stop waiting; the alarm is set and the
        	// service stopped in either case as well.
        	sendBroadcast(i);
        	setAlarm(context, settings);
			stopSelf();
        }
	}
	
	/**
	 * First stage for non-search topics: fetches the day's passage reference and, in the JSON
	 * case, the server's metadata into the instance fields, then always starts GetVerse.
	 */
	private class GetVerseOfTheDayFromServerThread extends AsyncTask<String, Integer, Integer> {
		
		/**
		 * The query parameters start with '&', so the string resource is expected to hold a URL
		 * that already has a query; the language is the upper-cased locale language code, for
		 * example "en" becomes "EN".
		 */
		private String getServer() {
			String server = getResources().getString(R.string.server_verse_path);
			
			server += "&pkg=" + Utils.getPackageName(mContext);
			
			server += "&ver=" + Utils.getAppVersion(mContext);
			
			server += "&lang=" + mContext.getResources().getConfiguration().locale.getLanguage().toUpperCase();
			
			// Either an explicit random request or the flag set by a repeating alarm asks the
			// server for a random verse instead of today's.
			if (mRandomVerse || mForced) {
				server += "&date=random";
			}
			
			return server;
		}
		
		@Override
		protected Integer doInBackground(String... text) {
			// Set before the request so onPostExecute in GetVerse has today's date even when the
			// request fails.
			mDate = Utils.getTodaysDate();
			Integer result = NETWORK_STATUS_UNKNOWN;
	        HttpURLConnection urlConnection = null;
	        BufferedReader reader = null;
	        
	        try {
	            URL url = new URL(getServer());
	            
	            // Create the request and open the InputStream
	            urlConnection = (HttpURLConnection) url.openConnection();
	            urlConnection.setReadTimeout(1000 * 15);
	        	urlConnection.setRequestMethod("GET");
	        	
	        	int responseCode = urlConnection.getResponseCode();
	        	if (responseCode == HttpURLConnection.HTTP_OK) {
		            InputStream in = urlConnection.getInputStream();
		            InputStreamReader inputStream = new InputStreamReader(in);
		            
		            reader = new BufferedReader(inputStream, 8192);
		            
		            StringBuffer response = new StringBuffer();
		            String line = null;
		      
			        while ((line = reader.readLine()) != null) {
			            response.append(line);
			        }
			        
		    		String inString = response.toString();
		    		
		    		// Feed-style topics take the second <link>, because split index 1 holds the
		    		// channel's own link; the passage after "passage=" is URL-decoded by hand, for
		    		// example "Revelation+1%3A1-20" becomes "Revelation 1:1-20", giving book
		    		// "Revelation", chapter "1" and, through getLastVerse, verse "20".
		    		if (mTopic.equals(VOTD_CROSSWAY)) {
		    			String[] urlArr = inString.split("<link>");
		    			if (urlArr.length > 2) {
		    				String link = urlArr[2];
		    				String[] parts = link.split("passage=");
		    				if (parts.length > 1) {
		    					String passage = parts[1].split("</link>")[0];
		    					String replaced = passage.replace("+", " ").replace("%3A", ":");
		    					// Revelation 1:1-20
		    					parts = replaced.split(" ");
		    					mBook = getBook(parts);
		    					// The last space-separated token holds "chapter:verses"; a token
		    					// without ':' makes index 1 throw, and the outer catch leaves the
		    					// result UNKNOWN.
		    					mChapter = parts[parts.length - 1].split(":")[0]; // 1
		    					mVerse = parts[parts.length - 1].split(":")[1]; // 1-20
		    					
		    					// handle ranges
		    					mVerse = getLastVerse(mVerse);
		    					mAuthor = mBook + " " + mChapter + ":" + mVerse;
		    				}
		    			}
		    		} else if (mTopic.equals(VOTD_BIBLE_STUDY_TOOLS)) {
		    			// Reads the first <h3> heading, drops a trailing " (NIV)" of six
		    			// characters and anything after ", " before splitting it into book and
		    			// reference.
		    			String[] urlArr = inString.split("<h3>");
		    			if (urlArr.length > 1) {
		    				String link = urlArr[1];
		    				String[] parts = link.split("</h3>");
		    				if (parts.length > 0) {
		    					String title = parts[0];
		    					if (title.endsWith(" (NIV)")) {
		    						title = title.substring(0, title.length() - 6);
		    					}
		    					if (title.contains(", ")) {
		    						title = title.split(", ")[0];
		    					}
		    					// 1 Corinthians 13:1-13
		    					parts = title.split(" ");
		    					mBook = getBook(parts);
		    					mChapter = parts[parts.length - 1].split(":")[0]; // 1
		    					mVerse = parts[parts.length - 1].split(":")[1]; // 1-20
		    					
		    					// handle ranges
		    					mVerse = getLastVerse(mVerse);
		    					mAuthor = mBook + " " + mChapter + ":" + mVerse;
		    				}
		    			}
		    		} else if (mTopic.equals(VOTD_CHRIST_NOTES)) {
		    			// Reads the reference block before the first span, cuts anything after a
		    			// comma, and removes a trailing part-verse letter 'a' or 'b'. A range is
		    			// folded to its end before splitting, for example "1 Corinthians 13:1-13"
		    			// becomes "1 Corinthians 13:13".
		    			String[] urlArr = inString.split("<div id=\"dbv-reference\">");
		    			if (urlArr.length > 1) {
		    				String link = urlArr[1];
		    				String[] parts = link.split("<span class=");
		    				if (parts.length > 0) {
		    					String title = parts[0];
		    					if (title.contains(", ")) {
		    						title = title.split(", ")[0];
		    					}
		    					if (title.contains(",")) {
		    						title = title.split(",")[0];
		    					}
		    					if (title.endsWith("a") || title.endsWith("b")) {
		    						title = title.substring(0, title.length() - 1);
		    					}
		    					if (title.contains("-")) {
		    						title = title.split(":")[0] + ":" + title.split("-")[1];
		    					}
		    					
		    					// 1 Corinthians 13:1-13
		    					parts = title.split(" ");
		    					mBook = getBook(parts);
		    					mChapter = parts[parts.length - 1].split(":")[0]; // 1
		    					mVerse = parts[parts.length - 1].split(":")[1]; // 1-20
		    					
		    					// handle ranges
		    					mVerse = getLastVerse(mVerse);
		    					mAuthor = mBook + " " + mChapter + ":" + mVerse;
		    				}
		    			}
		    		} else if (mTopic.equals(VOTD_DAILY_BIBLE_VERSE)) {
		    			// Takes the og:title meta content up to the next meta tag and keeps the
		    			// part before ", ".
		    			String[] urlArr = inString.split("<meta name=\"og:title\" content=\"");
		    			if (urlArr.length > 1) {
		    				String link = urlArr[1];
		    				String[] parts = link.split("\"><meta name=");
		    				if (parts.length > 0) {
		    					String title = parts[0];
		    					if (title.contains(", ")) {
		    						title = title.split(", ")[0];
		    					}
		    					// 1 Corinthians 13:1-13
		    					parts = title.split(" ");
		    					mBook = getBook(parts);
		    					mChapter = parts[parts.length - 1].split(":")[0]; // 1
		    					mVerse = parts[parts.length - 1].split(":")[1]; // 1-20
		    					
		    					// handle ranges
		    					mVerse = getLastVerse(mVerse);
		    					mAuthor = mBook + " " + mChapter + ":" + mVerse;
		    				}
		    			}
		    		} else if (mTopic.equals(VOTD_GATEWAY)) {
		    			// In the Atom feed the first <title> belongs to the feed, so the second
		    			// one, the entry's title, holds the reference.
		    			String[] urlArr = inString.split("<title>");
		    			if (urlArr.length > 2) {
		    				String link = urlArr[2];
		    				String[] parts = link.split("</title>");
		    				if (parts.length > 0) {
		    					String title = parts[0];
		    					if (title.contains(", ")) {
		    						title = title.split(", ")[0];
		    					}
		    					// 1 Corinthians 13:1-13
		    					parts = title.split(" ");
		    					mBook = getBook(parts);
		    					mChapter = parts[parts.length - 1].split(":")[0]; // 1
		    					mVerse = parts[parts.length - 1].split(":")[1]; // 1-20
		    					
		    					// handle ranges
		    					mVerse = getLastVerse(mVerse);
		    					mAuthor = mBook + " " + mChapter + ":" + mVerse;
		    				}
		    			}
		    		} else if (mTopic.equals(VOTD_NETBIBLE)) {
		    			String[] urlArr = inString.split("<link>");
		    			if (urlArr.length > 2) {
		    				String link = urlArr[2];
		    				// split takes a regular expression, so '.' matches any character and
		    				// '?' makes the preceding '/' optional; the first character of the
		    				// joined book name is then dropped.
		    				String[] parts = link.split("http://net.bible.org/?");
		    				if (parts.length > 1) {
		    					String passage = parts[1].split("</link>")[0];
		    					String replaced = passage.replace("+", " ").replace("%3A", ":");
		    					// Revelation 1:1-20
		    					parts = replaced.split(" ");
		    					mBook = getBook(parts);
		    					mBook = mBook.substring(1, mBook.length());
		    					mChapter = parts[parts.length - 1].split(":")[0]; // 1
		    					mVerse = parts[parts.length - 1].split(":")[1]; // 1-20
		    					
		    					// handle ranges
		    					mVerse = getLastVerse(mVerse);
		    					mAuthor = mBook + " " + mChapter + ":" + mVerse;
		    				}
		    			}
		    		} else {
			        	// The server's own JSON format; getString and getJSONArray throw when a
			        	// key is missing, so one absent key fails the whole run even though the
			        	// fields read before it stay set.
			        	JSONObject obj = new JSONObject(inString);
			    		mLastDate = obj.getString("DATE");
			    		mBook = obj.getString("BOOK");
						mChapter = obj.getString("CHAPTER");
						mVerse = obj.getString("VERSE");
						mAuthor = mBook + " " + mChapter + ":" + mVerse;
						mDevotion1 = obj.getString("DEVO1");
						mDevotion2 = obj.getString("DEVO2");
						mVideo = obj.getString("VIDEO");
						mVersion = obj.getString("version");
						mVersionMessage = obj.getString("version_msg");
						mMessage = obj.getString("msg");
						mMessageId = obj.getString("msg_id");
						mMessageButtonText = obj.getString("msg_btn");
						mMessageUrl = obj.getString("msg_url");
						mBanners = obj.getJSONArray("Banner");
						mOffers = obj.getJSONArray("Offers");
						mRandom = obj.getJSONObject("Random");
						mMainAd = obj.getJSONObject("MainAd");
		    		}
			        
			        result = NETWORK_STATUS_OK;
	        	}
		        
	        } catch (JSONException e) { // do nothing
		    } catch (MalformedURLException e) { // do nothing
		    } catch (SocketTimeoutException st) { // do nothing 
		    } catch (IOException e) { // do nothing
		    } catch (Exception e) { // do nothing
		    } finally {
	          if (reader != null) {
	              try {
	            	  reader.close();
	              } catch (final IOException e) { // do nothing
	              }
	          }
	          if (urlConnection != null) {
	        	  urlConnection.disconnect();
	          }
		    }
		    return result;
		}
		/**
		 * Joins every token but the last, which holds the chapter and verse: ["1", "Corinthians",
		 * "13:1-13"] gives "1 Corinthians". A one-token array gives "", and "Psalm" becomes
		 * "Psalms".
		 */
		private String getBook(String[] parts) {
			int index = 0;
			String book = "";
			while (index < (parts.length - 1)) {
				book += parts[index] + " ";
				index++;
			}
			book = book.trim();
			if (book.equals("Psalm")) {
				book = "Psalms";
			}
			return book;
		}
		/**
		 * Keeps the end of a range, "1-20" gives "20", while a single verse such as "16" comes
		 * back unchanged.
		 */
		private String getLastVerse(String verse) {
			String[] parts = verse.split("-");
			if (parts.length > 1) {
				return parts[1];
			}
			return parts[0];
		}
		/**
		 * GetVerse is started whatever the result, so after a failed request it looks up whatever
		 * book, chapter and verse the fields still hold, such as those from the intent extras.
		 */
		@Override
		@SuppressLint("NewApi")
		protected void onPostExecute(Integer result) {
        	if (result == NETWORK_STATUS_OK) {
        	}
        	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
        		new GetVerse().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
			} else {
				new GetVerse().execute("");
			}
		}
	}
	
	public static String getSafeFilename(String link) {
		link = link.replace("http://", "");
		link = link.replace("/", "");
		link = link.replace("?", "");
		link = link.replace("#", "");
		link = link.replace(".", "");
		return link;
	}
	/**
	 * Formats in the device's default time zone as month/day and 24-hour time, and is used only
	 * for the two alarm records kept in preferences.
	 */
	private String getTimeFromMs(long ms) {
		SimpleDateFormat formatter = new SimpleDateFormat("MM/dd HH:mm");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(ms);
        return formatter.format(calendar.getTime());
	}
    /**
     * Hour of day from 0 to 23 in the default time zone; setAlarm subtracts it from 24 to count
     * the hours left until midnight.
     */
    private int getCurrentHour() {
    	GregorianCalendar date = new GregorianCalendar();
        int hour = date.get(GregorianCalendar.HOUR_OF_DAY);
        return hour;
    }
    private int getCurrentMinutes() {
    	GregorianCalendar date = new GregorianCalendar();
        int min = date.get(GregorianCalendar.MINUTE);
        return min;
    }
}
