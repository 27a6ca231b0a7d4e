/*
 * These tests drive the app from outside through the Device and the server helpers this class
 * inherits. Each test opens the app with a translation and then closes it with Back. It then
 * checks the notifications, alarms and widgets through Robolectric's shadow objects. Fields such
 * as mDevice, mServer and mPrefs are shared in from the base class.
 */
package llc.auroraappdesign.ybv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** What runs while the app is closed: notifications, the update alarm and the widgets. */
@Config(shadows = WidgetHost.class)
public class BackgroundTest extends OnDevice {
	/**
	 * The shadows of these services show what the app posted or scheduled.
	 */
	private final NotificationManager mNotifications = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	private final AlarmManager mAlarms = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

	private String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Leaves the app with Back, as a person closing it would. */
	private void closeApp() {
		// Back is pressed until the activity stack is empty, at which point top returns null.
		while (mDevice.top() != null) {
			mDevice.back();
		}
	}

	/** The alarm the app set goes off. */
	private void fireAlarm() {
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(mAlarms).peekNextScheduledAlarm();
		// The next alarm must target NetworkReceiver before it fires, so the test fails on an
		// alarm meant for some other receiver.
		assertEquals(NetworkReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		shadowOf(mAlarms).fireAlarm(alarm);
		// Settling lets the receiver, and any service or task it starts, finish before the test
		// makes its checks.
		mDevice.settle();
	}

	/** A widget opens the app at each tap, though the licence is refused and nothing changes the widget in between. */
	private void tapTwiceBeforeTheLicence(String widgetText) {
		mDevice.tap(widgetText);
		mDevice.tap("Refuse");
		mDevice.tap(widgetText);
		// The second tap shows the widget still opens Launch after a refusal.
		assertTrue(mDevice.top() instanceof Launch);
		mDevice.tap("Refuse");
	}

	@Test
	public void theOngoingNotificationShowsTheVerseOpensTheAppAndComesBackAfterBoot() throws Exception {
		mDevice.openApp("NET Bible (NET)");
		// Id 1 holds the ongoing notification; id 0 holds the announcement that a verse was
		// fetched.
		Notification ongoing = shadowOf(mNotifications).getNotification(1);
		assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		// The contentView is applied to a throwaway FrameLayout so that its texts can be read.
		View view = ongoing.contentView.apply(mContext, new FrameLayout(mContext));
		assertEquals(mServer.text("John 1:1"), text(view, R.id.quote_text));
		assertEquals("John 1:1", text(view, R.id.author_text));
		closeApp();
		mDevice.notification("John 1:1");
		assertTrue(mDevice.top() instanceof MainActivity);
		assertEquals("ongoing", mDevice.top().getIntent().getStringExtra("EXTRAS_LAUNCH"));

		// Restart cancels every notification, so a notification at id 1 afterwards must have been
		// posted again at boot, because this preference is on.
		PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean("ongoing_notification", true).commit();
		mDevice.restart();
		assertNotNull(shadowOf(mNotifications).getNotification(1));
	}

	@Test
	public void aVerseFetchedWhileTheAppIsClosedIsAnnouncedUntilTheAppOpens() throws Exception {
		mDevice.openApp("NET Bible (NET)");
		closeApp();
		// A past date makes the next fetch count as a new day, so Psalm 1:1 is stored under the
		// author name "Psalms 1:1".
		mPrefs.edit().putString("PREFS_MOST_RECENT_DATE", "20000101").commit();
		mServer.settings.put("today", "Psalm 1:1");
		fireAlarm();
		Notification notification = shadowOf(mNotifications).getNotification(0);
		assertEquals(mContext.getString(R.string.notification_text), notification.tickerText);
		assertEquals("Psalms 1:1", mPrefs.getString("PREFS_AUTHOR", ""));

		mDevice.notification(mContext.getString(R.string.notification_text));
		// Tapping the announcement removes it.
		assertNull(shadowOf(mNotifications).getNotification(0));
		// Its tap is its own, not the ongoing notification's.
		assertEquals("icon", mDevice.top().getIntent().getStringExtra("EXTRAS_LAUNCH"));
	}

	@Test
	public void theAlarmWaitsForANewDayOrTheChosenInterval() {
		mDevice.openApp("NET Bible (NET)");
		closeApp();
		mServer.settings.put("today", "Psalm 1:1");
		fireAlarm();
		// The date was not reset, so no fetch happens: the verse stays John 1:1 and the next alarm
		// uses elapsed time.
		assertEquals(AlarmManager.ELAPSED_REALTIME, shadowOf(mAlarms).peekNextScheduledAlarm().getType());
		assertEquals("John 1:1", mPrefs.getString("PREFS_AUTHOR", ""));
		// It waits until midnight, give or take the minute it was set in.
		Calendar midnight = Calendar.getInstance();
		midnight.add(Calendar.DAY_OF_MONTH, 1);
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 0);
		long untilMidnight = midnight.getTimeInMillis() - System.currentTimeMillis();
		// Midnight is taken from the wall clock, while the trigger is measured from the elapsed
		// clock, so the two are allowed to differ by up to 90000 ms.
		assertEquals(untilMidnight, shadowOf(mAlarms).peekNextScheduledAlarm().getTriggerAtMs() - SystemClock.elapsedRealtime(), 90000);

		// With an interval of "1", a last call made just now is too recent, so the verse stays
		// John 1:1. The next alarm is set for the last call plus 3600000 ms; for a last call at
		// time T, the trigger is T + 3600000.
		PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("translation_interval", "1").commit();
		fireAlarm();
		assertEquals("John 1:1", mPrefs.getString("PREFS_AUTHOR", ""));
		long inAnHour = mPrefs.getLong("PREFS_INTERVAL_LAST_CALL", 0) + 3600 * 1000L;
		assertEquals(inAnHour, shadowOf(mAlarms).peekNextScheduledAlarm().getTriggerAtMs());

		// The last call is moved back two hours, past the one-hour interval, so this alarm fetches
		// a drawn verse and the next alarm runs on the wall clock.
		mPrefs.edit().putLong("PREFS_INTERVAL_LAST_CALL", System.currentTimeMillis() - 2 * 3600 * 1000L).commit();
		fireAlarm();
		assertNotNull(mServer.drawn);
		assertEquals(mServer.drawn.replace("Psalm ", "Psalms "), mPrefs.getString("PREFS_AUTHOR", ""));
		assertEquals(AlarmManager.RTC, shadowOf(mAlarms).peekNextScheduledAlarm().getType());
	}

