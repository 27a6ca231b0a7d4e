/*
 * Hosts the app's preferences screen, built from R.xml.preferences, and attaches click and change
 * listeners that open other screens, schedule the refresh alarm, show or hide the ongoing
 * notification and import favorites from external storage. A change to the "providers" preference
 * sets mUpdateVerse, which onBackPressed turns into RESULT_OK for the calling activity. setAlarm
 * records the set and trigger times in the private "PREFS_FILE" preferences and schedules a
 * one-shot RTC broadcast to NetworkReceiver. restoreFaves reads a delimited favorites file and
 * marks matching book_index rows as favorites, then reports the count in a toast.
 */
package llc.auroraappdesign.ybv;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import llc.auroraappdesign.Constants;
import llc.auroraappdesign.data.DbHelper;
import llc.auroraappdesign.ui.UITools;
import llc.auroraappdesign.utils.AppOptions;
import llc.auroraappdesign.utils.Notifications;

public class AppSettings extends PreferenceActivity implements Constants, SharedPreferences.OnSharedPreferenceChangeListener {
	
	private static final String TAG = "AppSettings";
	
	/**
	 * Set only through setTranslationUpdated and read only in onBackPressed, so it lasts for this
	 * activity instance alone.
	 */
	private boolean mUpdateVerse = false;
	
	/**
	 * Holds this activity so the anonymous listeners below can pass a Context to AppOptions,
	 * DbHelper and UITools.
	 */
	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = this;
		
		// Registered before the XML is inflated and unregistered in onDestroy, so the listener's
		// lifetime matches the activity's.
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		
		addPreferencesFromResource(R.xml.preferences);
		
