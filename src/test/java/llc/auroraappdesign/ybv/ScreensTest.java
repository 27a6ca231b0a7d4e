/*
 * Opens each screen directly from an Intent and checks what it shows, what it stores and what it
 * returns. The web screen is driven through the ShadowWebView's recorded loads, client and
 * history. The provider and topic lists store the tapped row's index in PREFS_FILE and return a
 * result Intent with Show or Random, or RESULT_CANCELED with Cancel. Offline cases must toast the
 * network message.
 */
package llc.auroraappdesign.ybv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

/** The screens an Intent opens: web page, verse-of-the-day providers, topics, upgrade. */
public class ScreensTest extends OnDevice {
	/** The shown row that is highlighted, or -1. */
	private int highlighted(ListView list) {
		// Only child views are scanned, so the result is a shown row's index and a highlighted row
		// scrolled out of view gives -1.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i).getBackground() != null) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void theWebPageLoadsSharesItsAddressAndStepsBack() {
		// The page to load is passed in the "url" extra.
		Activity web = mDevice.start(new Intent(mContext, WebActivity.class).putExtra("url", "http://verses-app.example/devotional/john-1"));
		WebView view = (WebView) web.findViewById(R.id.webview);
		ShadowWebView page = shadowOf(view);
		assertEquals("http://verses-app.example/devotional/john-1", page.getLastLoadedUrl());
		View progress = web.findViewById(R.id.webview_progress_view);
		// The page events are raised by hand on the activity's WebViewClient; the progress view
		// must show while loading and hide after.
		page.getWebViewClient().onPageStarted(view, page.getLastLoadedUrl(), null);
		assertEquals(View.VISIBLE, progress.getVisibility());
		page.getWebViewClient().onPageFinished(view, page.getLastLoadedUrl());
		assertEquals(View.INVISIBLE, progress.getVisibility());

		mDevice.tap("Share");
		mDevice.tap("Text message");
		// Index 0 is the only Intent handed over so far; the text message starts with the page
		// address and a blank line.
		assertTrue(mDevice.handedOver.get(0).getStringExtra("sms_body").startsWith("http://verses-app.example/devotional/john-1\n\n"));

		// A link on the page leads on, and the engine keeps both pages in its history.
		page.pushEntryToHistory("http://verses-app.example/devotional/john-1");
		view.loadUrl("http://verses-app.example/devotional/john-1-study");
		page.pushEntryToHistory("http://verses-app.example/devotional/john-1-study");
		mDevice.back();
		assertFalse(web.isFinishing());
		assertEquals("http://verses-app.example/devotional/john-1", view.getUrl());
		mDevice.back();
		assertTrue(web.isFinishing());

		// With no "url" extra the screen loads the John 3:16 passage in NIV.
		Activity passage = mDevice.start(new Intent(mContext, WebActivity.class));
		assertEquals("http://mobile.biblegateway.com/passage/?search=john%203:16&version=NIV", shadowOf((WebView) passage.findViewById(R.id.webview)).getLastLoadedUrl());
		passage.finish();
		// settle lets the finish complete before the offline start.
		mDevice.settle();
		noNetwork();
		Activity offline = mDevice.start(new Intent(mContext, WebActivity.class));
		// Offline, the screen finishes at once after toasting the network message.
		assertTrue(offline.isFinishing());
		assertEquals(mContext.getString(R.string.check_network_connection), lastToast());
	}

	@Test
	public void theProviderListKeepsTheChoiceAndReturnsIt() {
		// The day's verse the app keeps does not stand in the list's way.
		mDevice.openApp("NET Bible (NET)");
		// Written after the app has started so the list must read it when it opens; commit writes
		// synchronously.
		mPrefs.edit().putInt("PREFS_TODAYS_VERSE_PROVIDER", 2).commit();
		Activity providers = mDevice.start(new Intent(mContext, TodaysVerseListActivity.class));
		ListView list = (ListView) providers.findViewById(android.R.id.list);
		assertEquals(7, list.getCount());
		assertNotNull(((android.widget.ImageView) list.getChildAt(0).findViewById(R.id.todays_verse_list_icon)).getDrawable());
		// The stored provider index 2 decides which row starts highlighted.
		assertEquals(2, highlighted(list));
		mDevice.tap("Crossway");
		assertEquals(4, mPrefs.getInt("PREFS_TODAYS_VERSE_PROVIDER", 0));
		// Crossway is row 4, so both the stored index and the highlight move there.
		assertEquals(4, highlighted(list));
		mDevice.tap("Show");
		assertTrue(providers.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(providers).getResultCode());
		// The result carries the chosen provider's feed address in the "provider" extra.
		assertEquals("http://www.gnpcb.org/esv/share/rss2.0/daily/", shadowOf(providers).getResultIntent().getStringExtra("provider"));

		providers = mDevice.start(new Intent(mContext, TodaysVerseListActivity.class));
		noNetwork();
		mDevice.tap("Show");
		assertEquals(mContext.getString(R.string.check_network_connection), lastToast());
		// Offline, Show toasts and keeps the list open instead of returning.
		assertFalse(providers.isFinishing());
		mDevice.tap("Cancel");
		assertTrue(providers.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(providers).getResultCode());
	}

	@Test
	public void theTopicListKeepsTheChoiceAndReturnsIt() {
		Activity topics = mDevice.start(new Intent(mContext, RandomVerseListActivity.class));
		ListView list = (ListView) topics.findViewById(android.R.id.list);
		assertEquals(13, list.getCount());
		mDevice.tap("Forgiveness");
		// Forgiveness is row 6, stored as an int and returned in the "topic" extra as the string
		// "6".
		assertEquals(6, mPrefs.getInt("PREFS_RANDOM_VERSE_TOPIC", 0));
		mDevice.tap("Random");
		assertEquals(Activity.RESULT_OK, shadowOf(topics).getResultCode());
		assertEquals("6", shadowOf(topics).getResultIntent().getStringExtra("topic"));

		topics = mDevice.start(new Intent(mContext, RandomVerseListActivity.class));
		mDevice.tap("Cancel");
		assertTrue(topics.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(topics).getResultCode());
		// Cancel sets RESULT_CANCELED and returns no Intent.
		assertNull(shadowOf(topics).getResultIntent());
	}

	@Test
	public void theUpgradeScreenShowsItsTextAndBothButtonsClose() {
		Activity upgrade = mDevice.start(new Intent(mContext, BuyApp.class));
		String text = ((TextView) upgrade.findViewById(R.id.buy_app_text_view)).getText().toString();
		// The three text strings are joined with blank lines.
		assertEquals(mContext.getString(R.string.buy_app_text_1) + "\n\n" + mContext.getString(R.string.buy_app_text_2) + "\n\n" + mContext.getString(R.string.buy_app_text_3), text);
		mDevice.tap("Upgrade");
		assertTrue(upgrade.isFinishing());
		upgrade = mDevice.start(new Intent(mContext, BuyApp.class));
		mDevice.tap("Later");
		assertTrue(upgrade.isFinishing());
	}
}
