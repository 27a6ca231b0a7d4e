package llc.auroraappdesign.ybv;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import java.util.GregorianCalendar;

import llc.auroraappdesign.Constants;
import llc.auroraappdesign.utils.Utils;

/**
 * Fires on its own alarms. It either reschedules itself or starts UpdateService to fetch a verse.
 */
public class NetworkReceiver extends BroadcastReceiver implements Constants {
	private static final String TAG = "NetworkReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences settings = context.getSharedPreferences("PREFS_FILE", Context.MODE_PRIVATE);
		// A missing date defaults to today, so with nothing stored no fetch happens unless forced.
		String mostRecentDate = settings.getString("PREFS_MOST_RECENT_DATE", Utils.getTodaysDate());
		boolean forceRandom = settings.getBoolean("PREFS_FORCE_RANDOM_VERSE", false);

		//-----------------------------------------------------------------
		// User has set the interval preference for showing a new verse
		String pref = PreferenceManager.getDefaultSharedPreferences(context).getString("translation_interval", "0");
		// An empty preference counts as 0. Non-numeric text throws in parseInt.
		if (pref.equals("")) pref = "0";
		int show = Integer.parseInt(pref);
		if (show > 0) forceRandom = true;
		//-----------------------------------------------------------------

		// If user doesn't want to force a particular time interval and the verse is already today's verse, reset the alarm for midnight
		if (!forceRandom && mostRecentDate.equals(Utils.getTodaysDate())) {
			setAlarm(context, settings);
		} else {// User wants to show a particular time interval or today's verse hasn't been downloaded yet
			if (Utils.isNetworkAvailable(context)) {
				if (forceRandom) {
					// Determine how far away the next alarm should be
					long hours = 24l - getCurrentHour();// Number of hours until midnight
					long minutes = getCurrentMinutes();
					// Intervals 1, 2 and 3 mean 1, 6 and 12 hours. Other values keep the
					// midnight-based delay.
					if (show == 1) {
						hours = 1;
						minutes = 0;
					} else if (show == 2) {
						hours = 6;
						minutes = 0;
					} else if (show == 3) {
						hours = 12;
						minutes = 0;
					}

					// User has chosen to show a particular time interval
					if (show > 0) {
						settings.edit().putBoolean("PREFS_FORCE_RANDOM_VERSE", true).commit();
					} else {// user doesn't want to show a time interval
						settings.edit().putBoolean("PREFS_FORCE_RANDOM_VERSE", false).commit();
					}

					// With no stored last call this is now, so nextCall lies ahead and only an
					// alarm is set. For interval 2: lastCall + 60000 × 360 = lastCall + 21,600,000
					// ms.
					long lastCall = settings.getLong("PREFS_INTERVAL_LAST_CALL", System.currentTimeMillis());
					long nextCall = lastCall + 60000L * (60L * hours - minutes);
					long currentTime = System.currentTimeMillis();

					// Set the next interval alarm if it should be set but not fire now
					if (currentTime < nextCall) {
						AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
						Intent i = new Intent(context, NetworkReceiver.class);
						// Same intent and request code 0 as setAlarm, so cancel() removes
						// whichever alarm was pending before.
						PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
						am.cancel(pi);
						am.set(AlarmManager.RTC, nextCall, pi);
						return;
					}
				}

				// Reached when a forced interval has elapsed, or when the stored date is not today
				// and a network is available.
				Intent getVerse = new Intent(context, UpdateService.class);
				getVerse.putExtra("EXTRAS_TOPIC", "-1");
				getVerse.putExtra("EXTRAS_GET_TODAYS_WORD", true);
				context.startService(getVerse);
			}
		}
	}

	private void setAlarm(Context context, SharedPreferences settings) {
		// Determine how far away the next alarm should be
		long hours = 24l - getCurrentHour();// Number of hours until midnight
		long minutes = getCurrentMinutes();
		// At 22:15, hours = 2 and minutes = 15, giving 60000 × (120 - 15) = 6,300,000 ms from now,
		// at midnight.
		long startTime = SystemClock.elapsedRealtime() + 60000L * (60L * hours - minutes);

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(context, NetworkReceiver.class);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
		am.cancel(pi);
		// Elapsed-realtime timing is unaffected by wall-clock changes. It does not wake the
		// device.
		am.set(AlarmManager.ELAPSED_REALTIME, startTime, pi);
	}

	private int getCurrentHour() {
		GregorianCalendar gCal = new GregorianCalendar();
		int hour24 = gCal.get(GregorianCalendar.HOUR_OF_DAY);
		return hour24;
	}

	private int getCurrentMinutes() {
		GregorianCalendar gCal = new GregorianCalendar();
		int min = gCal.get(GregorianCalendar.MINUTE);
		return min;
	}
}
