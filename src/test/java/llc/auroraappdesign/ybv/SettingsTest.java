/*
 * Checks the settings screen and the text and background screen opened from the main screen's
 * menu. Tests reach settings through openSettings, tap options by title, and check the default
 * preferences, PREFS_FILE, the alarm and notification services, handed-over Intents and toasts.
 * The favorites test writes a file on external storage and reads the database back through
 * DbHelper. The background tests pick colours by touching the picker and photos by answering the
 * app's pick and crop requests.
 */
package llc.auroraappdesign.ybv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;

import llc.auroraappdesign.data.BibleVersions;
import llc.auroraappdesign.data.DbHelper;

import org.junit.Test;

/** The settings screen and the text and background screen. */
public class SettingsTest extends OnDevice {
	private void openSettings() {
		mDevice.openApp("NET Bible (NET)");
		mDevice.tap("More");
		mDevice.tap("Settings");
	}

	@Test
	public void aNewTranslationIsFetchedOnBack() {
		openSettings();
		// Blanking the stored quote lets the test see whether Back fetched a verse in the new
		// translation.
		mPrefs.edit().putString("PREFS_QUOTE", "").commit();
		mDevice.tap("Translation");
		mDevice.tap("Luther 1912 (German)");
		// The chosen translation is stored as the ordinal of BibleVersions.LUT written as a
		// string.
		assertEquals(String.valueOf(BibleVersions.LUT.ordinal()), PreferenceManager.getDefaultSharedPreferences(mContext).getString("providers", ""));
		mDevice.back();
		assertTrue(mDevice.top() instanceof MainActivity);
		// The fetched verse is John 1:1 under its Luther name, Johannes 1:1.
		assertEquals("Johannes 1:1", ((TextView) mDevice.top().findViewById(R.id.author_text)).getText().toString());

		mDevice.tap("More");
		mDevice.tap("Settings");
		mPrefs.edit().putString("PREFS_QUOTE", "").commit();
		mDevice.back();
		// With the translation unchanged, Back fetches nothing, so the quote stays blank.
		assertEquals("", mPrefs.getString("PREFS_QUOTE", ""));
	}

	@Test
	public void theUpdateIntervalSetsTheAlarm() {
		openSettings();
		mDevice.tap("New verse");
		mDevice.tap("Every 6 hours");
		AlarmManager alarms = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		// Six hours is 6 × 3600 × 1000 = 21,600,000 ms; the alarm must fall within one minute of
		// that from now.
		long inSixHours = System.currentTimeMillis() + 6 * 3600 * 1000L;
		assertTrue(Math.abs(shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs() - inSixHours) < 60000);
		// Every 6 hours sets PREFS_FORCE_RANDOM_VERSE and stores a trigger; Once a day clears the
		// flag again.
		assertTrue(mPrefs.getBoolean("PREFS_FORCE_RANDOM_VERSE", false));
		assertFalse(mPrefs.getString("PREFS_ALARM_TRIGGER", "").isEmpty());

		mDevice.tap("New verse");
		mDevice.tap("Once a day");
		assertFalse(mPrefs.getBoolean("PREFS_FORCE_RANDOM_VERSE", true));
	}

	@Test
	public void theNotificationAndSpeechSwitchesTakeEffect() {
		openSettings();
		NotificationManager notifications = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// The settings screen opens with one notification already posted, and the status bar
		// switch removes and restores it.
		assertEquals(1, shadowOf(notifications).size());
		mDevice.tap("Verse in the status bar");
		assertEquals(0, shadowOf(notifications).size());
		mDevice.tap("Verse in the status bar");
		assertEquals(1, shadowOf(notifications).size());

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
		String[] titles = { "Daily notification", "Tap to speak", "Auto speak", "Play a sound when the app opens" };
		String[] keys = { "daily_notification", "tap_to_speak", "auto_speak", "play_sound_on_launch" };
		for (int i = 0; i < titles.length; i++) {
			// The fallback is true only for daily_notification, so each option's starting value is
			// read with the default the test assumes for it.
			boolean before = settings.getBoolean(keys[i], keys[i].equals("daily_notification"));
			mDevice.tap(titles[i]);
			// Each tap must flip its option; the key is the failure message.
			assertEquals(keys[i], !before, settings.getBoolean(keys[i], before));
		}
	}