	@Test
	public void theHomeScreenWidgetShowsTheVerseInTheChosenColoursAndOpensTheApp() throws Exception {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(mContext));
		int id = widgets.createWidget(AppWidget.class, R.layout.app_widget_layout);
		View widget = widgets.getViewFor(id);
		// Before the app has been opened, the widget shows the default author.
		assertEquals(mContext.getString(R.string.default_author), text(widget, R.id.author_text));
		tapTwiceBeforeTheLicence(mContext.getString(R.string.default_author));

		mDevice.openApp("NET Bible (NET)");
		widget = widgets.getViewFor(id);
		assertEquals(mServer.text("John 1:1"), text(widget, R.id.quote_text));
		assertTrue(widget.findViewById(R.id.widget_layout).getBackground() instanceof BitmapDrawable);

		// The written 40 x 40 picture and the preset colours must all appear on the widget after
		// the search.
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(mContext.getFileStreamPath("widget_image")));
		mPrefs.edit().putInt("PREFS_TEXT_COLOR", 0xFF3333CC).putInt("PREFS_BKGD_COLOR", 0xFFFFFF33).putString("PREFS_WIDGET_IMAGE_FILENAME", "cropped").commit();
		search(18, 1, 1);
		widget = widgets.getViewFor(id);
		assertEquals("Psalms 1:1", text(widget, R.id.author_text));
		assertEquals(0xFF3333CC, ((TextView) widget.findViewById(R.id.quote_text)).getCurrentTextColor());
		assertEquals(0xFFFFFF33, ((ColorDrawable) widget.findViewById(R.id.widget_layout).getBackground()).getColor());
		assertEquals(40, ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.image)).getDrawable()).getBitmap().getWidth());

		closeApp();
		// Once the app is closed, the widget's text opens MainActivity, and the launch is marked
		// as coming from "widget".
		mDevice.tap("Psalms 1:1");
		assertTrue(mDevice.top() instanceof MainActivity);
		assertEquals("widget", mDevice.top().getIntent().getStringExtra("EXTRAS_LAUNCH"));
	}

	@Test
	public void theLockScreenWidgetFollowsTheVerseAndItsOptions() {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(mContext));
		int id = widgets.createWidget(AppWidgetKeyguard.class, R.layout.app_widget_keyguard_layout);
		tapTwiceBeforeTheLicence(mContext.getString(R.string.default_author));
		mDevice.openApp("NET Bible (NET)");
		assertEquals("John 1:1", text(widgets.getViewFor(id), R.id.author_text));

		// Only the author preference changes here; the lock screen widget shows it only after the
		// options-changed broadcast to its provider, and an empty options Bundle is enough for
		// that.
		mPrefs.edit().putString("PREFS_AUTHOR", "Psalms 2:1").commit();
		Bundle options = new Bundle();
		mContext.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED).setComponent(new ComponentName(mContext, AppWidgetKeyguard.class))
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options));
		mDevice.settle();
		assertEquals("Psalms 2:1", text(widgets.getViewFor(id), R.id.author_text));
	}
}
