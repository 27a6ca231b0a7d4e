/*
 * Picks one random banner from the PREFS_BANNERS JSON array in shared preferences during
 * construction and exposes its type, image address, link and bitmap as public fields. When no
 * banner can be read, the fields stay null.
 */
package llc.auroraappdesign.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import llc.auroraappdesign.Constants;
import llc.auroraappdesign.utils.BitmapFromUrl;
import llc.auroraappdesign.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Banner implements Constants {
	
	/**
	 * Constants
	 */
	private static final String TAG = "Banner";
	
	/**
	 * Variables
	 */
	public BannerType mType;
	public String mImage;
	public String mUrl;
	public Bitmap mBitmap;

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public Banner(Context context) {
		getBanner(context);
	}

	/**
	 * Get a banner from json string
	 * 
	 * @param context
	 */
	private void getBanner(Context context) {
		SharedPreferences settings = context.getSharedPreferences("PREFS_FILE", Context.MODE_PRIVATE);
	    
	    try {
    		JSONObject banner = null;
    		// A missing preference gives an empty string, which JSONArray rejects with
    		// JSONException, so no field is set.
    		JSONArray banners = new JSONArray(settings.getString("PREFS_BANNERS", ""));
    		if (banners != null && banners.length() > 0) {
    			int i = Utils.getRandom(context, 0, banners.length()-1);
    			banner = new JSONObject(banners.getString(i));
	    	}
    		if (banner != null) {
    			// Fields are assigned in order, so a missing IMAGE or URL key throws after mType
    			// is set and leaves a partly filled banner; an unknown TYPE gives a null mType.
    			mType = BannerType.getType(banner.getString("TYPE"));
    			mImage = banner.getString("IMAGE");
    			mUrl = banner.getString("URL");
    			if (!mImage.equals("")) {
    				// The bitmap is fetched during construction, and only when the image address
    				// is non-empty.
    				mBitmap = BitmapFromUrl.getBitmapFromUrl(context, mImage);
    			}
    		}
	    } catch (JSONException e) {}
	}
	
}
