/*
 * Lock-screen widget provider that draws the same stored quote and author as the home-screen
 * widget, using the keyguard layout. Its KEYGUARD constant is true, and every call to buildUpdate
 * in this class passes it. That keyguard layout is the only one this buildUpdate creates. The
 * INTENT_UPDATE_COMPLETED broadcast and ACTION_APPWIDGET_OPTIONS_CHANGED both rebuild the views
 * for every instance of this provider. onUpdate rebuilds per id. The colour and image steps run
 * only when keyguard is false, so on the lock screen the layout's default colours and image stay
 * in place.
 */
package llc.auroraappdesign.ybv;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.widget.RemoteViews;

import java.io.FileInputStream;
import java.io.IOException;

import llc.auroraappdesign.Constants;

public class AppWidgetKeyguard extends AppWidgetProvider implements Constants {
	private static final String TAG = "AppWidgetKeyguard";
	
	private final static boolean KEYGUARD=true;

	@Override
	public void onReceive(Context context, Intent intent) {
		
		final String action = intent.getAction();
		
		// The deletion id is taken from the extras and forwarded to onDeleted only when one is
		// present.
		if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
			final int appWidgetId = intent.getExtras().getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				this.onDeleted(context, new int[] { appWidgetId });
			}
		} else if (action.equals("llc.auroraappdesign.ybv.intent.action.INTENT_UPDATE_COMPLETED")) {
			final ComponentName me = new ComponentName(context, AppWidgetKeyguard.class);
			AppWidgetManager mgr = AppWidgetManager.getInstance(context);
			
			intent.getExtras().getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
			// Updates by ComponentName, so every lock-screen instance gets the same views whatever
			// id the intent carried.
			mgr.updateAppWidget(me, buildUpdate(context, KEYGUARD));
		} else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)) {
			final ComponentName me = new ComponentName(context, AppWidgetKeyguard.class);
			AppWidgetManager mgr = AppWidgetManager.getInstance(context);
			intent.getExtras().getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
			mgr.updateAppWidget(me, buildUpdate(context, KEYGUARD));
		} else {
			super.onReceive(context, intent);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		for (int appWidgetId : appWidgetIds) {
				appWidgetManager.updateAppWidget(appWidgetId, buildUpdate(context, KEYGUARD));
		}
	}


	/**
	 * The views are built fresh on each call from the current preferences, so the widget always
	 * shows the latest stored quote.
	 */
	public RemoteViews buildUpdate(Context context, boolean keyguard) {
		final Resources res = context.getResources();
		
		RemoteViews updateViews = null;

		SharedPreferences prefs = 
			context.getSharedPreferences("PREFS_FILE", Context.MODE_PRIVATE);
		
		final String defaultText = res.getString(R.string.default_quote);
		String quoteText = prefs.getString("PREFS_QUOTE", defaultText); 
		// Turns the stored "<br>" markers into newlines for plain TextView text.
		quoteText = quoteText.replace("<br>", "\n");
		final String defaultAuthor = res.getString(R.string.default_author);
		String authorText = prefs.getString("PREFS_AUTHOR", defaultAuthor); 

		final String imageUrl = 
			prefs.getString("PREFS_WIDGET_IMAGE_FILENAME", ""); 
			
		if (keyguard) {
			updateViews = 
				new RemoteViews(context.getPackageName(), R.layout.app_widget_keyguard_layout);
		}
					
		updateViews.setTextViewText(R.id.quote_text, quoteText);
		updateViews.setTextViewText(R.id.author_text, authorText);
		
		final Intent launchIntent = new Intent(context, Launch.class);
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		launchIntent.putExtra("EXTRAS_LAUNCH", "widget");
		// WIDGET_REQUEST_CODE with the same Launch intent resolves to the same PendingIntent as
		// the home-screen widget's tap.
		final PendingIntent launchPendingIntent = PendingIntent.getActivity(context, WIDGET_REQUEST_CODE, launchIntent, 0);
		updateViews.setOnClickPendingIntent(R.id.widget_layout, launchPendingIntent);
		
		// Only the non-keyguard case applies saved colors and a custom image.
		if (!keyguard) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				int textColor = 
					prefs.getInt("PREFS_TEXT_COLOR", Color.BLACK); 
				updateViews.setTextColor(R.id.quote_text, textColor);
				updateViews.setTextColor(R.id.author_text, textColor);
		
				int backgroundColor = 
						prefs.getInt("PREFS_BKGD_COLOR", -1); 
				// -1 stands for no saved color and selects the default drawable.
				if (backgroundColor == -1) {
					updateViews.setInt(R.id.widget_layout, "setBackgroundResource", R.drawable.widget_background_blue_light);						
				}
				else {
					updateViews.setInt(R.id.widget_layout, "setBackgroundColor", backgroundColor);
				}
			}
			
			if (!imageUrl.equals("")) {
				try {
					FileInputStream fis = context.openFileInput("widget_image");				
					if (fis != null) {
						final Bitmap bitmap = BitmapFactory.decodeStream(fis);
						if (bitmap != null) {
							updateViews.setImageViewBitmap(R.id.image, bitmap);
						}
						
						fis.close();
					}	
				}
				catch (IllegalArgumentException e) {
				}
				catch (IOException e) {
				} catch (Exception e) {
				}
			}
			else {
				updateViews.setImageViewResource(R.id.image, R.drawable.icon);
			}
		}
		
		return updateViews;
	}

	public static String getSafeFilename(String url){
		url = url.replace("http://", "");
		url = url.replace("/", "");
		url = url.replace("?", "");
		url = url.replace("#", "");
		url = url.replace(".", "");
		return url; 				
	}
	
}
