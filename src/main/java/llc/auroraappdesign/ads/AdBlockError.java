package llc.auroraappdesign.ads;

public enum AdBlockError {

  /** Ad Block Testing */
  TESTING("Testing"),

  /** Ad Block Package Found */
  ERROR_AD_BLOCKER_PACKAGE_FOUND("Ad blocker app package found"),

  /** Ad Domain Blocked in Host File */
  ERROR_HOST_FILE_DOMAIN_FOUND("Ad domain blocked in host file"),

  /** Ad Domain Re-directed to Local Host */
  ERROR_HOST_NAME_FOUND("Ad domain re-directed to local host"),

  /** Proxy In Use, i.e., Requests Hit Local Host, (127.0.0.1) */
  ERROR_LOCAL_AD_PROXY("Ad proxy in use");

  /**
   * The readable message; toString returns it, so name() is needed to get the constant's
   * identifier.
   */
  private final String mError;

  private AdBlockError(String error) {
    mError = error;
  }

  @Override
  public String toString() {
    return mError;
  }
}
