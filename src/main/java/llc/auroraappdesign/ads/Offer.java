/*
 * Picks one random offer from the PREFS_OFFERS JSON array in shared preferences during
 * construction and fills its public type and URL fields.
 */
package llc.auroraappdesign.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import llc.auroraappdesign.Constants;
import llc.auroraappdesign.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Offer implements Constants {
	
	/**
	 * Constants
	 */
	private static final String TAG = "Offer";
	
	/**
	 * Variables
	 */
	public OfferType mType;
	public String mImage;
	public String mUrl;
	public Bitmap mBitmap;

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public Offer(Context context) {
		getOffer(context);
	}

	/**
	 * Get an offer from json string
	 * 
	 * @param context
	 */
	private void getOffer(Context context) {
		SharedPreferences settings = context.getSharedPreferences("PREFS_FILE", Context.MODE_PRIVATE);
	    
	    try {
	    	String offersJson = settings.getString("PREFS_OFFERS", "");
    		JSONObject offer = null;
    		// A missing preference gives an empty string, which JSONArray rejects with
    		// JSONException, so mType and mUrl stay null.
    		JSONArray offers = new JSONArray(offersJson);
    		if (offers != null && offers.length() > 0) {
    			int i = Utils.getRandom(context, 0, offers.length()-1);
    			offer = new JSONObject(offers.getString(i));
	    	}
    		if (offer != null) {
    			// An unrecognised TYPE gives a null mType; a missing URL key throws after mType
    			// has already been set.
    			mType = OfferType.getType(offer.getString("TYPE"));
    			mUrl = offer.getString("URL");
    		}
	    } catch (JSONException e) {}
	}
	
}
