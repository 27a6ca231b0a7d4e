/*
 * Lists banner sources; getType returns the constant whose name exactly matches the string, or
 * null.
 */
package llc.auroraappdesign.ads;

public enum BannerType {
	ADMOB,
	MOBFOX,
	TAP_FOR_TAP,
	URL;
	
	public static BannerType getType(String type) {
		BannerType[] types = BannerType.values();
		for(BannerType value : types) {
			if (value.toString().equals(type)) {
				return value;
			}
		}
		return null;
	}
}
