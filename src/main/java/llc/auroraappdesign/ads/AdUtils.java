/*
 * Supplies ad targeting keywords and a reload flag from the shared PREFS_FILE preferences.
 * getKeyword returns one keyword, and prefers a random entry of the stored PREFS_MAIN_AD_KEYWORDS
 * JSON array over one of three string resources. getKeywords returns every stored entry and pads
 * the set with the three resources when too few exist. Both methods read the same preference key
 * and ignore malformed JSON, keeping their defaults.
 */
package llc.auroraappdesign.ads;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import llc.auroraappdesign.Constants;
import llc.auroraappdesign.utils.Utils;
import llc.auroraappdesign.ybv.R;

import org.json.JSONArray;
import org.json.JSONException;

public class AdUtils implements Constants {
	
	/**
	 * Constants
	 */
	private static final String TAG = "AdsAdUtils";

	/**
	 * Get main ad keyword
	 * 
	 * @param context
	 * @return
	 */
	public static String getKeyword(Context context) {
		SharedPreferences settings = context.getSharedPreferences("PREFS_FILE", Context.MODE_PRIVATE);
		
    	// Create default keyword
		String keyword = "Christian";
		// The resource keyword is only a fallback and is overwritten whenever the stored array
		// parses and is non-empty; if getRandom returns anything but 0, 1 or 2, the literal
		// default stays.
		int rnd = Utils.getRandom(context, 0, 2);
		switch(rnd) {
			case 0: keyword = context.getResources().getString(R.string.ad_keyword_1); break;
			case 1: keyword = context.getResources().getString(R.string.ad_keyword_2); break;
			case 2: keyword = context.getResources().getString(R.string.ad_keyword_3); break;
		}
        
        // Now parse main keywords from settings
		String keywordsJson = settings.getString("PREFS_MAIN_AD_KEYWORDS", "");
		if (!keywordsJson.equals("")) {
	    	try {
	    		JSONArray mainAdKeysArray = new JSONArray(keywordsJson);
	    		if (mainAdKeysArray != null && mainAdKeysArray.length() > 0) {
	    			// rnd is reused here as an index into the stored array.
	    			rnd = Utils.getRandom(context, 0, mainAdKeysArray.length()-1);
	    			keyword = mainAdKeysArray.getString(rnd);
		    	}
		    } catch (JSONException e) {}
		}
        
        // Return it
        return keyword;
	}
	
	/**
	 * Get random keywords
	 * 
	 * @param context
	 * @return
	 */
	public static Set<String> getKeywords(Context context) {
		// Create default keywords
		Set<String> keywords = new HashSet<String>(Arrays.asList("Christian"));
		String keywordsJson = context.getSharedPreferences("PREFS_FILE", Context.MODE_PRIVATE).getString("PREFS_MAIN_AD_KEYWORDS", "");
		if (!keywordsJson.equals("")) {
	    	try {
	    		JSONArray mainAdKeysArray = new JSONArray(keywordsJson);
	    		if (mainAdKeysArray != null && mainAdKeysArray.length() > 0) {
	    			for (int i=0; i<mainAdKeysArray.length(); i++) {
	    				keywords.add(mainAdKeysArray.getString(i));
	    			}
		    	}
		    } catch (JSONException e) {}
		}
		// A size of 1 or less means no stored keyword differed from the default, because the array
		// was empty, malformed or held only "Christian", so the three resource keywords are added.
		// For example, a stored ["Christian"] gives at most four entries, while a stored ["X"]
		// gives two and adds no resources.
		if (keywords.size() <= 1) {
			keywords.add(context.getResources().getString(R.string.ad_keyword_1));
			keywords.add(context.getResources().getString(R.string.ad_keyword_2));
			keywords.add(context.getResources().getString(R.string.ad_keyword_3));
		}
		
		// Return it
		return keywords;
	}
	
	/**
	 * Get reload flag
	 * 
	 * @param context
	 * @return
	 */
	public static boolean getReload(Context context) {
		// Returns false when the preference was never written.
		return context.getSharedPreferences("PREFS_FILE", Context.MODE_PRIVATE).getBoolean("PREFS_MAIN_AD_RELOAD_ENABLED", false);
	}
}
