/*
 * Static helpers for showing toasts, a one-button alert dialog and an offer web page. showDialog
 * can also finish the calling activity when its button is pressed, and it swallows any failure to
 * show, logging it only when debug is set. showAppWall picks the page from an Offer and falls back
 * to one offer type when none is set.
 */
package llc.auroraappdesign.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import llc.auroraappdesign.Constants;
import llc.auroraappdesign.ads.Offer;
import llc.auroraappdesign.ads.OfferType;
import llc.auroraappdesign.utils.Utils;
import llc.auroraappdesign.ybv.R;

/**
 * Static class for holding the common UI code like: Dialogs, Toast and more.
 *
 */
public class UITools implements Constants {
	private static final String TAG = "UITools";

	/**
	 * isLong picks LENGTH_LONG over LENGTH_SHORT.
	 */
	public static void showToast(final Context c, final boolean isLong, final String message) {
		if (isLong) {
			Toast.makeText(c, message, Toast.LENGTH_LONG).show();
		}
		else {
			Toast.makeText(c, message, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * This variant can pin the toast to the top edge, 50 pixels down, instead of its default
	 * position.
	 */
	public static void showToast(final Context c, final boolean isLong, final String message, final boolean top) {
		Toast toast = Toast.makeText(c, message, Toast.LENGTH_SHORT);

		if (isLong) {
			toast.setDuration(Toast.LENGTH_LONG);
		}
		if (top) {
			toast.setGravity(Gravity.TOP, 0, 50);
		}

		toast.show();
	}

	/**
	 * With finished true the OK button also finishes the context, which must then be an Activity
	 * or the cast fails.
	 */
	public static void showDialog(final Context context, final String message, final boolean finished, final boolean debug) {
		// create the display dialog to be used
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setMessage(message);
		// Not cancelable, so only the OK button closes it.
		builder.setCancelable(false);
		builder.setNeutralButton(context.getResources().getString(R.string.button_ok_text), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int id) {
				dialog.dismiss();

				if (finished) {
					((Activity) context).finish();
				}
			}
		});

		// show the dialog to the user
		try {
			builder.show();
		}
		catch (WindowManager.BadTokenException exception) {
			// Thrown when the context's window cannot host the dialog, for example after the
			// activity has finished; the dialog is then simply not shown.
			if (debug) {
				Log.e(TAG, "showDialog: EXCEPTION! BadTokenException");
			}
			if (debug) {
				exception.printStackTrace();
			}
		}
		catch (Exception exception) {
			if (debug) {
				Log.e(TAG, "showDialog: EXCEPTION!");
			}
			if (debug) {
				exception.printStackTrace();
			}
		}
	}

	/**
	 * A missing offer type falls back to the type checked first, whose URL is opened with no
	 * emptiness check; the second type opens nothing, and any other type opens only a non-null,
	 * non-empty URL.
	 */
	public static void showAppWall(final Context activity) {
		Offer offer = new Offer(activity);
		if (offer.mType == null) {
			offer.mType = OfferType.LeadBolt;
		}

		if (offer.mType == OfferType.LeadBolt) {
			Utils.launchWebPage(activity, offer.mUrl);
		}
		else if (offer.mType == OfferType.AppBrain) {
			// we don't do anything for app brain.
		}
		else {
			if ((offer.mUrl != null) && !offer.mUrl.equals("")) {
				Utils.launchWebPage(activity, offer.mUrl);
			}
		}
	}
}
