/*
 * Three ad-blocker check intervals, each carrying an int code read through getValue: -1, 0 or 1.
 */
package llc.auroraappdesign.ads;

public enum AdBlockerCheckIntervals {

  NEVER_CHECK(-1),
  CHECK_ONCE_PER_LAUNCH(0),
  CHECK_EVERY_TIME(1);

  private int mInterval;

  private AdBlockerCheckIntervals(int interval) {
    mInterval = interval;
  }

  public int getValue() {
    return mInterval;
  }
}
