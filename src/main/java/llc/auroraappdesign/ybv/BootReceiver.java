/*
 * Shows the ongoing notification again whenever the "ongoing_notification" default preference is
 * true, and does nothing when it is false or unset.
 */
package llc.auroraappdesign.ybv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import llc.auroraappdesign.Constants;
import llc.auroraappdesign.utils.Notifications;

public class BootReceiver extends BroadcastReceiver implements Constants {
	
	private static final String TAG = "BootReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
        
		boolean showOngoing =
			PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
				"ongoing_notification", false);
		
		if (showOngoing) {
		    Notifications.showOngoingNotification(context);
		}
    }   
	
}
