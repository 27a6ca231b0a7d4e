/*
 * Drives the app through the device harness against the local verse server and checks what the
 * main screen's quote and author lines show, what is saved in preferences, and which toasts and
 * handed-over intents appear. Each test opens the app with the NET translation. Expected texts
 * come from the server's own data through mServer.text, so the assertions hold whichever verse the
 * date picks.
 */
package llc.auroraappdesign.ybv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Spinner;

import llc.auroraappdesign.data.BibleVersions;
import llc.auroraappdesign.enums.ActivityResult;

import org.junit.Test;

/** Today's verse, a random verse, a refresh after a translation change, search, and their failures. */
public class VerseTest extends OnDevice {
	@Test
	public void firstRunShowsTheDaysVerse() {
		mDevice.openApp("NET Bible (NET)");
		String reference = mServer.todaysReference();
		assertEquals(mServer.text(reference), quote());
		// The server uses the data's "Psalm" book name while the author line shows "Psalms", so
		// "Psalm 2:7" is expected as "Psalms 2:7".
		assertEquals(reference.replace("Psalm ", "Psalms "), author());
		// Once the fetch has finished, no progress dialog may still be up.
		assertFalse(mDevice.dialog() instanceof ProgressDialog);
	}

	@Test
	public void todayKeepsTheDaysVerseAndFetchesOnANewDay() {
		mDevice.openApp("NET Bible (NET)");
		mDevice.tap("Today");
		assertEquals(mContext.getString(R.string.already_have_todays_verse), lastToast());

		// Moving the saved date back and emptying the saved quote makes the next Today tap count
		// as a new day, so it is expected to fetch and store today's date instead of toasting.
		mPrefs.edit().putString("PREFS_MOST_RECENT_DATE", "20000101").putString("PREFS_QUOTE", "").commit();
		mDevice.tap("Today");
		assertEquals(mServer.text(mServer.todaysReference()), quote());
		assertNotEquals("20000101", mPrefs.getString("PREFS_MOST_RECENT_DATE", ""));
	}

	@Test
	public void randomShowsAVerseTheServerDrew() {
		mDevice.openApp("NET Bible (NET)");
		String today = author();
		// A random draw can repeat the day's verse, so the test taps up to ten times. With 79
		// verses in the data, all ten taps land on the same verse with a chance of about
		// (1/79)^10.
		for (int i = 0; i < 10 && author().equals(today); i++) {
			mDevice.tap("Random");
		}
		assertNotEquals(today, author());
		// The author is turned back into the data's "Psalm" form before the text is looked up.
		assertEquals(mServer.text(author().replace("Psalms ", "Psalm ")), quote());
	}

	@Test
	public void aNewTranslationFetchesTheVerseFromItsPassageService() {
		mDevice.openApp("NET Bible (NET)");
		// KJV asks preachingcentral, NIV the BLB, NAS Bible Gateway; LUT gives the German book name.
		BibleVersions[] versions = { BibleVersions.KJV, BibleVersions.NIV, BibleVersions.NAS, BibleVersions.LUT };
		for (BibleVersions version : versions) {
			// The "providers" preference holds the version's ordinal as a string. commit writes it
			// before the refresh reads it.
			PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("providers", String.valueOf(version.ordinal())).commit();
			// Emptying the saved quote means any quote shown afterwards must come from the new
			// fetch.
			mPrefs.edit().putString("PREFS_QUOTE", "").commit();
			// Handing back RESULT_OK under the settings request code makes the main screen
			// refresh, as it would when the user leaves settings.
			mDevice.returnResult(ActivityResult.SETTINGS.ordinal(), Activity.RESULT_OK, null);
			assertEquals(version.name(), mServer.text("John 1:1"), quote());
			// Every translation gets the same English text from the server, so only LUT's book
			// name differs.
			assertEquals(version == BibleVersions.LUT ? "Johannes 1:1" : "John 1:1", author());
		}
	}

