/*
 * Maps a randomly chosen code from the stored PREFS_MAIN_AD_IDS JSON array to one of four AdMob ad
 * unit ids, falling back to the green no-refresh id.
 */
package llc.auroraappdesign.ads;

import android.content.Context;

import llc.auroraappdesign.Constants;
import llc.auroraappdesign.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;

public class AdMobAdUtils implements Constants {
	
	/**
	 * Constants
	 */
	private static final String TAG = "AdsAdMobAdUtils";
	
	// Public adIds
	public static String ADMOB_YUTE_GREEN_NO_REFRESH = "ca-app-pub-0000000000000000/0000000001";
	public static String ADMOB_YUTE_GREEN_60S_REFRESH = "ca-app-pub-0000000000000000/0000000002";
	public static String ADMOB_YUTE_BLACK_NO_REFRESH = "ca-app-pub-0000000000000000/0000000003";
	public static String ADMOB_YUTE_BLACK_60S_REFRESH = "ca-app-pub-0000000000000000/0000000004";

	/**
	 * Get random main ad Id
	 * 
	 * @param context
	 * @return
	 */
	public static String getAdId(Context context) {
		// Get the admob ad id string
		String adId = "a1";
		// An absent preference yields an empty string, which skips parsing and keeps the default
		// code a1.
		String keywordsJson = context.getSharedPreferences("PREFS_FILE", Context.MODE_PRIVATE).getString("PREFS_MAIN_AD_IDS", "");
		if (!keywordsJson.equals("")) {
	    	try {
	    		// Malformed JSON throws JSONException, caught below, so the default code stays in
	    		// effect.
	    		JSONArray mainAdKeysArray = new JSONArray(keywordsJson);
	    		if (mainAdKeysArray != null && mainAdKeysArray.length() > 0) {
	    			// Utils.getRandom gets the bounds 0 and length minus one to pick one stored
	    			// code; for example, a stored ["a2","a4"] leads to either the green 60s id or
	    			// the black 60s id.
	    			int rnd = Utils.getRandom(context, 0, mainAdKeysArray.length()-1);
	    			adId = mainAdKeysArray.getString(rnd);
		    	}
		    } catch (JSONException e) {}
		}
	    
	    // Return appropriate ad id
	    if (adId.equals("a2")) {
	    	return ADMOB_YUTE_GREEN_60S_REFRESH;
	    } else if (adId.equals("a3")) {
	    	return ADMOB_YUTE_BLACK_NO_REFRESH;
	    } else if (adId.equals("a4")) {
	    	return ADMOB_YUTE_BLACK_60S_REFRESH;
	    }
	    // Any other code, including the default a1 or an unrecognised entry, falls through to this
	    // id.
	    return ADMOB_YUTE_GREEN_NO_REFRESH;
	}
	
}
