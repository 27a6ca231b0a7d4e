/*
 * Home-screen widget provider that draws the current quote and author, kept in the private
 * "PREFS_FILE" preferences, into RemoteViews. onUpdate redraws each given widget id. The custom
 * INTENT_UPDATE_COMPLETED broadcast redraws every instance of this provider at once. Deletion
 * broadcasts are sent to onDeleted by hand, and all other actions go to the base class.
 * buildUpdate applies the saved text and background colors on API 8 and later, plus a bitmap read
 * from the app-private file "widget_image".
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

public class AppWidget extends AppWidgetProvider implements Constants {
	private static final String TAG = "AppWidget";
	
	private final static boolean KEYGUARD=false;

	@Override
	public void onReceive(Context context, Intent intent) {
		
		final String action = intent.getAction();
		
		// The widget id is read from the extras and passed on only when present; an intent without
		// an id is ignored.
		if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
			final int appWidgetId = intent.getExtras().getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				this.onDeleted(context, new int[] { appWidgetId });
			}
		} else if (action.equals("llc.auroraappdesign.ybv.intent.action.INTENT_UPDATE_COMPLETED")) {
			final ComponentName me = new ComponentName(context, AppWidget.class);
			AppWidgetManager mgr = AppWidgetManager.getInstance(context);
			// Updating by ComponentName pushes the same views to every placed instance of this
			// widget.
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


	public RemoteViews buildUpdate(Context context, boolean keyguard) {
		final Resources res = context.getResources();
		
		RemoteViews updateViews = null;

		SharedPreferences prefs = 
			context.getSharedPreferences("PREFS_FILE", Context.MODE_PRIVATE);
		
		final String defaultText = res.getString(R.string.default_quote);
		String quoteText = prefs.getString("PREFS_QUOTE", defaultText); 
		// Stored quotes use "<br>" for line breaks, and plain TextView text needs newlines
		// instead.
		quoteText = quoteText.replace("<br>", "\n");
		final String defaultAuthor = res.getString(R.string.default_author);
		String authorText = prefs.getString("PREFS_AUTHOR", defaultAuthor); 

		final String imageUrl = 
			prefs.getString("PREFS_WIDGET_IMAGE_FILENAME", ""); 
			
		// this provider always uses its own KEYGUARD setting
		if (KEYGUARD) {
			updateViews = 
				new RemoteViews(context.getPackageName(), R.layout.app_widget_keyguard_layout);
		}
		else {
			updateViews = 
				new RemoteViews(context.getPackageName(), R.layout.app_widget_layout);
		}
					
		updateViews.setTextViewText(R.id.quote_text, quoteText);
		updateViews.setTextViewText(R.id.author_text, authorText);
		
		final Intent launchIntent = new Intent(context, Launch.class);
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		launchIntent.putExtra("EXTRAS_LAUNCH", "widget");
		// The tap intent works for every tap; its request code keeps it apart from the
		// notifications' taps.
		final PendingIntent launchPendingIntent = PendingIntent.getActivity(context, WIDGET_REQUEST_CODE, launchIntent, 0);
		updateViews.setOnClickPendingIntent(R.id.widget_layout, launchPendingIntent);
		
		if (!KEYGUARD) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				int textColor = 
					prefs.getInt("PREFS_TEXT_COLOR", Color.BLACK); 
				updateViews.setTextColor(R.id.quote_text, textColor);
				updateViews.setTextColor(R.id.author_text, textColor);
		
				int backgroundColor = 
						prefs.getInt("PREFS_BKGD_COLOR", -1); 
				// -1 means no background color was saved, so the default light-blue drawable is
				// used instead of a flat color.
				if (backgroundColor == -1) {
					updateViews.setInt(R.id.widget_layout, "setBackgroundResource", R.drawable.widget_background_blue_light);						
				}
				else {
					updateViews.setInt(R.id.widget_layout, "setBackgroundColor", backgroundColor);
				}
			}
			// The preference is only tested for being non-empty; the bitmap itself always comes
			// from the private file "widget_image". If decoding fails, the layout's default image
			// stays.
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
