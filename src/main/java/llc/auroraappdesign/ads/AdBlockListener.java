package llc.auroraappdesign.ads;

import java.util.List;

/**
 * Callbacks for the two outcomes of an ad blocker check.
 */
public interface AdBlockListener {
  /**
   * Called when ad blockers are in use.
   *
   * @param adBlockPackages The ad blockers that were found.
   */
  public void adBlockersInUse(List<String> adBlockPackages);

  /**
   * Called when ad blockers are NOT in use.
   */
  public void noAdBlockers();
}
