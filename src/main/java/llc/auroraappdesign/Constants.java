package llc.auroraappdesign;

import llc.auroraappdesign.ads.AdBlockerCheckIntervals;
import llc.auroraappdesign.ads.AdBlockerPromptIntervals;

/**
 * Build-time switches and lookup tables shared across the application as compile-time constants.
 */
public interface Constants {
  /**
   * If the application is for Google Play (or other Android market) or Amazon.
   */
  final static boolean GOOGLE_PLAY_APP = true;

  /**
   * Whether the application is running in debug mode.
   */
  final static boolean D = false;

  /**
   * The maximum number of items allowed in the recent videos list.
   */
  final static int RECENT_LIST_LIMIT = 50;

  /**
   * The widget update intent.
   */
  final static String WIDGET_INTENT = "llc.auroraappdesign.ybv.intent.action." +
                                      "INTENT_UPDATE_COMPLETED";

  /**
   * The request code of the widgets' tap intent. The notifications' taps use their ids, 0 and 1,
   * so that each tap keeps its own extras.
   */
  final static int WIDGET_REQUEST_CODE = 2;

  /**
   * Tells the application if it should run test code or not.
   */
  final static boolean TESTING = false;

  /**
   * Whether to detect ad blockers or not.
   */
  final static boolean DETECT_AD_BLOCKERS = false;

  /**
   * Whether to recursively search for ad blockers or not.
   */
  final static boolean DETECT_AD_BLOCKERS_RECURSIVELY = false;

  /**
   * Whether ad blockers are allowed or not.
   */
  final static boolean DEFAULT_AD_BLOCKERS_ALLOWED = true;

  /**
   * Whether the ad blocker prompt uses audio by default.
   */
  final static boolean DEFAULT_AD_BLOCKERS_PROMPT_AUDIO = false;

  /**
   * The default interval for checking for ad blockers.
   */
  final static int DEFAULT_AD_BLOCKERS_CHECK_INTERVAL = AdBlockerCheckIntervals.CHECK_ONCE_PER_LAUNCH.getValue();

  /**
   * The default interval for prompting the user that ad blockers aren't allowed.
   */
  final static int DEFAULT_AD_BLOCKERS_PROMPT_INTERVAL = AdBlockerPromptIntervals.NEVER_PROMPT.getValue();

  /**
   * Whether ad blocker detection is in testing mode.
   */
  final static boolean AD_BLOCKERS_TESTING = false;

  /**
   * Ad host names that may be redirected to the local host or removed by ad blockers.
   */
  final static String[] BLOCKED_HOSTS = {
      "a.admob.com", "mm.admob.com", "p.admob.com", "r.admob.com", // Admob
      "mmv.admob.com", "ad.leadboltads.net", "ads.leadboltads.net"
  };

  /**
   * Possible locations of the hosts file.
   */
  final static String[] HOSTS_FILES = { "/etc/hosts",
      "/system/etc/hosts",
      "/data/data/hosts" };

  /**
   * Used to search the host file for these substrings in order to identify redirected ad domains.
   */
  final static String[] HOSTS_FILE_PATTERNS = {
      "admob", "appbrain", "inmobi", "leadbolt", "mobclix", "mobfox", "tapjoy"
  };

  /**
   * The packages of apps that can block ads, usually via a host file or proxy setting.
   */
  final static String[] AD_BLOCKER_APPS = {
      "com.atejapps.advanish", "com.atejapps.advanishlite",
      "com.atejapps.litenorootadremover", "com.atejapps.norootadremover",
      "com.bigtincan.android.adfree", "com.bigtincan.adfree",
      "com.blockapp.android.catblock", "com.hexview.android.gamespector",
      "com.hexview.android.gamespectorpro", "com.hexview.android.netspector",
      "com.jrummy.apps.ad.blocker", "com.jrummy.liberty.toolboxpro",
      "com.pasvante.adblocker", "com.perlapps.MyInternetSecurity",
      "de.ub0r.android.adBlock", "net.usb0.wifiadblock",
      "net.xdevelop.adblocker", "net.xdevelop.adblocker_t",
      "org.adaway", "org.adblockplus.android",
      "org.czzsunset.adblock", "pl.adblocker.free",
      "", "", ""
  };
}
