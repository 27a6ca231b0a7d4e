package llc.auroraappdesign.ybv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import llc.auroraappdesign.data.BibleVersions;
import llc.auroraappdesign.data.DbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	private final Context mContext = RuntimeEnvironment.getApplication();

	@Test
	public void acceptingTheLicenceBuildsTheDatabaseAndTheChosenTranslationOpensTheMainScreen() {
		Device device = new Device();
		device.start(new Intent(mContext, Launch.class));
		assertTrue(device.screen(), device.screen().contains("Licence agreement"));

		device.tap("Accept");
		assertTrue(mContext.getSharedPreferences("PREFS_FILE", 0).getBoolean("prefs_eula_accepted", false));
		SQLiteDatabase db = new DbHelper(mContext).getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT KEY_BOOK, KEY_CHAPTER, KEY_VERSE FROM book_index ORDER BY _id", null);
		assertEquals(79, cursor.getCount());
		cursor.moveToFirst();
		assertEquals("Psalm 1:1", cursor.getString(0) + " " + cursor.getString(1) + ":" + cursor.getString(2));
		cursor.close();
		db.close();

		assertTrue(device.screen(), device.screen().contains("Choose a translation"));
		device.tap("King James Version (KJV)");
		assertEquals(String.valueOf(BibleVersions.KJV.ordinal()), PreferenceManager.getDefaultSharedPreferences(mContext).getString("providers", ""));
		assertTrue(device.top() instanceof MainActivity);
	}

	@Test
	public void refusingTheLicenceFinishes() {
		Device device = new Device();
		Launch launch = (Launch) device.start(new Intent(mContext, Launch.class));
		device.tap("Refuse");
		assertTrue(launch.isFinishing());
		assertEquals(null, device.top());
	}
}