	@Test
	public void theLinksOpenTheStoreMailCreditsAndBackgroundScreen() {
		openSettings();
		mDevice.tap("More apps");
		assertEquals(Uri.parse("market://search?q=pub:App Publisher"), handedOver().getData());
		mDevice.tap("Rate the app");
		assertEquals(Uri.parse("market://details?id=llc.auroraappdesign.ybv"), handedOver().getData());
		mDevice.tap("Suggestions");
		assertEquals(Intent.ACTION_CHOOSER, handedOver().getAction());
		int handed = mDevice.handedOver.size();
		mDevice.tap("Support the app");
		// Support the app must hand over no Intent and stay on the settings screen.
		assertEquals(handed, mDevice.handedOver.size());
		assertTrue(mDevice.top() instanceof AppSettings);
		mDevice.tap("Credits");
		// The credits dialog must show the version and the privacy link; OK closes it.
		assertTrue(mDevice.screen(), mDevice.screen().contains("Version 1.0"));
		assertTrue(mDevice.screen(), mDevice.screen().contains(mContext.getString(R.string.privacy_link)));
		mDevice.tap("OK");
		mDevice.tap("Text and background");
		assertTrue(mDevice.top() instanceof SetBackgroundActivity);
	}

	@Test
	public void favoritesAreRestoredFromTheFileOnStorage() throws Exception {
		openSettings();
		// Favorites are restored from the faves_file name in external storage.
		File file = new File(Environment.getExternalStorageDirectory(), mContext.getString(R.string.faves_file));
		mDevice.tap("Restore favorites");
		// With no file yet, Restore toasts the failure message.
		assertEquals(mContext.getString(R.string.prefs_favorites_restore_fail), lastToast());

		file.getParentFile().mkdirs();
		FileWriter writer = new FileWriter(file);
		// Each line holds eight fields split by ":#!!#:": text, reference, book, chapter, verse
		// and three "null" fields; the test expects only the first two lines to be restored.
		writer.write("In the beginning was the Word:#!!#:John 1:1:#!!#:John:#!!#:1:#!!#:1:#!!#:null:#!!#:null:#!!#:null\n");
		writer.write("But his delight:#!!#:Psalms 1:2:#!!#:Psalm:#!!#:1:#!!#:2:#!!#:null:#!!#:null:#!!#:null\n");
		writer.write("Not here:#!!#:Genesis 1:1:#!!#:Genesis:#!!#:1:#!!#:1:#!!#:null:#!!#:null:#!!#:null\n");
		writer.close();
		mDevice.tap("Restore favorites");
		assertEquals("2 favorites restored.", lastToast());
		SQLiteDatabase db = new DbHelper(mContext).getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT KEY_AUTHOR FROM book_index WHERE KEY_FAVORITE = '1' ORDER BY _id", null);
		assertEquals(2, cursor.getCount());
		cursor.moveToFirst();
		// Rows come back by _id, and the Psalms row is first, stored with the file's reference
		// "Psalms 1:2".
		assertEquals("Psalms 1:2", cursor.getString(0));
		cursor.close();
		db.close();

		writer = new FileWriter(file, true);
		// Appends a line with only two fields; one bad line makes the whole restore toast the
		// failure message.
		writer.write("A short line:#!!#:John 1:2\n");
		writer.close();
		mDevice.tap("Restore favorites");
		assertEquals(mContext.getString(R.string.prefs_favorites_restore_fail), lastToast());
	}

	/** Touches the picker's ring where its first colour is, then its centre to take the colour. */
	private void pickFirstColour() {
		mDevice.touch(184, 100);
		mDevice.touch(100, 100);
	}

