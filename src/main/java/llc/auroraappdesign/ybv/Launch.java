/*
 * Launch is a startup activity that runs a fixed chain of steps and then hands off to
 * MainActivity. The chain is: EULA consent, an update prompt, a background count of favourite
 * rows, and a first-run translation choice. Each step starts the next from a dialog callback or
 * from AsyncTask.onPostExecute, so the order holds even though several steps wait on the user.
 * Flags kept in the "PREFS_FILE" preferences decide which dialogs appear, so returning users skip
 * straight through. The launch type and favourites count gathered along the way are passed to
 * MainActivity as extras before this activity finishes.
 */
package llc.auroraappdesign.ybv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import llc.auroraappdesign.Constants;
import llc.auroraappdesign.data.BibleVersions;
import llc.auroraappdesign.data.DbHelper;
import llc.auroraappdesign.ui.UITools;
import llc.auroraappdesign.utils.Utils;

public class Launch extends Activity implements Constants {
	private static final String TAG = "Launch";
	/**
	 * Key in "PREFS_FILE" set to true once the user accepts; it is read both before the dialog is
	 * shown and again when the dialog is dismissed.
	 */
	private static final String PREFS_EULA_ACCEPTED = "prefs_eula_accepted";
	private Context mContext;
	private ProgressDialog mProgressDialog;
	/**
	 * The device lists are filled in BuildDatabase.onPreExecute and only read in
	 * incrementProgress. mLaunchType comes from the starting intent and is forwarded unchanged to
	 * MainActivity.
	 */
	private String mNookDevices, mKindleDevices, mLaunchType;
	/**
	 * Written on the background thread and read in launchApp after onPostExecute; it stays 0 if
	 * the query throws.
	 */
	private int mFavesCount;
	private static final String PREFS_TRANSLATION_SET = "PREFS_TRANSLATION_SET";
	public static final String mModel = android.os.Build.MODEL;
	private float mNewVersion, mThisVersion;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		Intent intent = getIntent();
		// A missing "EXTRAS_LAUNCH" extra means a plain start, recorded as "icon".
		if (intent.hasExtra("EXTRAS_LAUNCH")) {
			mLaunchType = intent.getStringExtra("EXTRAS_LAUNCH");
		} else {
			mLaunchType = "icon";
		}
		// Entry point of the startup chain; every later step is reached from here through
		// callbacks.
		checkEulaDialog();
	}

	private void checkEulaDialog() {
		SharedPreferences prefs = getSharedPreferences("PREFS_FILE", Activity.MODE_PRIVATE);
		boolean isEulaAccepted = prefs.getBoolean(PREFS_EULA_ACCEPTED, false);

		// The dialog is not cancelable, so only its two buttons can close it.
		if (isEulaAccepted == false) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(getResources().getDrawable(R.drawable.icon)).setTitle(getResources().getString(R.string.app_name)).setMessage(String.format(getResources().getString(R.string.eula), getResources().getString(R.string.app_name))).setCancelable(false).setPositiveButton(getResources().getString(R.string.button_accept), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// The flag is stored before cancel() so that onDismiss, which cancel()
					// triggers, reads true and does not finish the activity.
					setEulaAccepted();
					dialog.cancel();
				}
			}).setNegativeButton(getResources().getString(R.string.button_refuse), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					finish();
				}
			});
			AlertDialog alert = builder.create();
			// Any dismissal rechecks the stored flag, so every route out of the dialog without
			// acceptance ends the activity.
			alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					boolean isEulaAccepted = getSharedPreferences("PREFS_FILE", Activity.MODE_PRIVATE).getBoolean(PREFS_EULA_ACCEPTED, false);
					if (isEulaAccepted == false) {
						finish();
					}
				}
			});
			alert.show();
		} else {
			checkForUpdates();
		}
	}

	private void setEulaAccepted() {
		SharedPreferences settings = getSharedPreferences("PREFS_FILE", Context.MODE_PRIVATE);
		// commit() writes synchronously, so the flag is already stored when checkForUpdates runs
		// and when onDismiss reads it.
		settings.edit().putBoolean(PREFS_EULA_ACCEPTED, true).commit();
		checkForUpdates();
	}

	private void checkForUpdates() {
		SharedPreferences sharedPrefs = getSharedPreferences("PREFS_FILE", Context.MODE_PRIVATE);
		mThisVersion = Utils.getAppVersion(mContext);
		// The newest version is stored as a string, trimmed and parsed. With nothing stored, the
		// default "-1" parses to -1.0, the comparison below fails and checkDb runs. For example,
		// an installed 1.2 against a stored "1.3 " gives 1.3 and shows the prompt.
		mNewVersion = Float.parseFloat(sharedPrefs.getString("PREFS_VERSION", "-1").trim());

		// Both conditions must hold; when offline, the prompt is skipped and startup continues
		// normally.
		if ((mThisVersion < mNewVersion) && Utils.isNetworkAvailable(this)) {
			String message = sharedPrefs.getString("PREFS_VERSION_MESSAGE", "");

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

			alertDialogBuilder.setIcon(R.drawable.icon);
			alertDialogBuilder.setTitle(getResources().getString(R.string.app_name));
			alertDialogBuilder.setCancelable(false);
			alertDialogBuilder.setMessage(message);

			// This is the only button and the dialog is not cancelable, so the activity finishes
			// after opening the store link and never reaches checkDb.
			alertDialogBuilder.setPositiveButton("Update now", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					// The store link is the market_rate_apps prefix followed by this app's package
					// name.
					String appUrl = getResources().getString(R.string.market_rate_apps) + mContext.getPackageName();
					launchWebPage(appUrl);
					finish();
				}
			});

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		} else {
			checkDb();
		}
	}

	//-----------------------------------------------------------------
	// Default function to open a url in a web browser
	private void launchWebPage(String url) {
		// A null or empty URL only shows the "unavailable" toast, as does having no network or no
		// activity that can handle the link.
		if ((url == null) || (url.equals(""))) {// blank URL
			UITools.showToast(this, true, getResources().getString(R.string.web_page_unavailable));
		} else {//not a blank URL
			if (!Utils.isNetworkAvailable(this)) {// network isn't available so don't try to make a connection that will fail
				UITools.showToast(this, true, getResources().getString(R.string.web_page_unavailable));
			} else {// try to open web browser
				try {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(i);
				} catch (ActivityNotFoundException e) {// nothing on the device opens it
					UITools.showToast(this, true, getResources().getString(R.string.web_page_unavailable));
				} catch (Exception e) {}
			}
		}
	}

	@SuppressLint("NewApi")
	private void checkDb() {
		// From Honeycomb on, executeOnExecutor places the task on the thread pool; older releases
		// use plain execute().
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new BuildDatabase().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
		} else {
			new BuildDatabase().execute("");
		}
	}

	//-----------------------------------------------------------------
	public void incrementProgress(final int value, String title) {
		// The progress dialog is created lazily the first time progress is reported.
		if (mProgressDialog == null) {
			createProgressDialog();
		}
		if (mProgressDialog != null) {
			mProgressDialog.setProgress(value);
			// Progress bands: 100 or more closes the dialog; 75–99 shows message 4; 50–74 shows
			// message 3; 25–49 shows message 2; -1 changes only the title; 0–24 only moves the
			// bar.
			if (value >= 100) {
				mProgressDialog.cancel();
			} else if (value >= 75) {
				mProgressDialog.setTitle(title);
				mProgressDialog.setMessage(getResources().getString(R.string.progress_message_4));
			} else if (value >= 50) {
				// String.contains does a substring search of the model name within the device-list
				// strings. On a matching model, when message 3 mentions "widget", the 50–74 band
				// leaves the title and message unchanged.
				if ((mKindleDevices.contains(mModel) || mNookDevices.contains(mModel)) && (getResources().getString(R.string.progress_message_3).contains("widget"))) {} else {
					mProgressDialog.setTitle(title);
					mProgressDialog.setMessage(getResources().getString(R.string.progress_message_3));
				}
			} else if (value >= 25) {
				mProgressDialog.setTitle(title);
				mProgressDialog.setMessage(getResources().getString(R.string.progress_message_2));
			} else if (value == -1) {
				mProgressDialog.setTitle(title);
			}
		}
	}

	//-----------------------------------------------------------------
	private void createProgressDialog() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setTitle(getResources().getString(R.string.app_name));
		mProgressDialog.setMessage(getResources().getString(R.string.progress_message_1));
		mProgressDialog.setIcon(getResources().getDrawable(R.drawable.icon));
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setProgress(0);
		// show() is wrapped so that a BadTokenException, raised when the window is no longer
		// valid, or any other exception is swallowed instead of crashing.
		if (mProgressDialog != null) {
			try {
				mProgressDialog.show();
			} catch (WindowManager.BadTokenException e) {} catch (Exception e) {}
		}
	}

	//-----------------------------------------------------------------
	// Thread to build the database
	private class BuildDatabase extends AsyncTask<String, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the device lists are ready before
			// any progress update reads them.
			mKindleDevices = getResources().getString(R.string.amazon_devices);
			mNookDevices = getResources().getString(R.string.barnes_devices);
		}

		@Override
		protected Integer doInBackground(String... params) {
			// The query's orderBy argument is null, so the ordering is written inside the WHERE
			// string instead.
			final String[] SELECT_FAVORITES = {"_id", "_id", "KEY_FAVORITE"};
			final String WHERE_FAVORITES = "KEY_FAVORITE LIKE 1 ORDER BY _id ASC";
			SQLiteDatabase db = null;
			Cursor cursor;
			try {
				DbHelper dbHelper = new DbHelper(mContext);
				db = dbHelper.getWritableDatabase();
				cursor = db.query("book_index", SELECT_FAVORITES, WHERE_FAVORITES, null, null, null, null);
				// Only the row count is kept; the cursor is closed at once and the database is
				// closed in finally.
				mFavesCount = cursor.getCount();
				cursor.close();
			} catch (IllegalStateException e) {} catch (SQLiteException e) {} catch (Exception e) {} finally {
				if (db != null) {
					db.close();
				}
			}
			// The result is ignored; onPostExecute only continues the chain.
			return 0;
		}

		@Override
		protected void onPostExecute(Integer i) {
			// Runs back on the UI thread, so the translation dialog can be built here.
			getTranslationSetting();
		}
	}//end of BuildDatabase

	//-----------------------------------------------------------------
	private void getTranslationSetting() {
		SharedPreferences prefs = getSharedPreferences("PREFS_FILE", Activity.MODE_PRIVATE);
		boolean isSet = prefs.getBoolean(PREFS_TRANSLATION_SET, false);

		// The translation prompt appears only until a choice has been stored.
		if (isSet == false) {
			final CharSequence[] items = getResources().getTextArray(R.array.providers_list);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(getResources().getDrawable(R.drawable.icon));
			builder.setTitle(getResources().getString(R.string.translation_prompt));
			// The locale-based value is passed as the preselected position in providers_list.
			int defaultItem = getDefaultTranslation();

			// A tap stores the choice and launches immediately, because the dialog has no confirm
			// button.
			builder.setSingleChoiceItems(items, defaultItem, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					setTranslation(item);
					dialog.cancel();
					launchApp();
				}
			});
			AlertDialog alert = builder.create();
			alert.setCancelable(false);
			alert.show();
		} else {//the version has already been set, launch the app
			launchApp();
		}
	}

	//-----------------------------------------------------------------
	private int getDefaultTranslation() {
		// Falls back to the ordinal of NET when the language is not listed below.
		int translation = BibleVersions.NET.ordinal();// default is NET

		// Only the language code is compared. Tagalog and Filipino share a value, and so do the
		// three Norwegian codes.
		String language = mContext.getResources().getConfiguration().locale.getLanguage();// get the current language in use

		if (language.equals("es")) {// Spanish
			translation = 13;
		} else if (language.equals("zh")) {// Chinese
			translation = 9;
		} else if (language.equals("de")) {// German
			translation = 10;
		} else if (language.equals("fr")) {// French
			translation = 14;
		} else if (language.equals("it")) {// Italian
			translation = 18;
		} else if (language.equals("ko")) {// Korean
			translation = 20;
		} else if (language.equals("pt")) {// Portuguese
			translation = 42;
		} else if (language.equals("ru")) {// Russian
			translation = 22;
		} else if (language.equals("tl")) {// Tagalog
			translation = 23;
		} else if (language.equals("fil")) {// Filipino
			translation = 23;
		} else if (language.equals("ar")) {// Arabic
			translation = 29;
		} else if (language.equals("hr")) {// Croatian
			translation = 27;
		} else if (language.equals("el")) {// Greek
			translation = 28;
		} else if (language.equals("nb")) {// Norwegian
			translation = 30;
		} else if (language.equals("nn")) {// Norwegian
			translation = 30;
		} else if (language.equals("no")) {// Norwegian
			translation = 30;
		} else if (language.equals("ro")) {// Romanian
			translation = 31;
		} else if (language.equals("sv")) {// Swedish
			translation = 32;
		}
		return translation;
	}

	//-----------------------------------------------------------------
	// Sets the translation
	protected void setTranslation(int item) {
		int provider;
		// Maps a position in providers_list to a BibleVersions ordinal. For example, item 2 gives
		// KJV.ordinal(), and any position outside 0–42 gives NET.
		switch (item) {
			case 0:
				provider = BibleVersions.NET.ordinal();
			break;
			case 1:
				provider = BibleVersions.NIV.ordinal();
			break;
			case 2:
				provider = BibleVersions.KJV.ordinal();
			break;
			case 3:
				provider = BibleVersions.ESV.ordinal();
			break;
			case 4:
				provider = BibleVersions.ASV.ordinal();
			break;
			case 5:
				provider = BibleVersions.WEB.ordinal();
			break;
			case 6:
				provider = BibleVersions.AKJ.ordinal();
			break;
			case 7:
				provider = BibleVersions.YLT.ordinal();
			break;
			case 8:
				provider = BibleVersions.DOR.ordinal();
			break;
			case 9:
				provider = BibleVersions.CHI.ordinal();
			break;
			case 10:
				provider = BibleVersions.LUT.ordinal();
			break;
			case 11:
				provider = BibleVersions.SCH.ordinal();
			break;
			case 12:
				provider = BibleVersions.REI.ordinal();
			break;
			case 13:
				provider = BibleVersions.RVR.ordinal();
			break;
			case 14:
				provider = BibleVersions.DAR.ordinal();
			break;
			case 15:
				provider = BibleVersions.SEG.ordinal();
			break;
			case 16:
				provider = BibleVersions.MAR.ordinal();
			break;
			case 17:
				provider = BibleVersions.OST.ordinal();
			break;
			case 18:
				provider = BibleVersions.GEO.ordinal();
			break;
			case 19:
				provider = BibleVersions.RIV.ordinal();
			break;
			case 20:
				provider = BibleVersions.KOR.ordinal();
			break;
			case 21:
				provider = BibleVersions.ALM.ordinal();
			break;
			case 22:
				provider = BibleVersions.RUS.ordinal();
			break;
			case 23:
				provider = BibleVersions.TAG.ordinal();
			break;
			case 24:
				provider = BibleVersions.LNV.ordinal();
			break;
			case 25:
				provider = BibleVersions.VUL.ordinal();
			break;
			case 26:
				provider = BibleVersions.ESP.ordinal();
			break;
			case 27:
				provider = BibleVersions.HRV.ordinal();
			break;
			case 28:
				provider = BibleVersions.GRK.ordinal();
			break;
			case 29:
				provider = BibleVersions.ARA.ordinal();
			break;
			case 30:
				provider = BibleVersions.DNB.ordinal();
			break;
			case 31:
				provider = BibleVersions.COR.ordinal();
			break;
			case 32:
				provider = BibleVersions.SWE.ordinal();
			break;
			case 33:
				provider = BibleVersions.NAS.ordinal();
			break;
			case 34:
				provider = BibleVersions.HCS.ordinal();
			break;
			case 35:
				provider = BibleVersions.MSG.ordinal();
			break;
			case 36:
				provider = BibleVersions.ERV.ordinal();
			break;
			case 37:
				provider = BibleVersions.NLT.ordinal();
			break;
			case 38:
				provider = BibleVersions.HNT.ordinal();
			break;
			case 39:
				provider = BibleVersions.CAS.ordinal();
			break;
			case 40:
				provider = BibleVersions.T21.ordinal();
			break;
			case 41:
				provider = BibleVersions.NVI.ordinal();
			break;
			case 42:
				provider = BibleVersions.VNI.ordinal();
			break;
			default:
				provider = BibleVersions.NET.ordinal();// default is NET
			break;
		}
		SharedPreferences userSettings = PreferenceManager.getDefaultSharedPreferences(this);
		// The provider is saved as a string under "providers" in the default shared preferences,
		// not in "PREFS_FILE".
		userSettings.edit().putString("providers", String.valueOf(provider)).commit();

		SharedPreferences settings = getSharedPreferences("PREFS_FILE", Context.MODE_PRIVATE);
		// The flag is set only after the provider is saved, so later launches skip the prompt.
		settings.edit().putBoolean(PREFS_TRANSLATION_SET, true).commit();
	}

	//-----------------------------------------------------------------
	// Launches the app
	private void launchApp() {
		// Launch the app
		Intent intent = new Intent(this, MainActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses a MainActivity instance that is already on the stack
		// instead of creating another.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("EXTRAS_LAUNCH", mLaunchType);
		// The favourites count is sent as a string, as the launch type is.
		intent.putExtra("EXTRAS_FAVES_COUNT", String.valueOf(mFavesCount));
		startActivity(intent);

		// The context reference is cleared just before finishing, so nothing in this activity may
		// use mContext after this point.
		mContext = null;
		finish();
	}
}
