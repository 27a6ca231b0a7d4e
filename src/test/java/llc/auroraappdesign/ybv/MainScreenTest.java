/*
 * Exercises the main screen through OnDevice, which gives each test a fresh Device and a
 * VerseServer serving John 1:1 as the day's verse. Each test opens the app with a translation
 * name, taps labels, then checks views, preferences, spoken text, toasts and the Intents the app
 * hands to other apps. The helpers read the last handed-over Intent, and chosen() unwraps the
 * Intent a chooser carries. Several tests turn the network off part way to check the offline
 * message.
 */
package llc.auroraappdesign.ybv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SlidingDrawer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The main screen's jobs: favorites, recent verses, the menu, sharing, reading, speech, dressing. */
public class MainScreenTest extends OnDevice {
	/**
	 * A chooser carries the real Intent in EXTRA_INTENT; getParcelableExtra gives null if the last
	 * handed-over Intent has no such extra.
	 */
	private Intent chosen() {
		return handedOver().getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void theStarKeepsAVerseInTheFavoritesDrawer() {
		MainActivity main = mDevice.openApp("NET Bible (NET)");
		View star = main.findViewById(R.id.favorite_button);
		// Marks the day's verse, John 1:1, so it becomes the drawer's only favorite.
		mDevice.tap("Favorite");
		assertTrue(star.isSelected());
		// John 1:14 is not a favorite, so the star must clear when it is shown.
		search(42, 1, 14);
		assertEquals("John 1:14", author());
		assertFalse(star.isSelected());

		SlidingDrawer drawer = (SlidingDrawer) main.findViewById(R.id.sliding_drawer);
		mDevice.tap("Favorites");
		assertTrue(drawer.isOpened());
		assertEquals(1, ((ListView) main.findViewById(android.R.id.list)).getCount());
		// Rows are labelled with the verse text, so the tap uses the text the server gives for
		// John 1:1.
		mDevice.tap(mServer.text("John 1:1"));
		assertFalse(drawer.isOpened());
		assertEquals("John 1:1", author());
		assertTrue(star.isSelected());

		mDevice.tap("Favorites");
		// Back must only close an open drawer; the next asserts check that the activity did not
		// finish.
		mDevice.back();
		assertFalse(drawer.isOpened());
		assertFalse(main.isFinishing());
		mDevice.tap("Favorite");
		assertFalse(star.isSelected());
		// Clearing the star on John 1:1 removes the drawer's only row.
		assertEquals(0, ((ListView) main.findViewById(android.R.id.list)).getCount());
	}

	@Test
	public void recentVersesAreListedNewestFirstShownAndReset() throws InterruptedException {
		// Offline, the first start shows no verse of the list, and Show has nothing to show.
		noNetwork();
		mDevice.openApp("NET Bible (NET)");
		mDevice.tap("Recent");
		assertEquals(0, ((ListView) mDevice.top().findViewById(android.R.id.list)).getCount());
		// With nothing selected, Show must leave the recent list on top.
		mDevice.tap("Show");
		assertTrue(mDevice.top() instanceof RecentListActivity);
		mDevice.back();
		mDevice.network(true);
		// With the network back, Today fetches John 1:1 and adds it to the list.
		mDevice.tap("Today");
		// The list is ordered by the second a verse was shown.
		Thread.sleep(1100);
		search(42, 1, 14);
		mDevice.tap("Recent");
		ListView list = (ListView) mDevice.top().findViewById(android.R.id.list);
		assertEquals(2, list.getCount());
		// Newest first: John 1:14 was shown last, so it is item 0 and John 1:1 is item 1.
		assertEquals(mServer.text("John 1:14"), list.getAdapter().getItem(0));
		mDevice.tap(mServer.text("John 1:1"));
		// Tapping a row marks it by giving its background view a drawable.
		assertNotNull(list.getChildAt(1).findViewById(R.id.recent_verse_list_background).getBackground());
		mDevice.tap("Show");
		assertTrue(mDevice.top() instanceof MainActivity);
		assertEquals("John 1:1", author());

		mDevice.tap("Recent");
		mDevice.tap("Reset");
		assertTrue(mDevice.top() instanceof MainActivity);
		assertEquals(mContext.getString(R.string.history_reset), lastToast());
		mDevice.back();
		// Starting again through Launch shows the day's verse once more, so the reset list holds
		// just one entry.
		mDevice.start(new Intent(mContext, Launch.class));
		mDevice.tap("Recent");
		assertEquals(1, ((ListView) mDevice.top().findViewById(android.R.id.list)).getCount());
	}

	@Test
	public void eachMenuItemOpensWhatItNames() {
		mDevice.openApp("NET Bible (NET)");
		// Each pair is the menu label and the simple class name of the activity it must open; null
		// means the share prompt, found by its "Copy to clipboard" choice.
		String[][] items = { { "Share", null }, { "Share with a comment", "SubmitCommentActivity" }, { "Text size", "SetBackgroundActivity" },
				{ "Background", "SetBackgroundActivity" }, { "Settings", "AppSettings" } };
		for (String[] item : items) {
			mDevice.tap("More");
			mDevice.tap(item[0]);
			if (item[1] == null) {
				assertTrue(mDevice.screen(), mDevice.screen().contains("Copy to clipboard"));
				mDevice.back();
			} else {
				assertEquals(item[1], mDevice.top().getClass().getSimpleName());
				mDevice.top().finish();
				// settle lets the finish take effect so top() is MainActivity again before the
				// next item.
				mDevice.settle();
			}
			assertTrue(mDevice.top() instanceof MainActivity);
		}
		mDevice.tap("More");
		mDevice.tap("Suggestions");
		assertEquals(Intent.ACTION_CHOOSER, handedOver().getAction());
		// The chooser wraps a mail Intent whose first recipient is the feature_email_address
		// string.
		assertEquals(mContext.getString(R.string.feature_email_address), chosen().getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void theSharePromptHandsTheVerseToEachWayOfSharing() {
		mDevice.openApp("NET Bible (NET)");
		// Every share way must carry this one message, e.g. "<verse text> (John 1:1) ", a blank
		// line, then the app name, a space and the share link.
		String message = mServer.text("John 1:1") + " (John 1:1) \n\n" + mContext.getString(R.string.app_name) + " " + mContext.getString(R.string.share_app_link);

		mDevice.tap("Share");
		mDevice.tap("E-mail");
		assertEquals(Intent.ACTION_SEND, handedOver().getAction());
		assertEquals(message, handedOver().getStringExtra(Intent.EXTRA_TEXT));
		mDevice.tap("Share");
		mDevice.tap("Text message");
		// Text messages carry the message in the "sms_body" extra, not EXTRA_TEXT.
		assertEquals(message, handedOver().getStringExtra("sms_body"));
		mDevice.tap("Share");
		mDevice.tap("More…");
		assertEquals(message, chosen().getStringExtra(Intent.EXTRA_TEXT));
		mDevice.tap("Share");
		mDevice.tap("Copy to clipboard");
		assertEquals(message, ((ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
		mDevice.tap("Share");
		mDevice.tap("Facebook");
		assertTrue(handedOver().getDataString(), handedOver().getDataString().startsWith("https://www.facebook.com/dialog/feed?app_id="));
		// Facebook gets a feed dialog address with the message URL-encoded in its description
		// parameter.
		assertEquals(message, handedOver().getData().getQueryParameter("description"));
		assertTrue(mDevice.top() instanceof MainActivity);

		mDevice.tap("Share");
		// Sharing the app leads through the same share prompt, and its text ends with the share
		// link.
		mDevice.tap("Share this app");
		mDevice.tap("E-mail");
		assertTrue(handedOver().getStringExtra(Intent.EXTRA_TEXT).endsWith(mContext.getString(R.string.share_app_link)));
	}

	@Test
	public void aCommentIsSharedAndTheScreenCloses() {
		mDevice.openApp("NET Bible (NET)");
		mDevice.tap("More");
		mDevice.tap("Share with a comment");
		EditText field = (EditText) mDevice.top().findViewById(R.id.submit_comment_text);
		// The field starts with the verse and its reference but without the app name and link.
		assertEquals(mServer.text("John 1:1") + " (John 1:1)", field.getText().toString());
		mDevice.clear();
		mDevice.type("The Word was there first.");
		mDevice.tap("Share");
		mDevice.tap("E-mail");
		// The typed comment leads the shared text, followed by a blank line.
		assertTrue(handedOver().getStringExtra(Intent.EXTRA_TEXT).startsWith("The Word was there first.\n\n"));
		assertTrue(mDevice.top() instanceof MainActivity);

		mDevice.tap("More");
		mDevice.tap("Share with a comment");
		Activity comment = mDevice.top();
		mDevice.tap("Discard");
		// Answering No to the discard question keeps the comment screen open.
		mDevice.tap("No");
		assertFalse(comment.isFinishing());
		// Back brings up the same question, and Yes then finishes the screen.
		mDevice.back();
		mDevice.tap("Yes");
		assertTrue(comment.isFinishing());

		mDevice.tap("More");
		mDevice.tap("Share with a comment");
		noNetwork();
		mDevice.tap("Share");
		// Offline, sharing a comment shows the network message on screen.
		assertTrue(mDevice.screen(), mDevice.screen().contains(mContext.getString(R.string.check_network_connection)));
	}

	@Test
	public void readAndListenOpenTheChapterInTheBrowser() {
		// KJV is chosen so both addresses carry that version code.
		mDevice.openApp("King James Version (KJV)");
		mDevice.tap("Read");
		// The passage is the chapter of the day's verse, John 1, with the space encoded as %20.
		assertEquals(Uri.parse("http://mobile.biblegateway.com/passage/?search=John%201&version=KJV"), handedOver().getData());
		mDevice.tap("Listen");
		assertEquals(Uri.parse("http://mobile.biblegateway.com/audio/dramatized/kjv/John.1"), handedOver().getData());
		noNetwork();
		mDevice.tap("Listen");
		// Offline, Listen hands nothing over and toasts the network message.
		assertEquals(mContext.getString(R.string.check_network_connection), lastToast());
	}

	@Test
	public void theVerseIsSpokenOnATapAndWhenANewOneArrives() {
		// commit writes synchronously, so both speech options are set before the app starts and
		// reads them.
		PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean("tap_to_speak", true).putBoolean("auto_speak", true).commit();
		mDevice.openApp("NET Bible (NET)");
		List<String> verse = Arrays.asList(mServer.text("John 1:1"), "John 1:1");
		// Each utterance records two entries, the verse text then its reference, so the first
		// verse fills indexes 0 and 1.
		assertEquals(verse, mDevice.spoken);
		mDevice.tap(mServer.text("John 1:1"));
		// The tap speaks the same verse again, filling indexes 2 and 3.
		assertEquals(verse, mDevice.spoken.subList(2, 4));

		mDevice.tap("Random");
		// Random shows a new verse, and the last entry spoken is its reference.
		assertEquals(author(), mDevice.spoken.get(mDevice.spoken.size() - 1));
	}

	@Test
	public void theMainScreenShowsWhatsNewDevotionalsAndPlaysItsSound() {
		List<Object> played = new ArrayList<Object>();
		// Gives every media source a 60000 ms duration with no preparation delay, so the launch
		// sound can be prepared and started.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// Records the shadow of each MediaPlayer the app creates so its state can be checked.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> played.add(shadow));
		PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean("play_sound_on_launch", true).commit();
		mDevice.start(new Intent(mContext, Launch.class));
		mDevice.tap("Accept");
		mDevice.tap("NET Bible (NET)");
		// Exactly one player must be created, and it must be playing.
		assertEquals(1, played.size());
		assertEquals(ShadowMediaPlayer.State.STARTED, ((ShadowMediaPlayer) played.get(0)).getState());
		assertTrue(mDevice.screen(), mDevice.screen().contains("What's new"));
		mDevice.tap("Rate");
		assertEquals(Uri.parse("market://details?id=llc.auroraappdesign.ybv"), handedOver().getData());

		MainActivity main = (MainActivity) mDevice.top();
		// John 1:1 has a devotional and a video, so both buttons show; John 1:2 has neither, so
		// both are gone after the search.
		assertEquals(View.VISIBLE, main.findViewById(R.id.devotional_1_button).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.video_button).getVisibility());
		mDevice.tap("Video");
		assertEquals(Uri.parse("http://www.youtube.com/watch?v=john-1"), handedOver().getData());
		mDevice.tap("Devotional");
		assertEquals(Uri.parse("http://verses-app.example/devotional/john-1"), handedOver().getData());
		search(42, 1, 2);
		assertEquals(View.GONE, main.findViewById(R.id.devotional_1_button).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.video_button).getVisibility());

		mDevice.back();
		mDevice.start(new Intent(mContext, Launch.class));
		// What's new is shown only once: the second start through Launch must not show it.
		assertFalse(mDevice.screen().contains("What's new"));
	}
}