		// Each lookup is null-checked, so a key missing from the XML just skips its listener
		// instead of throwing.
		Preference thisPref = findPreference("bogus_pref");
		if (thisPref != null) {
			thisPref.setOnPreferenceClickListener(
					new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {
							AppOptions.moreApps(mContext);
							return true;
						}
						
					}
			);
		}
		
		thisPref = findPreference("pref_more_apps");
		if (thisPref != null) {
			thisPref.setOnPreferenceClickListener(
					new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {
							AppOptions.moreApps(mContext);
							return true;
						}
						
					}
			);
		}

		thisPref = findPreference("pref_rate_app");
		if (thisPref != null) {
			thisPref.setOnPreferenceClickListener(
					new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {
							AppOptions.rateApp(mContext);
							return true;
						}
						
					}
			);
		}
		
		thisPref = findPreference("pref_suggestions");
		if (thisPref != null) {
			thisPref.setOnPreferenceClickListener(
					new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {
							AppOptions.sendEmail(mContext, AppOptions.FEATURE_SUGGESTION);
							return true;
						}
						
					}
			);
		}

		thisPref = findPreference("pref_credits_info");
		if (thisPref != null) {
			thisPref.setOnPreferenceClickListener(
					new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {
							AppOptions.showCreditsDialog(mContext);
							return true;
						}
						
					}
			);
		}
		
		// Returning true marks the click as handled, so the preference's own click handling does
		// not run and the tap has no effect.
		thisPref = findPreference("pref_support");
		if (thisPref != null) {
			thisPref.setOnPreferenceClickListener(
					new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {
							return true;
						}
						
					}
			);
		}		

		thisPref = findPreference("pref_set_background");
		if (thisPref != null) {
			thisPref.setOnPreferenceClickListener(
					new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {
							setBackground();
							return true;
						}
						
					}
			);
		}
		
		thisPref = findPreference("pref_faves_restore");
		if (thisPref != null) {
			thisPref.setOnPreferenceClickListener(
					new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {
							restoreFaves();
							return true;
						}
						
					}
			);
		}

		Preference translationsPref = findPreference("providers");
		if (translationsPref != null) {
			// Returning true lets the new value be persisted; only the flag is set here, and the
			// refresh is signalled later through the activity result.
			translationsPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					setTranslationUpdated();
					return true;
				}
			});
		}	
		
		
		Preference translationIntervalPref = findPreference("translation_interval");
		if (translationIntervalPref != null) {
			// newValue is the list entry's string value, which setAlarm parses as an index; a
			// non-numeric value would throw NumberFormatException.
			translationIntervalPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					setAlarm((String) newValue);
					return true;
				}
			});
		}
		
		Preference ongoingPref = findPreference("ongoing_notification");
		if (ongoingPref != null) {
			ongoingPref.setOnPreferenceClickListener(
					new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {
							doOngoingPreference();
							// Returning false lets the remaining click handling run;
							// doOngoingPreference reads the stored value rather than the
							// preference object.
							return false;
						}
						
					}
			);
		}		
				
	}

	protected void setTranslationUpdated() {
		mUpdateVerse = true;
	}
	
	
	/**
	 * The result is set only when a translation changed; otherwise the default activity result is
	 * returned. Leaving by any path other than back skips this.
	 */
	@Override
	public void onBackPressed() {
		if (mUpdateVerse) {
			this.setResult(RESULT_OK);
		}
		finish();
	}
	
	
	@Override
	protected void onDestroy() {
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}
	
	private void setBackground() {
		final Intent myIntent = new Intent(this, SetBackgroundActivity.class);
		startActivity(myIntent);
	}

	private void doOngoingPreference() {
		final boolean showOngoing = 
			PreferenceManager.getDefaultSharedPreferences(this).getBoolean("ongoing_notification", false);
		
		if (showOngoing) {
			Notifications.showOngoingNotification(this);
		}
		else {
			Notifications.hideOngoingNotification(this);
		}		
		
	}
	
	
	/**
	 * Index 1, 2 and 3 give delays of 1, 6 and 12 hours; any other value, including 0, keeps the
	 * delay to the next midnight. PREFS_FORCE_RANDOM_VERSE is true for every index above 0.
	 */
	private void setAlarm(String index) {
		
		
		int intervalIndex = Integer.parseInt(index);
		
		final long lastTime = getCurrentHour();
		final long lastMinutes = getCurrentMinutes();
		
		// Default delay is (24 - hour) hours less the current minutes. Example: at 14:30 that is
		// 9 h 30 m, firing at midnight.
		long adjHour = (24 - lastTime);
		long adjMinutes = lastMinutes;
		
		if (intervalIndex == 1) {
			adjHour = 1;
			adjMinutes = 0;
		}
		else if (intervalIndex == 2) {
			adjHour = 6;
			adjMinutes = 0;
		}
		else if (intervalIndex == 3) {
			adjHour = 12;
			adjMinutes = 0;
		}
		
		// Example: index 2 gives (6 * 60 - 0) * 60000 = 21,600,000 ms after now.
		final long alarmTimeMs = System.currentTimeMillis() + ((adjHour * 60) - adjMinutes) * 60000;
		
		SharedPreferences prefs = getSharedPreferences("PREFS_FILE", MODE_PRIVATE);
		
		// Both values are stored as "MM/dd HH:mm" text, for display rather than for scheduling.
		prefs.edit().putString("PREFS_ALARM_SET", getTimeFromMs(System.currentTimeMillis())).commit();
		prefs.edit().putString("PREFS_ALARM_TRIGGER", getTimeFromMs(alarmTimeMs)).commit();
		
		if (intervalIndex > 0) {
			prefs.edit().putBoolean("PREFS_FORCE_RANDOM_VERSE", true).commit();
		}
		else {
			prefs.edit().putBoolean("PREFS_FORCE_RANDOM_VERSE", false).commit();
		}
		
		AlarmManager am=(AlarmManager)getSystemService(ALARM_SERVICE);
		Intent theIntent=new Intent(this, NetworkReceiver.class);
		// The same request code and intent give the same PendingIntent each time, so cancel
		// removes any earlier alarm before the new one is set.
		PendingIntent pi=PendingIntent.getBroadcast(this, 0, theIntent, 0);		
		
		am.cancel(pi);
		
		// RTC does not wake the device; the broadcast is delivered when the device is next awake
		// after the trigger time.
		am.set(AlarmManager.RTC, alarmTimeMs, pi);
		
		
	}
	
	/**
	 * Formats in the device's default time zone; for example a trigger at 00:00 on 5 March shows
	 * as "03/05 00:00".
	 */
	private String getTimeFromMs(long timeMs) {
		SimpleDateFormat formatterDateTime = new SimpleDateFormat("MM/dd HH:mm");
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeMs);
		
		return formatterDateTime.format(cal.getTime());				
	}

	private int getCurrentHour() {
		GregorianCalendar gCal = new GregorianCalendar();
		int hour24 = gCal.get(GregorianCalendar.HOUR_OF_DAY);
		
		return hour24;
	}
	
	private int getCurrentMinutes() {
		GregorianCalendar gCal = new GregorianCalendar();
		int minutes = gCal.get(GregorianCalendar.MINUTE);
		return minutes;
	}

	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	}			
		

	
	/**
	 * If external storage is not mounted, the file is missing, or any line fails, the exception is
	 * swallowed and the failure toast is shown instead of the count.
	 */
	protected void restoreFaves() {
		final Resources res = getResources();

		boolean success = false;
		int favesRestored = 0;
		String url = "";
		InputStream is = null;
		SQLiteDatabase database = null;
		
		try {
			File file = null;
			
			String extState = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(extState) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(extState)){			
				url = Environment.getExternalStorageDirectory() + File.separator + res.getString(R.string.faves_file);
			}
			
			// url stays empty when storage is not mounted, which skips all work and leaves success
			// false.
			if (!url.equals("")) {

				file  = new File(url);
				
				if (file != null) {
					is = new FileInputStream(file);
					if (is != null) {
						BufferedReader r = new BufferedReader(new InputStreamReader(is), 8192);
						if (r != null) {
							DbHelper helper = new DbHelper(mContext);
							database = helper.getWritableDatabase();

							String line;
							// One ContentValues object is reused and cleared after each line, so
							// fields from one line never carry into the next.
							ContentValues newVerseValues = new ContentValues();
				            while ((line = r.readLine()) != null) {
				            	
				            	// each line: text, author, book, chapter, verse, devotional link 1, devotional link 2, video link
				            	String[] parts = line.split(":#!!#:");
				            			
				            	// A line with fewer than eight fields throws
				            	// ArrayIndexOutOfBoundsException here; the catch ends the import,
				            	// and rows updated earlier keep their changes.
				            	String quote = parts[0];
				            	
				            	String author = parts[1];
				            	String book = parts[2];
				            	String chapter = parts[3];
				            	String verse = parts[4];
		
				            	// The literal text "null" in a link field is stored as an empty
				            	// string.
				            	String devotional1 = parts[5].equals("null") ? "" : parts[5];
				            	String devotional2 = parts[6].equals("null") ? "" : parts[6];
				            	String videoLink = parts[7].equals("null") ? "" : parts[7];

				    			newVerseValues.put("KEY_AUTHOR", author);
				                newVerseValues.put("KEY_TEXT", quote);
				                newVerseValues.put("KEY_FAVORITE", "1");

					            newVerseValues.put("KEY_DEVOTIONAL_LINK_1", devotional1);
					            newVerseValues.put("KEY_DEVOTIONAL_LINK_2", devotional2);
					            newVerseValues.put("KEY_VIDEO_LINK", videoLink);
				            	
					            String where = "KEY_BOOK LIKE ? AND KEY_CHAPTER LIKE ? AND KEY_VERSE LIKE ?";
															
										// Only existing rows are updated; nothing is inserted.
										// LIKE with plain values works as a match on book, chapter
										// and verse.
										int numUpdated = database.update("book_index", 
														newVerseValues, 
														where, 
														new String[] { book, chapter, verse });						            
				                        // A line counts only if at least one row matched, so
				                        // unmatched verses lower the reported total.
				                        if (numUpdated > 0) {
				                        	favesRestored++;
				                        }                        
				                        
				                        newVerseValues.clear();
				            }							            
							
				            // Example: 3 restored gives "3 " + restore_favorites + " " +
				            // restored_favorites; exactly 1 uses the singular string.
				            String favoritesRestored = favesRestored + " ";
				            if (favesRestored == 1) {
				            	favoritesRestored += res.getString(R.string.restore_favorite);
				            }
				            else {
				            	favoritesRestored += res.getString(R.string.restore_favorites);
				            }
				            
				            favoritesRestored += " " + res.getString(R.string.restored_favorites);
				            
				        	UITools.showToast(mContext, true, favoritesRestored, false);							            
				            success = true;
						}
					}
				}
			}
		}
		
		catch (FileNotFoundException e) {
		}
		catch (IOException e) {
		}			
		catch (Exception e) {
		}
		finally {
			// Runs on both success and failure, closing the file stream and the database; close
			// errors are ignored so they cannot hide the result toast.
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) { }
			}
			if (database != null) {
				try {
					database.close();
				} catch (Exception e) { }
			}
		}    	

		if (!success) {
			UITools.showToast(mContext, true, res.getString(R.string.prefs_favorites_restore_fail), false);
		}
		
	}	
		
}
