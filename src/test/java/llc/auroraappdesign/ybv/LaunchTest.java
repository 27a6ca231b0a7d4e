/*
 * Drives the first-run flow of the Launch activity and checks what it leaves in preferences and in
 * the verse database. The first test accepts the licence, then reads book_index through DbHelper
 * and expects 79 rows, with Psalm 1:1 as the lowest _id, before picking a translation. The second
 * test opens DbHelper through a context whose assets lack the app's files, so each build fails
 * with IllegalStateException and the favorite set on row 3 must survive. Refusing the licence must
 * finish Launch and leave no activity on top.
 */
package llc.auroraappdesign.ybv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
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
	/**
	 * The application context the app itself uses, so preferences and the database written by the
	 * screens are the ones read back here.
	 */
	private final Context mContext = RuntimeEnvironment.getApplication();

	@Test
	public void acceptingTheLicenceBuildsTheDatabaseAndTheChosenTranslationOpensTheMainScreen() {
		Device device = new Device();
		device.start(new Intent(mContext, Launch.class));
		assertTrue(device.screen(), device.screen().contains("Licence agreement"));

		device.tap("Accept");
		// Mode 0 is Context.MODE_PRIVATE; "prefs_eula_accepted" defaults to false, so the check
		// passes only if Accept wrote true.
		assertTrue(mContext.getSharedPreferences("PREFS_FILE", 0).getBoolean("prefs_eula_accepted", false));
		SQLiteDatabase db = new DbHelper(mContext).getReadableDatabase();
		// Ordering by _id makes the first row the lowest id, which the test expects to read as
		// Psalm 1:1.
		Cursor cursor = db.rawQuery("SELECT KEY_BOOK, KEY_CHAPTER, KEY_VERSE FROM book_index ORDER BY _id", null);
		assertEquals(79, cursor.getCount());
		cursor.moveToFirst();
		assertEquals("Psalm 1:1", cursor.getString(0) + " " + cursor.getString(1) + ":" + cursor.getString(2));
		cursor.close();
		db.close();

		assertTrue(device.screen(), device.screen().contains("Choose a translation"));
		device.tap("King James Version (KJV)");
		// The translation is kept in the default preferences as its BibleVersions ordinal written
		// as a string, so the first constant would be stored as "0".
		assertEquals(String.valueOf(BibleVersions.KJV.ordinal()), PreferenceManager.getDefaultSharedPreferences(mContext).getString("providers", ""));
		assertTrue(device.top() instanceof MainActivity);
	}

	/** A count of the verse table's rows, or of its favorites. */
	private int rows(String where) {
		// The where text is pasted into the SQL as it stands, so rows("1") counts every row and a
		// column test counts only matching rows.
		SQLiteDatabase db = new DbHelper(mContext).getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT _id FROM book_index WHERE " + where, null);
		int count = cursor.getCount();
		cursor.close();
		db.close();
		return count;
	}

	@Test
	public void aTableThatCantBeBuiltIsBuiltAtTheNextOpenWithItsFavorites() {
		// A device whose assets hold no books.csv.
		Context noBooks = new ContextWrapper(mContext) {
			@Override
			public AssetManager getAssets() {
				// The system AssetManager holds only framework assets, not the app's, so DbHelper
				// finds nothing to load.
				return Resources.getSystem().getAssets();
			}
		};
		// The failed build must throw rather than leave a half-filled table; the next open through
		// the real context then expects all 79 rows.
		assertThrows(IllegalStateException.class, () -> new DbHelper(noBooks).getWritableDatabase());
		// Opened by the application, not Launch, the table is built whole.
		assertEquals(79, rows("1"));

		SQLiteDatabase db = new DbHelper(mContext).getWritableDatabase();
		db.execSQL("UPDATE book_index SET KEY_FAVORITE = '1' WHERE _id = 3");
		// setVersion writes SQLite's user_version, so the next open sees a stored version of 4 and
		// compares it with DbHelper's own.
		db.setVersion(4);
		db.close();
		assertThrows(IllegalStateException.class, () -> new DbHelper(noBooks).getWritableDatabase());
		// The failed rebuild must keep row 3 marked as a favorite as well as leave the full 79
		// rows.
		assertEquals(1, rows("KEY_FAVORITE = '1' AND _id = 3"));
		assertEquals(79, rows("1"));
	}

	@Test
	public void refusingTheLicenceFinishes() {
		Device device = new Device();
		Launch launch = (Launch) device.start(new Intent(mContext, Launch.class));
		device.tap("Refuse");
		assertTrue(launch.isFinishing());
		// After Refuse no activity is left on top, so Launch opened nothing else.
		assertEquals(null, device.top());
	}
}
