/*
 * Builds the app's option dialogs and share actions as static helpers that each take a Context. On
 * start-up, checkWhatsNew shows the release-notes dialog once for each value of the whats_new_date
 * string. Otherwise it hands over to checkNewMessage, which shows a message kept in
 * SharedPreferences once for each message id. Both keep their dialog in one static field so that
 * closeAlert can dismiss it. The share menus pass the tapped label back into shareText or
 * shareApp, which match it against the same string resources and route it to email, SMS, the
 * clipboard, a chooser or the Facebook activity. The share text comes from static fields on
 * MainActivity, and most actions report an event name through MainActivity.callFlurry.
 */
package llc.auroraappdesign.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.Spannable;
import android.text.util.Linkify;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.GregorianCalendar;

import llc.auroraappdesign.Constants;
import llc.auroraappdesign.ui.UITools;
import llc.auroraappdesign.ybv.MainActivity;
import llc.auroraappdesign.ybv.PostToFacebook;
import llc.auroraappdesign.ybv.R;
import llc.auroraappdesign.ybv.SubmitCommentActivity;

public class AppOptions implements Constants {
	/**
	 * Email types for sendEmail; any other value makes sendEmail do nothing.
	 */
	public static final int FEATURE_SUGGESTION = 110701;
	public static final int HELP_EMAIL = 110702;
	private static final String TAG = "AppOptions";
	/**
	 * Holds the last dialog built by checkWhatsNew or checkNewMessage, replacing any earlier one,
	 * so closeAlert can dismiss it; the credits and share dialogs are never stored here and
	 * closeAlert cannot reach them.
	 */
	private static AlertDialog mAlertDialog;
	
