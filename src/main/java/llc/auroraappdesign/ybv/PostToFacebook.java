/*
 * This activity builds a Facebook share URL and opens it in the browser. The URL combines string
 * resources with the app's share message, and each query value is percent-encoded as UTF-8. The
 * same share link is passed as both link and redirect_uri. A toast is shown, the page is opened
 * through Utils.launchWebPage, and then the activity finishes.
 */
package llc.auroraappdesign.ybv;

import android.app.Activity;
import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import llc.auroraappdesign.ui.UITools;
import llc.auroraappdesign.utils.AppOptions;
import llc.auroraappdesign.utils.Utils;

/**
 * Hands what is being shared to Facebook's web share page in the browser, then closes.
 */
public class PostToFacebook extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			String url = getString(R.string.facebook_link)
					+ "?app_id=" + getString(R.string.facebook_app_id)
					+ "&link=" + URLEncoder.encode(getString(R.string.share_facebook_link), "UTF-8")
					+ "&picture=" + URLEncoder.encode(getString(R.string.facebook_icon), "UTF-8")
					+ "&description=" + URLEncoder.encode(AppOptions.getShareMessage(this), "UTF-8")
					+ "&redirect_uri=" + URLEncoder.encode(getString(R.string.share_facebook_link), "UTF-8");
			UITools.showToast(this, false, getString(R.string.facebook_posting_text));
			Utils.launchWebPage(this, url);
		} catch (UnsupportedEncodingException e) {}
		// This runs after the try block whether or not it completed, so the activity never stays
		// open.
		finish();
	}
}
