package llc.auroraappdesign.ybv;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.VerseServer;

/** What each test of the app starts from: a device, and the verse server stand-in with John 1:1 as the day's verse. */
@RunWith(RobolectricTestRunner.class)
public abstract class OnDevice {
	protected final Context mContext = RuntimeEnvironment.getApplication();
	protected final SharedPreferences mPrefs = mContext.getSharedPreferences("PREFS_FILE", 0);
	protected final Device mDevice = new Device();
	protected VerseServer mServer;

	@Before
	public void startServer() throws Exception {
		mServer = VerseServer.startAsProxy();
		mServer.settings.put("today", "John 1:1");
	}

	@After
	public void stopServer() {
		mServer.stop();
	}

	protected String quote() {
		return ((TextView) mDevice.top().findViewById(R.id.quote_text)).getText().toString();
	}

	protected String author() {
		return ((TextView) mDevice.top().findViewById(R.id.author_text)).getText().toString();
	}

	protected Intent handedOver() {
		return mDevice.handedOver.get(mDevice.handedOver.size() - 1);
	}

	protected String lastToast() {
		return mDevice.toasts.get(mDevice.toasts.size() - 1);
	}

	protected void noNetwork() {
		mDevice.network(false);
	}

	/** Searches a verse of books.csv from the main screen: the book's place in BookNames.tsv, chapter and verse. */
	protected void search(int book, int chapter, int verse) {
		mDevice.tap("Search");
		int[] choices = { book, chapter - 1, verse - 1 };
		int[] spinners = { R.id.search_spinner_book, R.id.search_spinner_chapter, R.id.search_spinner_verse };
		for (int i = 0; i < spinners.length; i++) {
			((Spinner) mDevice.top().findViewById(spinners[i])).setSelection(choices[i]);
			mDevice.settle();
		}
		mDevice.tap("Search");
	}
}