	/**
	 * Shows the what's-new dialog when forceDisplay is set or the stored PREFS_WHATS_NEW_DATE
	 * differs from the whats_new_date resource; otherwise it checks for a pending message, so one
	 * call shows at most one of the two dialogs. The debug flag only switches logging.
	 */
	public static void checkWhatsNew(final Context context, boolean forceDisplay, boolean debug) {
		if(debug) Log.d(TAG, "checkWhatsNew: starting...");
		
		final SharedPreferences settings = context.getSharedPreferences("PREFS_FILE", Context.MODE_PRIVATE);	
		if(forceDisplay || !(settings.getString("PREFS_WHATS_NEW_DATE", "").equals(context.getResources().getString(R.string.whats_new_date)))) {
			// The new date is saved before show(), so a dialog that fails to appear still counts
			// as seen and will not return until the resource changes or forceDisplay is passed.
			settings.edit().putString("PREFS_WHATS_NEW_DATE", context.getResources().getString(R.string.whats_new_date)).commit();

			TextView textView = new TextView(context);
			textView.setTextSize(18);
			textView.setText(context.getResources().getString(R.string.whats_new_text));
			textView.setBackgroundColor(Color.WHITE);
			textView.setTextColor(Color.BLACK);
			textView.setPadding(9, 5, 9, 5);
		
			final AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setIcon(context.getResources().getDrawable(R.drawable.icon))  
			    .setTitle(context.getResources().getString(R.string.app_name)) 
			    .setView(textView)
			    .setPositiveButton(context.getResources().getString(R.string.button_rate), new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int id) {
			        	// Rate opens the store page and then cancels; Suggest opens the
			        	// feature-suggestion email chooser; Later only cancels.
			        	AppOptions.rateApp(context);
			        	dialog.cancel();
			        }
			    })
			    .setNeutralButton(context.getResources().getString(R.string.button_later), new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int id) {
			            dialog.cancel();
			        }
			    })
			    .setNegativeButton(context.getResources().getString(R.string.button_suggest), new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int id) {
			        	AppOptions.sendEmail(context, FEATURE_SUGGESTION);
			        	dialog.cancel();
			        }
			    });
				mAlertDialog = builder.create();
				// Any failure of show() is swallowed, with a log and stack trace only when debug
				// is set.
				try {
					mAlertDialog.show();
				} catch (Exception e) {
					if(debug) Log.e(TAG, "checkWhatsNew: EXCEPTION!");
					if(debug) e.printStackTrace();
				}
			
		} else {
			checkNewMessage(context, settings, false, debug);
		}
	}
	
	/**
	 * Shows the text stored under PREFS_MESSAGE when PREFS_MESSAGE_ID differs from
	 * LAST_MESSAGE_SHOWN_ID, or when force is set; a null settings argument makes it open the
	 * preferences file itself.
	 */
	private static void checkNewMessage(final Context context, SharedPreferences settings, boolean force, boolean debug) {
		if(debug) Log.d(TAG, "checkNewMessage: starting...");
		
		if(settings == null)
			settings = context.getSharedPreferences("PREFS_FILE", Context.MODE_PRIVATE);	
		
		String newMessageId = settings.getString("PREFS_MESSAGE_ID", "");
			
		if(force || !(newMessageId.equals(settings.getString("LAST_MESSAGE_SHOWN_ID", "")))) {
			// The id is marked as shown and PREFS_SUPPORT_COMPLETED reset before the text is
			// checked, so a blank message still uses up its id and shows nothing.
			settings.edit().putString("LAST_MESSAGE_SHOWN_ID", newMessageId).commit();
			settings.edit().putBoolean("PREFS_SUPPORT_COMPLETED", false).commit();
				
			// Without a stored URL the button falls back to the market_rate_apps prefix plus this
			// package name, the same target rateApp builds.
			final String messageUrl = settings.getString("PREFS_MESSAGE_URL", (context.getResources().getString(R.string.market_rate_apps) + context.getPackageName()));
			String message = settings.getString("PREFS_MESSAGE", "");
			if(!(message.trim().equals(""))) {	
				if(debug) Log.d(TAG, "checkNewMessage:");
				if(debug) Log.d(TAG, "  message = >>" + message + "<<");
				
				String buttonText = "";
				
				// Both texts are stored URL-encoded; URLDecoder turns %XX sequences into
				// characters and '+' into a space, so Hello%2C+friend becomes Hello, friend. UTF-8
				// is a charset every Java platform must support, so the catch is not expected to
				// run; if it did, buttonText would stay empty.
				try {
					message = URLDecoder.decode(message, "UTF-8");
					buttonText = URLDecoder.decode( settings.getString("PREFS_MESSAGE_BUTTON_TEXT", ""), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					if(debug) e.printStackTrace();
				}
				
				if(debug) Log.d(TAG, "  decoded = >>" + message + "<<");
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context); 
				alertDialogBuilder.setIcon(R.drawable.icon);
				alertDialogBuilder.setTitle(R.string.app_name);
				alertDialogBuilder.setMessage(message);
				// The single button routes by URL: the fixed prefix in the first test opens the
				// app wall, a URL containing the second marker string opens the comment screen,
				// and anything else opens as a web page.
				alertDialogBuilder.setNeutralButton(buttonText,
						new DialogInterface.OnClickListener() {		
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(messageUrl.startsWith("http://ad.leadboltads.net")) {
									UITools.showAppWall(context);
								} else if(messageUrl.contains("BibleDailyApp")) {
									// Clearing the flag makes later getShareMessage and
									// email-share calls stop using the web page's URL and title.
									MainActivity.mWebViewOpen = false;
									Intent intent = new Intent(context, SubmitCommentActivity.class);
									context.startActivity(intent);
								} else {
									Utils.launchWebPage(context, messageUrl);
								}
							}		
						});
				// Stored in mAlertDialog so closeAlert dismisses this dialog rather than an older
				// one.
				mAlertDialog = alertDialogBuilder.create(); 
				mAlertDialog.show();	
			}
		}
	}
	
	/**
	 * Dismisses only the dialog last stored in mAlertDialog, and only while it is showing; with
	 * nothing stored or nothing showing it does nothing.
	 */
	public static void closeAlert() {
		if(mAlertDialog != null && mAlertDialog.isShowing()) { 
		    mAlertDialog.dismiss(); 
		} 
	}
	
	public static void showCreditsDialog(final Context context) {
		String versionInfo;
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		    versionInfo = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e1) {
		    return;
		}
		
		Calendar cal = new GregorianCalendar();
		String copyrightInfo = "\u00A9" + cal.get(Calendar.YEAR) + " " + context.getResources().getString(R.string.publisher_name);
		String text = String.format(context.getResources().getString(R.string.credits),versionInfo,copyrightInfo,
				context.getResources().getString(R.string.publisher_name),context.getResources().getString(R.string.publisher_email_address),
				context.getResources().getString(R.string.privacy_link));
		
		// The formatted text is parsed as HTML first, then Linkify scans the view for web, email
		// and phone links so they become tappable.
		@SuppressWarnings("deprecation")
		CharSequence charSequence = Html.fromHtml(text);

		Spannable spannable = Spannable.Factory.getInstance().newSpannable(charSequence);	
		TextView textView = new TextView(context);
		textView.setTextSize(18);
		textView.setText(spannable);
		Linkify.addLinks(textView, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
		int defaultColor = textView.getTextColors().getDefaultColor();
		textView.setTextColor(defaultColor);
		textView.setBackgroundColor(Color.WHITE);
		textView.setTextColor(Color.BLACK);
		textView.setPadding(9, 5, 9, 5);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(context.getResources().getDrawable(R.drawable.icon))
				.setTitle(context.getResources().getString(R.string.app_name)).setView(textView)
				.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		
		AlertDialog alert = builder.create();
		alert.show();

		 // The ShowCredits event is reported once the dialog has been shown.
		 MainActivity.callFlurry("ShowCredits", false);
	}
	
	/**
	 * Opens an email chooser addressed to feature_email_address; the two known types differ only
	 * in the subject resource, which is followed by a space and the app name.
	 */
	public static void sendEmail(Context context, int emailType) { 
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);   		            			        
        /* Fill it with Data */   
        emailIntent.setType("text/plain");
        
        switch(emailType) {  
	        case FEATURE_SUGGESTION:
	        	emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{context.getResources().getString(R.string.feature_email_address)}); //set Developer Email Address
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.feature_email_subject) + " " + context.getResources().getString(R.string.app_name)); //Email Subject
				context.startActivity(Intent.createChooser(emailIntent, "Email")); //chose to open this email intent
				break;
	        case HELP_EMAIL:
	        	emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{context.getResources().getString(R.string.feature_email_address)}); //set Developer Email Address
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.help_email_subject) + " " + context.getResources().getString(R.string.app_name)); //Email Subject
				context.startActivity(Intent.createChooser(emailIntent, "Email")); //chose to open this email intent
				break;
		}
    }
	
	/**
	 * Lists six share choices; the tapped label itself, not its index, goes to shareText, so each
	 * label must equal the resource that shareText compares against.
	 */
	public static void shareTextPrompt(final Context context) {
		final CharSequence[] items = { context.getResources().getString(R.string.options_share_app_text),
				context.getResources().getString(R.string.share_clipboard),
				context.getResources().getString(R.string.options_share_facebook_text),
				context.getResources().getString(R.string.options_share_email_text),
				context.getResources().getString(R.string.options_share_to_text_text),
				context.getResources().getString(R.string.options_share_to_more_text) };
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(context.getResources().getDrawable(R.drawable.icon));
		builder.setTitle(context.getResources().getString(R.string.options_share_text_text));
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		        AppOptions.shareText(context, (String)items[item]);
		    }
		});
		
		AlertDialog alert = builder.create();
		// The cancel button is attached to the created dialog rather than the builder, and it only
		// cancels.
		alert.setButton(context.getResources().getString(R.string.dialog_cancel_text), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		
		alert.show();
	}
	
	/**
	 * Routes a choice by comparing it with the same string resources used in shareTextPrompt, and
	 * the first match wins; a label that matches none, including the "more" entry, falls through
	 * to shareMore.
	 */
	public static void shareText(Context context, String choiceObject) {
		if(choiceObject.equals(context.getResources().getString(R.string.options_share_facebook_text))) {
			postFacebook(context);
		} else if (choiceObject.equals(context.getResources().getString(R.string.options_share_email_text))) {
			String title = context.getResources().getString(R.string.share_verse_email_subject) + " " + context.getResources().getString(R.string.app_name);
			// While a web page is open, its title replaces the default subject of
			// share_verse_email_subject plus app name.
			if(MainActivity.mWebViewOpen)
				title = MainActivity.mWebTitle;
			
			shareEmail(context, title, getShareMessage(context));
		} else if (choiceObject.equals(context.getResources().getString(R.string.options_share_to_text_text))) {
			shareToText(context, getShareMessage(context));
		} else if (choiceObject.equals(context.getResources().getString(R.string.options_share_app_text))) {
			shareAppPrompt(context);
		} else if (choiceObject.equals(context.getResources().getString(R.string.share_clipboard))) {
			shareClipboard(context);
		} else {
			shareMore(context, getShareMessage(context));
		}
	}
	
	/**
	 * Below Honeycomb it uses the older android.text.ClipboardManager, which takes plain text;
	 * newer versions get a ClipData labelled with the app name. Any exception is caught and
	 * reported as ShareClipboardFAIL in place of the success event.
	 */
	@SuppressLint("NewApi")
	private static void shareClipboard(Context context) {
		try {
		    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
		        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		        cm.setText(getShareMessage(context));
		    } else {
		        android.content.ClipboardManager cm = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE); 
		        String label = context.getResources().getString(R.string.app_name);
		        ClipData clip = ClipData.newPlainText(label, getShareMessage(context));
		        cm.setPrimaryClip(clip);
		    }
		    
		    MainActivity.callFlurry("ShareClipboard", false);
		} catch (Exception e) {
		    MainActivity.callFlurry("ShareClipboardFAIL", false);
		}
	}
	
	/**
	 * Offers email, text or more for sharing the app itself; the ShareApp event is reported when
	 * the list is shown, before any choice is made.
	 */
	private static void shareAppPrompt(final Context context) {
		final CharSequence[] items = { context.getResources().getString(R.string.options_share_email_text),
				context.getResources().getString(R.string.options_share_to_text_text),
				context.getResources().getString(R.string.options_share_to_more_text) };
				
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(context.getResources().getDrawable(R.drawable.icon));
		builder.setTitle(context.getResources().getString(R.string.options_share_app_text));
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		        AppOptions.shareApp(context, (String)items[item]);
		    }
		});
		
		AlertDialog alert = builder.create();
		alert.show();

		MainActivity.callFlurry("ShareApp", false);
	}
	
	/**
	 * Builds a fixed message from the app name, app_for_android and share_app_link, joined by a
	 * space and a blank line, then sends it by the chosen route; a label matching none of the
	 * three does nothing.
	 */
	public static void shareApp(Context context, String choiceObject) {
		final String title = context.getResources().getString(R.string.app_name) + " " + context.getResources().getString(R.string.app_for_android);
		final String message = context.getResources().getString(R.string.app_name) + " \n\n" +
        		context.getResources().getString(R.string.app_for_android) + " \n\n" +
        		context.getResources().getString(R.string.share_app_link);
		
		if(choiceObject.equals(context.getResources().getString(R.string.options_share_email_text))) {
            shareEmail(context, title, message);
		} else if (choiceObject.equals(context.getResources().getString(R.string.options_share_to_text_text))) {
            shareToText(context, message);
        } else if (choiceObject.equals(context.getResources().getString(R.string.options_share_to_more_text))) {
        	shareMore(context, message);
        }
	}

	/**
	 * Starts ACTION_SEND directly, without a chooser, so a device with no handler throws
	 * ActivityNotFoundException, which becomes a toast; ShareEmail is reported whether or not the
	 * start succeeded.
	 */
	private static void shareEmail(Context context, String title, String message) {
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "" });
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
        intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "Unable to share to email", Toast.LENGTH_LONG).show();
		}
		
		MainActivity.callFlurry("ShareEmail", false);
	}

	/**
	 * Opens the messaging app through ACTION_VIEW with the mms-sms type and passes the text in the
	 * sms_body extra; a missing handler shows a toast, and ShareText is reported either way.
	 */
	private static void shareToText(Context context, String message) {
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);  
		sendIntent.putExtra("sms_body", message);  
		sendIntent.setType("vnd.android-dir/mms-sms");  
		
		try {
            context.startActivity(sendIntent);
        } catch (ActivityNotFoundException ex) {
        	Toast.makeText(context, "Set your default text messaging app", Toast.LENGTH_LONG).show();
            ex.printStackTrace();
        } 
		
		MainActivity.callFlurry("ShareText", false);
    }
	
	/**
	 * Wraps ACTION_SEND in a chooser titled Share, with the app name as subject; ShareMore is
	 * reported even when the start fails.
	 */
	private static void shareMore(Context context, String message) {
		Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name));
        intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
        try {
            context.startActivity(Intent.createChooser(intent, "Share"));
        } catch (ActivityNotFoundException e) {
        	Toast.makeText(context, "Unable to share", Toast.LENGTH_LONG).show();
        }
        
        MainActivity.callFlurry("ShareMore", false);
	}
	
	// Showing more apps from the developer
	public static void moreApps(Context context) {
		String url = context.getResources().getString(R.string.market_more_apps) + context.getResources().getString(R.string.market_publisher);

		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
		try {
			context.startActivity(intent);
			MainActivity.callFlurry("MoreApps", false);
        } catch (ActivityNotFoundException e) {
        }
	}

	/**
	 * Appends this package name to market_rate_apps; RateApp is reported only if startActivity
	 * returns without throwing.
	 */
	public static void rateApp(Context context) {
		String packageName = context.getPackageName();
		String url = context.getResources().getString(R.string.market_rate_apps) + packageName;
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
		try {
			context.startActivity(intent);
			MainActivity.callFlurry("RateApp", false);
        } catch (ActivityNotFoundException e) {
        }
	}
		
	/**
	 * Starts the PostToFacebook activity and reports PostFacebook.
	 */
	private static void postFacebook(Context context) { 
		/* Create the Intent */
		Intent facebookIntent =	new Intent(context, PostToFacebook.class);
		context.startActivity(facebookIntent);
		
        MainActivity.callFlurry("PostFacebook", false);
	}
	
	/**
	 * Picks the share text from MainActivity's static state: the open web page's URL first, else
	 * the verse comment when mShareVerse is set, else the quote with its author; each form ends
	 * with a blank line, the app name, a space and share_app_link.
	 */
	public static String getShareMessage(final Context context) {
		String message;
		
		if(MainActivity.mWebViewOpen) {
			message = MainActivity.mWebUrl + "\n\n" +
	        		context.getResources().getString(R.string.app_name) + " " +
	        		context.getResources().getString(R.string.share_app_link);
		} else {
			if(MainActivity.mShareVerse) {
				// Every call in the verse case sets mShareVerseStatus, so choosing email, text,
				// more or clipboard while a verse is selected sets the flag.
				MainActivity.mShareVerseStatus = true;
				message = MainActivity.mShareCommentText + "\n\n" + 
						context.getResources().getString(R.string.app_name) + " " +
						context.getResources().getString(R.string.share_app_link);
			} else {		
				// With mQuote "Be still" and mAuthor "Anon", this gives "Be still (Anon) "
				// followed by a blank line, the app name, a space and the link.
				message = MainActivity.mQuote + " (" + MainActivity.mAuthor + ") \n\n" +
		        		context.getResources().getString(R.string.app_name) + " " +
		        		context.getResources().getString(R.string.share_app_link);
			}
		}
		
		return message;
	}
}
