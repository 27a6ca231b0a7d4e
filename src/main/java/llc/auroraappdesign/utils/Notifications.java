/*
 * Posts and removes the app's two status-bar notifications, and asks the widget to refresh. The
 * new-quote notification uses id 0 and the ongoing quote notification id 1, so both can show at
 * once and each hide method cancels only its own. Tapping either one opens Launch; the ongoing one
 * adds an extra that marks where the launch came from.
 */
package llc.auroraappdesign.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import llc.auroraappdesign.Constants;
import llc.auroraappdesign.ybv.Launch;
import llc.auroraappdesign.ybv.R;

public class Notifications implements Constants {
	
	/**
	 * Each value is used both as the notification id and as the PendingIntent request code.
	 */
	private static final int NEW_QUOTE_NOTIFICATION = 0;
	private static final int ONGOING_NOTIFICATION = 1;
	
	/**
	 * Posts a plain notification with notification_text as both ticker and body; CLEAR_TOP with
	 * SINGLE_TOP brings an existing Launch to the top of its task rather than stacking a new one.
	 * Any exception from notify is swallowed, so a failed post gives no sign.
	 */
	public static void showNotification(Context context) {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
		int icon = R.drawable.notify_icon;
		CharSequence tickerText = context.getResources().getString(R.string.notification_text);
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);		
		CharSequence contentTitle = context.getResources().getString(R.string.app_name);
		CharSequence contentText = context.getResources().getString(R.string.notification_text);
		Intent notificationIntent = new Intent(context, Launch.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
		        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context, NEW_QUOTE_NOTIFICATION, notificationIntent, 0);
		
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		
		try {
			mNotificationManager.notify(NEW_QUOTE_NOTIFICATION, notification);	
		} catch (SecurityException se) {
		} catch (Exception e) {
			
		}
	}
	
	public static void hideNotification(Context context) {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
		mNotificationManager.cancel(NEW_QUOTE_NOTIFICATION);
	}
	
	public static void showOngoingNotification(Context context) {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
		int icon = R.drawable.notify_icon;
		CharSequence tickerText = context.getResources().getString(R.string.app_name);
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);			
		// Assigning the field replaces any other flags; an ongoing event cannot be swiped away by
		// the user.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		
		SharedPreferences settings = context.getSharedPreferences("PREFS_FILE", Context.MODE_PRIVATE);
		// Each <br> in the stored quote becomes a newline so the notification text breaks lines;
		// the default resources apply when nothing is stored.
		String text = settings.getString("PREFS_QUOTE", context.getResources().getString(R.string.default_quote)).replace("<br>", "\n");
		String author = settings.getString("PREFS_AUTHOR", context.getResources().getString(R.string.default_author));
	
		RemoteViews contentView;
		// Both layouts are filled through the same quote_text and author_text ids.
		if(settings.getBoolean("prefs_kindle_layout", false))
			contentView = new RemoteViews(context.getPackageName(), R.layout.ongoing_notification_kindle);//Kindle layouts
		else
			contentView = new RemoteViews(context.getPackageName(), R.layout.ongoing_notification);
		
		contentView.setTextViewText(R.id.quote_text, text);
		contentView.setTextViewText(R.id.author_text, author);
						
		notification.contentView = contentView;									
						
		Intent notificationIntent = new Intent(context, Launch.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
		        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notificationIntent.putExtra("EXTRAS_LAUNCH", "ongoing");			
		// Intents differing only in extras match the same PendingIntent, so this one has its own
		// request code, apart from the new-quote notification's 0, to keep its extra.
		PendingIntent contentIntent = PendingIntent.getActivity(context, ONGOING_NOTIFICATION, notificationIntent, 0);
		
		notification.contentIntent = contentIntent;
		// Posting again with the same id replaces the shown ongoing notification, so repeat calls
		// refresh the quote.
		mNotificationManager.notify(ONGOING_NOTIFICATION, notification);
	}
	
	public static void hideOngoingNotification(Context context) {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
		mNotificationManager.cancel(ONGOING_NOTIFICATION);
	}
	
	/**
	 * Sends a broadcast with the INTENT_UPDATE_COMPLETED action and INTENT_STATUS set to
	 * WIDGET_ONLY; only receivers registered for that action react.
	 */
	public static void updateWidget(Context context) {
		Intent statusIntent = new Intent();	
		statusIntent.setAction("llc.auroraappdesign.ybv.intent.action.INTENT_UPDATE_COMPLETED");
		statusIntent.putExtra("INTENT_STATUS", "WIDGET_ONLY");
		context.sendBroadcast(statusIntent);
	}
}