	@Test
	public void searchShowsTheChosenVerseAndCancelChangesNothing() {
		mDevice.openApp("NET Bible (NET)");
		mDevice.tap("Search");
		Activity search = mDevice.top();
		Spinner book = (Spinner) search.findViewById(R.id.search_spinner_book);
		Spinner chapter = (Spinner) search.findViewById(R.id.search_spinner_chapter);
		Spinner verse = (Spinner) search.findViewById(R.id.search_spinner_verse);
		assertEquals(66, book.getCount());

		book.setSelection(0);
		// settle lets the selection listener refill the chapter and verse spinners before their
		// counts are read.
		mDevice.settle();
		// The book at position 0 is expected to offer no chapters, and so no verses.
		assertEquals(0, chapter.getCount());
		assertEquals(0, verse.getCount());

		book.setSelection(18);
		mDevice.settle();
		// Position 18 is Psalm, which has chapters 1 and 2 in the data. Chapter position 1 then
		// offers verses 2:1 to 2:12, which is 12 verses, and verse position 6 picks 2:7.
		assertEquals(2, chapter.getCount());
		chapter.setSelection(1);
		mDevice.settle();
		assertEquals(12, verse.getCount());
		verse.setSelection(6);
		mDevice.settle();
		mDevice.tap("Search");
		// Search closes the search screen and returns to MainActivity with the chosen verse.
		assertTrue(mDevice.top() instanceof MainActivity);
		assertEquals("Psalms 2:7", author());
		assertEquals(mServer.text("Psalm 2:7"), quote());

		mDevice.tap("Search");
		((Spinner) mDevice.top().findViewById(R.id.search_spinner_book)).setSelection(42);
		// Picking another book and then cancelling must leave both the shown verse and the saved
		// book unchanged.
		mDevice.settle();
		mDevice.tap("Cancel");
		assertEquals("Psalms 2:7", author());
		// The saved book keeps the singular "Psalm" form that the search fetch stored.
		assertEquals("Psalm", mPrefs.getString("PREFS_BOOK", ""));

		// A search kept while offline opens the next search at its chapter and verse.
		mDevice.tap("Search");
		// With the network off, the second Search tap cannot fetch, but it still saves the
		// selection, now in the "Psalms" form.
		noNetwork();
		mDevice.tap("Search");
		assertEquals("Psalms", mPrefs.getString("PREFS_BOOK", ""));
		mDevice.network(true);
		mDevice.tap("Search");
		// The next search reopens at the kept chapter and verse positions, 1 and 6, which is 2:7.
		assertEquals(1, ((Spinner) mDevice.top().findViewById(R.id.search_spinner_chapter)).getSelectedItemPosition());
		assertEquals(6, ((Spinner) mDevice.top().findViewById(R.id.search_spinner_verse)).getSelectedItemPosition());
	}

	@Test
	public void noNetworkAndAMissingPassageAreReported() {
		mDevice.openApp("NET Bible (NET)");
		noNetwork();
		mDevice.tap("Random");
		assertEquals(mContext.getString(R.string.check_network_connection), lastToast());

		mDevice.network(true);
		// Genesis 1:1 is absent from the server's data, so the passage request gets 404 and the
		// service is expected to toast update_failed.
		Intent update = new Intent(mContext, UpdateService.class).putExtra("EXTRAS_TOPIC", "search").putExtra("EXTRAS_BOOK", "Genesis").putExtra("EXTRAS_CHAPTER", "1").putExtra("EXTRAS_VERSE", "1");
		mDevice.top().startService(update);
		mDevice.settle();
		assertEquals(mContext.getString(R.string.update_failed), lastToast());
	}

	@Test
	public void aNewerVersionOnTheServerPromptsForTheUpdate() {
		// A version above the default "1.0" marks the app as out of date.
		mServer.settings.put("version", "2.0");
		mServer.settings.put("version_msg", "Version 2.0 is out.");
		mDevice.openApp("NET Bible (NET)");
		// The prompt is checked on a second launch, after first run has finished.
		mDevice.start(new Intent(mContext, Launch.class));
		assertTrue(mDevice.screen(), mDevice.screen().contains("Version 2.0 is out."));
		mDevice.tap("Update now");
		// Update now is expected to hand the device a market link for the app's package.
		assertEquals(Uri.parse("market://details?id=llc.auroraappdesign.ybv"), mDevice.handedOver.get(mDevice.handedOver.size() - 1).getData());
	}

	@Test
	public void theServersMessageShowsOnceWithItsButton() {
		mServer.settings.put("msg", "Read the new devotional");
		mServer.settings.put("msg_id", "7");
		mServer.settings.put("msg_btn", "Open it");
		mServer.settings.put("msg_url", "http://verses-app.example/devotional");
		mDevice.openApp("NET Bible (NET)");
		// Leaving the app and launching it again shows the server's message, keyed by its msg_id.
		mDevice.back();
		mDevice.start(new Intent(mContext, Launch.class));
		assertTrue(mDevice.screen(), mDevice.screen().contains("Read the new devotional"));
		mDevice.tap("Open it");
		assertEquals(Uri.parse("http://verses-app.example/devotional"), mDevice.handedOver.get(mDevice.handedOver.size() - 1).getData());

		mDevice.back();
		// A third launch with the same msg_id must not show the message again.
		mDevice.start(new Intent(mContext, Launch.class));
		assertFalse(mDevice.screen().contains("Read the new devotional"));
	}
}