	@Test
	public void textAndBackgroundAreChosenPreviewedAndAccepted() {
		mDevice.openApp("NET Bible (NET)");
		mDevice.tap("More");
		mDevice.tap("Background");
		Activity screen = mDevice.top();
		TextView quote = (TextView) screen.findViewById(R.id.quote_text);
		mDevice.tap("Text colour");
		pickFirstColour();
		// The first ring colour gives opaque red text.
		assertEquals(0xFFFF0000, quote.getCurrentTextColor());
		mDevice.tap("Text size");
		mDevice.tap("Large");
		// Large sets the text size to 30, checked within 0.1.
		assertEquals(30f, quote.getTextSize(), 0.1f);
		mDevice.tap("Background colour");
		pickFirstColour();
		// The same ring touch gives the background 0xFFFF3333.
		assertEquals(0xFFFF3333, ((ColorDrawable) screen.findViewById(R.id.background_layout).getBackground()).getColor());

		mDevice.tap("Reset");
		// Reset brings back black text and drops the colour background.
		assertEquals(Color.BLACK, quote.getCurrentTextColor());
		assertFalse(screen.findViewById(R.id.background_layout).getBackground() instanceof ColorDrawable);

		mDevice.tap("Text colour");
		pickFirstColour();
		// A background colour picker left with Back keeps the default background.
		mDevice.tap("Background colour");
		mDevice.back();
		mDevice.tap("Accept");
		assertTrue(mDevice.top() instanceof MainActivity);
		assertEquals(0xFFFF0000, mPrefs.getInt("PREFS_TEXT_COLOR", 0));
		// The default background is stored as -1, unlike the getInt fallback 0, so the check
		// proves a value was written.
		assertEquals(-1, mPrefs.getInt("PREFS_BKGD_COLOR", 0));
		assertEquals(0xFFFF0000, ((TextView) mDevice.top().findViewById(R.id.quote_text)).getCurrentTextColor());
	}

	@Test
	public void aPhotoFromTheGalleryOrItsCropBecomesTheBackground() throws Exception {
		File photo = new File(mContext.getCacheDir(), "photo.png");
		// Writes a 600 × 600 PNG to the cache directory to serve as the picked photo.
		Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(photo));
		mDevice.openApp("NET Bible (NET)");
		mDevice.tap("More");
		mDevice.tap("Background");
		mDevice.tap("Photo");
		mDevice.tap("Select");
		assertEquals(Intent.ACTION_PICK, handedOver().getAction());
		// pick answers the app's pending ACTION_PICK request with the photo.
		mDevice.pick(photo);
		assertNotNull(((ImageView) mDevice.top().findViewById(R.id.background_image)).getDrawable());
		mDevice.tap("Accept");
		// Accept stores the photo's file URI and writes both background_image and widget_image
		// into the files directory.
		assertEquals(Uri.fromFile(photo).toString(), mPrefs.getString("PREFS_BACKGROUND_IMAGE_FILENAME", ""));
		assertTrue(new File(mContext.getFilesDir(), "background_image").exists());
		assertTrue(new File(mContext.getFilesDir(), "widget_image").exists());
		assertNotNull(((ImageView) mDevice.top().findViewById(R.id.background_image)).getDrawable());

		mDevice.tap("More");
		mDevice.tap("Background");
		mDevice.tap("Photo");
		mDevice.tap("Select and crop");
		mDevice.pick(photo);
		// The crop request goes to the gallery Crop activity with the photo's URI, and the next
		// pick answers it.
		assertEquals(new ComponentName("com.android.gallery3d", "com.android.gallery3d.Crop"), handedOver().getComponent());
		assertEquals(Uri.fromFile(photo), handedOver().getData());
		mDevice.pick(photo);
		mDevice.tap("Accept");
		// After a crop the stored name is "cropped" instead of the photo's URI.
		assertEquals("cropped", mPrefs.getString("PREFS_BACKGROUND_IMAGE_FILENAME", ""));

		mDevice.tap("More");
		mDevice.tap("Background");
		mDevice.tap("Reset");
		mDevice.tap("Accept");
		// Reset then Accept leaves the main screen with no background image.
		assertNull(((ImageView) mDevice.top().findViewById(R.id.background_image)).getDrawable());
	}
}
