package llc.auroraappdesign.ads;

/**
 * Keeps the listeners that are told whether ad blockers were found.
 */
public interface AdBlock {

  /**
   * Register an observer for ad block notifications.
   *
   * @param listener The listener to notify when ad blockers are detected.
   * @param findAdBlockers Whether to search for ad blockers.
   */
  public void registerObserver(AdBlockListener listener, boolean findAdBlockers);

  /**
   * Remove an observer from ad block notifications.
   *
   * @param listener The listener to remove.
   */
  public void removeObserver(AdBlockListener listener);

  /**
   * Convenience method for notifying observers of ad block results.
   */
  public void notifyObservers();
}
