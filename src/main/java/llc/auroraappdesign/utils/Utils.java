/*
 * Static helpers for an Android app that read device and package state, open a web page or the
 * system uninstall screen, strip characters from a name, and draw bounded random numbers. The rest
 * map a provider, an int equal to a BibleVersions ordinal, to the version code strings used for
 * text, BibleGateway text and BibleGateway audio. Two methods convert between provider values and
 * positions in the providers_values string array, and they pass their results through the static
 * fields mPosition and mProvider. None of the methods keep state between calls apart from those
 * two fields, so they can be called in any order.
 */
package llc.auroraappdesign.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import fj.F;
import fj.data.Array;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import llc.auroraappdesign.Constants;
import llc.auroraappdesign.data.BibleVersions;
import llc.auroraappdesign.ui.UITools;
import llc.auroraappdesign.ybv.R;

public class Utils implements Constants {

	public static final String PART_1 = "YOUR_LICENSE_KEY_PART_1";

	private static final String TAG = "Utils";

	/**
	 * Holds the result of getBibleTranslationPosition, because the anonymous callback cannot
	 * assign a local of the enclosing method. It is overwritten on every call.
	 */
	static int mPosition;

	public static float getAppVersion(Context context) {
		// Stays at -1 when the name cannot be read or parsed, so callers can treat a negative
		// result as unknown.
		float version = -1;
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			String versionName = info.versionName.trim();
			// Only a name that is a plain decimal parses: "2.5" gives 2.5f, while "1.2.3" throws
			// NumberFormatException, which the catch below turns into -1. A null versionName fails
			// on trim() and also ends as -1.
			version = Float.parseFloat(versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return version;
	}

	public static String getTodaysDate() {
		// Format the current time.
		final String format = "yyyyMMdd";
		// Locale.US keeps the output as eight ASCII digits, year then month then day, whatever the
		// device locale is.
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
		return sdf.format(new Date());
	}

	public static String getOrientation(Context context) {
		// Any orientation other than landscape, including undefined or square, is reported as
		// "portrait".
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait";
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, so the null check makes
		// that case count as offline instead of throwing.
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		return (networkInfo != null && networkInfo.isConnected());
	}

	public static void launchWebPage(Context context, String address) {
		// A null or empty address never reaches Uri.parse. The user gets the same toast as in the
		// offline case and nothing is launched.
		if (address == null || address.equals("")) {
			// show a toast on screen
			UITools.showToast(context, true, context.getResources().getString(R.string.web_page_unavailable));
			return;
		}

		if (isNetworkAvailable(context) == false) {
			// show a toast on screen
			UITools.showToast(context, true, context.getResources().getString(R.string.web_page_unavailable));
		} else {
			// Uri.parse does not validate the address. A malformed string only fails when no
			// activity can handle the intent.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
			try {
				// A failure to start the browser is only printed to the stack trace. Unlike the
				// two earlier cases, the user gets no toast.
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static String getSafeFilename(String filename) {
		String safe_filename = filename;
		safe_filename = safe_filename.replace("http://", "");
		safe_filename = safe_filename.replace("/", "");
		safe_filename = safe_filename.replace("?", "");
		safe_filename = safe_filename.replace("#", "");
		safe_filename = safe_filename.replace(".", "");
		return safe_filename;
	}

	public static int getRandom(Context context, int min, int max) {
		int rand = 0;
		SecureRandom random = new SecureRandom();
		try {
			// nextInt(bound) returns 0 to bound-1, so adding min makes both ends inclusive. With
			// min=1 and max=6: nextInt(6) gives 0..5, and the result is 1..6. If max < min, or
			// max-min+1 overflows, the bound is not positive, the IllegalArgumentException is
			// swallowed and 0 is returned.
			rand = random.nextInt(max - min + 1) + min;
		} catch (IllegalArgumentException e) {
		}
		return rand;
	}

	public static String getBibleVersion(int provider) {
		String version;
		// Each branch compares the int with one enum constant's ordinal. Only the first match
		// counts, and the mixed-case codes are returned exactly as written.
		if (provider == BibleVersions.ASV.ordinal()) {
			version = "asv";
		} else if (provider == BibleVersions.KJV.ordinal()) {
			version = "kjv";
		} else if (provider == BibleVersions.WEB.ordinal()) {
			version = "web";
		} else if (provider == BibleVersions.LUT.ordinal()) {
			version = "luther1912";
		} else if (provider == BibleVersions.SCH.ordinal()) {
			version = "schlachter";
		} else if (provider == BibleVersions.REI.ordinal()) {
			version = "rv1909";
		} else if (provider == BibleVersions.OST.ordinal()) {
			version = "ostervald";
		} else if (provider == BibleVersions.GEO.ordinal()) {
			version = "giovanni";
		} else if (provider == BibleVersions.RIV.ordinal()) {
			version = "riveduta";
		} else if (provider == BibleVersions.KOR.ordinal()) {
			version = "korean";
		} else if (provider == BibleVersions.ALM.ordinal()) {
			version = "almeida";
		} else if (provider == BibleVersions.TAG.ordinal()) {
			version = "tagalog";
		} else if (provider == BibleVersions.LNV.ordinal()) {
			version = "newvulgate";
		} else if (provider == BibleVersions.VUL.ordinal()) {
			version = "vulgate";
		} else if (provider == BibleVersions.RUS.ordinal()) {
			version = "synodal";
		} else if (provider == BibleVersions.CHI.ordinal()) {
			version = "union-simplified";
		} else if (provider == BibleVersions.ESP.ordinal()) {
			version = "esperanto";
		} else if (provider == BibleVersions.YLT.ordinal()) {
			version = "ylt";
		} else if (provider == BibleVersions.AKJ.ordinal()) {
			version = "akjv";
		} else if (provider == BibleVersions.DOR.ordinal()) {
			version = "douayrheims";
		} else if (provider == BibleVersions.DAR.ordinal()) {
			version = "darby";
		} else if (provider == BibleVersions.SEG.ordinal()) {
			version = "ls1910";
		} else if (provider == BibleVersions.MAR.ordinal()) {
			version = "martin";
		} else if (provider == BibleVersions.HRV.ordinal()) {
			version = "croatia";
		} else if (provider == BibleVersions.GRK.ordinal()) {
			version = "moderngreek";
		} else if (provider == BibleVersions.ARA.ordinal()) {
			version = "smith-vandyke";
		} else if (provider == BibleVersions.NIV.ordinal()) {
			version = "niv";
		} else if (provider == BibleVersions.ESV.ordinal()) {
			version = "esv";
		} else if (provider == BibleVersions.RVR.ordinal()) {
			version = "RVR1960";
		} else if (provider == BibleVersions.DNB.ordinal()) {
			version = "bibelselskap";
		} else if (provider == BibleVersions.COR.ordinal()) {
			version = "cornilescu";
		} else if (provider == BibleVersions.SWE.ordinal()) {
			version = "swedish";
		} else if (provider == BibleVersions.NAS.ordinal()) {
			version = "NASB";
		} else if (provider == BibleVersions.HCS.ordinal()) {
			version = "HCSB";
		} else if (provider == BibleVersions.MSG.ordinal()) {
			version = "MSG";
		} else if (provider == BibleVersions.ERV.ordinal()) {
			version = "ERV";
		} else if (provider == BibleVersions.NLT.ordinal()) {
			version = "NLT";
		} else if (provider == BibleVersions.HNT.ordinal()) {
			version = "NT-HU";
		} else if (provider == BibleVersions.CAS.ordinal()) {
			version = "CST";
		} else if (provider == BibleVersions.T21.ordinal()) {
			version = "KJ21";
		} else if (provider == BibleVersions.NVI.ordinal()) {
			version = "NVI";
		} else if (provider == BibleVersions.VNI.ordinal()) {
			version = "NVI-PT";
		} else {
			// by default returns net bible
			version = "net";
		}
		return version;
	}

	public static String getBibleGatewayVersion(int provider) {
		// Fall back to the NIV bible
		String version = "NIV";

		if (provider == BibleVersions.NET.ordinal()) {
			version = "NET";
		} else if (provider == BibleVersions.NIV.ordinal()) {
			version = "NIV";
		} else if (provider == BibleVersions.KJV.ordinal()) {
			version = "KJV";
		} else if (provider == BibleVersions.WEB.ordinal()) {
			version = "WEB";
		} else if (provider == BibleVersions.HCS.ordinal()) {
			version = "HCSB";
		} else if (provider == BibleVersions.MSG.ordinal()) {
			version = "MSG";
		} else if (provider == BibleVersions.ERV.ordinal()) {
			version = "ERV";
		} else if (provider == BibleVersions.NLT.ordinal()) {
			version = "NLT";
		} else if (provider == BibleVersions.REI.ordinal()) {
			version = "NVI";
		} else if (provider == BibleVersions.RVR.ordinal()) {
			version = "RVR1960";
		} else if (provider == BibleVersions.ALM.ordinal()) {
			version = "NVI-PT";
		} else if (provider == BibleVersions.LUT.ordinal() || provider == BibleVersions.SCH.ordinal()) {
			version = "SCH2000";
		} else if (provider == BibleVersions.OST.ordinal() || provider == BibleVersions.DAR.ordinal()
				|| provider == BibleVersions.SEG.ordinal() || provider == BibleVersions.MAR.ordinal()) {
			version = "SG21";
		} else if (provider == BibleVersions.GEO.ordinal() || provider == BibleVersions.RIV.ordinal()) {
			version = "NR2006";
		} else if (provider == BibleVersions.RUS.ordinal()) {
			version = "ERV-RU";
		} else if (provider == BibleVersions.CHI.ordinal()) {
			version = "CNV";
		} else if (provider == BibleVersions.ARA.ordinal()) {
			version = "ERV-AR";
		} else if (provider == BibleVersions.HNT.ordinal()) {
			version = "NT-HU";
		} else if (provider == BibleVersions.CAS.ordinal()) {
			version = "CST";
		} else if (provider == BibleVersions.T21.ordinal()) {
			version = "KJ21";
		} else if (provider == BibleVersions.NAS.ordinal()) {
			version = "NASB";
		} else if (provider == BibleVersions.NVI.ordinal()) {
			version = "NVI";
		} else if (provider == BibleVersions.VNI.ordinal()) {
			version = "NVI-PT";
		}

		return version;
	}

	public static int getBibleTranslationPosition(Context context, final int provider, final boolean debug) {
		if (debug) Log.d(TAG, "getBibleTranslationPosition: looking for the position of provider = " + provider);
		// Each entry of the resource array is parsed as an int provider value, and the index of an
		// entry is its position in the list.
		Array<String> providers = Array.array(context.getResources().getStringArray(R.array.providers_values));
		// Set before the search so that a provider not found in the array returns NET's ordinal.
		mPosition = BibleVersions.NET.ordinal(); // Default to NET if there's a problem
		// forall stops at the first false, so the search ends on the first match and later
		// duplicates are ignored. Example: with values ["3","0","7"] and provider 0, "3" misses
		// and position becomes 1, then "0" matches and mPosition is 1.
		providers.forall(new F<String, Boolean>() {
			// Per-search counter kept in the callback object. It is only incremented on a miss, so
			// on a match it equals that entry's index.
			int position = 0;
			@Override
			public Boolean f(String s) {
				if (debug) Log.e(TAG, "getBibleTranslationPosition: checking s = " + s);
				// Integer.valueOf throws NumberFormatException on a non-numeric entry. Nothing
				// catches it, so the exception leaves this method.
				if (Integer.valueOf(s) == provider) {
					if (debug) Log.i(TAG, "  FOUND! position = " + position);
					mPosition = position;
					return false;
				} else {
					if (debug) Log.e(TAG, "  NOT found! position = " + position);
					position++;
					return true;
				}
			}
		});
		if (debug) Log.d(TAG, "getBibleTranslationPosition: DONE! position = " + mPosition);
		return mPosition;
	}

	/**
	 * Holds the result of getBibleTranslation, written from its anonymous callback, and is
	 * overwritten on every call.
	 */
	static int mProvider;

	/**
	 * Get the bible translation from the selected item position
	 * @param context
	 * @param _position Selected item position from the spinner
	 * @param debug
	 * @return The translation that was selected
	 */
	public static int getBibleTranslation(Context context, final int _position, final boolean debug) {
		Array<String> providers = Array.array(context.getResources().getStringArray(R.array.providers_values));
		// Reset first, so a position that is negative or past the end of the array returns 0.
		mProvider = 0;
		// Walks the same array as getBibleTranslationPosition, but matches on index instead of
		// value. Example: with ["3","0","7"] and _position 2, the callback counts 0, 1, 2 and
		// returns 7.
		providers.forall(new F<String, Boolean>() {
			int position = 0;
			@Override
			public Boolean f(String s) {
				if (debug) Log.d(TAG, "getBibleTranslation: looking for " + _position + " at " + position + " where value is " + s);
				if (position == _position) {
					mProvider = Integer.valueOf(s);
					return false;
				} else {
					position++;
					return true;
				}
			}
		});
		return mProvider;
	}

	public static void deleteApp(Context context, String packagename, boolean debug) {
		// Instantiate Uri to launch uninstall intent
		Uri packageURI = Uri.fromParts("package", packagename, null);

		// Launch uninstall activity
		Intent myIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		try {
			// Failures are swallowed. Only ActivityNotFoundException is logged, and only when
			// debug is set, so the caller cannot tell whether the prompt appeared.
			context.startActivity(myIntent);
		} catch (ActivityNotFoundException e) {
			if (debug) Log.e(TAG, "deleteApp: NOT FOUND! " + packagename);
		} catch (Exception e) {
		}
	}

	public static boolean isHoneycombOrHigher(boolean debug){
		if (debug) Log.d(TAG, "isHoneycombOrHigher: SDK = " + android.os.Build.VERSION.SDK_INT);
		// These debug lines print fixed reference values next to the device SDK level. The
		// decision itself is only the comparison below.
		if (debug) Log.d(TAG, "isHoneycombOrHigher: Gingerbread = 9");
		if (debug) Log.d(TAG, "isHoneycombOrHigher: Gingerbread MR1 = 10");
		// HONEYCOMB and every later API level return true; earlier levels return false.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {  
			if (debug) Log.d(TAG, "isHoneycombOrHigher: TRUE");
			return true;  
		} else {  
			if (debug) Log.d(TAG, "isHoneycombOrHigher: FALSE");
			return false;  
		}  
	}

	public static String getPackageName(Context context) {
		String packageName = "";
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			// Reads the name back from the PackageManager's record of this app. If the lookup
			// fails with NameNotFoundException, the initial "" is returned.
			packageName = info.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return packageName;
	}
	
	public static String getBibleGatewayAudioBook(String book) {
		// Convert the full book name to the abbreviation
		// BibleGateway uses for it.
		if (book.equals("Genesis")) book = "Gen";
		else if (book.equals("Exodus")) book = "Exod";
		else if (book.equals("Leviticus")) book = "Lev";
		else if (book.equals("Numbers")) book = "Num";
		else if (book.equals("Deuteronomy")) book = "Deut";
		else if (book.equals("Joshua")) book = "Josh";
		else if (book.equals("Judges")) book = "Judg";
		else if (book.equals("Ruth")) book = "Ruth";
		else if (book.equals("1 Samuel")) book = "1Sam";
		else if (book.equals("2 Samuel")) book = "2Sam";
		else if (book.equals("1 Kings")) book = "1Kgs";
		else if (book.equals("2 Kings")) book = "2Kgs";
		else if (book.equals("1 Chronicles")) book = "1Chr";
		else if (book.equals("2 Chronicles")) book = "2Chr";
		else if (book.equals("Ezra")) book = "Ezra";
		else if (book.equals("Nehemiah")) book = "Neh";
		else if (book.equals("Esther")) book = "Esth";
		else if (book.equals("Job")) book = "Job";
		else if (book.equals("Psalm")) book = "Ps";
		else if (book.equals("Psalms")) book = "Ps";
		else if (book.equals("Proverbs")) book = "Prov";
		else if (book.equals("Ecclesiastes")) book = "Eccl";
		else if (book.equals("Song of Songs")) book = "Song";
		else if (book.equals("Isaiah")) book = "Isa";
		else if (book.equals("Jeremiah")) book = "Jer";
		else if (book.equals("Lamentations")) book = "Lam";
		else if (book.equals("Ezekiel")) book = "Ezek";
		else if (book.equals("Daniel")) book = "Dan";
		else if (book.equals("Hosea")) book = "Hos";
		else if (book.equals("Joel")) book = "Joel";
		else if (book.equals("Amos")) book = "Amos";
		else if (book.equals("Obadiah")) book = "Obad";
		else if (book.equals("Jonah")) book = "Jonah";
		else if (book.equals("Micah")) book = "Mic";
		else if (book.equals("Nahum")) book = "Nah";
		else if (book.equals("Habakkuk")) book = "Hab";
		else if (book.equals("Zephaniah")) book = "Zeph";
		else if (book.equals("Haggai")) book = "Hag";
		else if (book.equals("Zechariah")) book = "Zech";
		else if (book.equals("Malachi")) book = "Mal";
		else if (book.equals("Matthew")) book = "Matt";
		else if (book.equals("Mark")) book = "Mark";
		else if (book.equals("Luke")) book = "Luke";
		else if (book.equals("John")) book = "John";
		else if (book.equals("Acts")) book = "Acts";
		else if (book.equals("Romans")) book = "Rom";
		else if (book.equals("1 Corinthians")) book = "1Cor";
		else if (book.equals("2 Corinthians")) book = "2Cor";
		else if (book.equals("Galatians")) book = "Gal";
		else if (book.equals("Ephesians")) book = "Eph";
		else if (book.equals("Philippians")) book = "Phil";
		else if (book.equals("Colossians")) book = "Col";
		else if (book.equals("1 Thessalonians")) book = "1Thess";
		else if (book.equals("2 Thessalonians")) book = "2Thess";
		else if (book.equals("1 Timothy")) book = "1Tim";
		else if (book.equals("2 Timothy")) book = "2Tim";
		else if (book.equals("Titus")) book = "Titus";
		else if (book.equals("Philemon")) book = "Phlm";
		else if (book.equals("Hebrews")) book = "Heb";
		else if (book.equals("James")) book = "Jas";
		else if (book.equals("1 Peter")) book = "1Pet";
		else if (book.equals("2 Peter")) book = "2Pet";
		else if (book.equals("1 John")) book = "1John";
		else if (book.equals("2 John")) book = "2John";
		else if (book.equals("3 John")) book = "3John";
		else if (book.equals("Jude")) book = "Jude";
		else if (book.equals("Revelation")) book = "Rev";

		return book;
	}
	
	public static String getBibleGatewayAudioVersion(int provider) {
		// Fall back to the NIV bible
		String version = "dramatized/niv/";

		if (provider == BibleVersions.ESV.ordinal()) {
			version = "mclean/esv/";
		} else if (provider == BibleVersions.HCS.ordinal()) {
			version = "mcconachie/hcsb/";
		} else if (provider == BibleVersions.KJV.ordinal()) {
			version = "dramatized/kjv/";
		} else if (provider == BibleVersions.NAS.ordinal()) {
			version = "mcconachie/nasb/";
		} else if (provider == BibleVersions.REI.ordinal()) {
			version = "single/nvi/";
		} else if (provider == BibleVersions.RVR.ordinal()) {
			version = "single/nvi/";
		} else if (provider == BibleVersions.NVI.ordinal()) {
			version = "single/nvi/";
		}

		return version;
	}
}
