/*
 * Names offer providers; getType returns the constant whose name exactly matches the string, else
 * null.
 */
package llc.auroraappdesign.ads;

public enum OfferType {
	AppCircle,
	AppBrain,
	CyberBounty,
	LeadBolt,
	LeadBoltSDK,
	Tapjoy;
	
	public static OfferType getType(String type) {
		OfferType[] types = OfferType.values();
		for(OfferType value : types) {
			if (value.toString().equals(type)) {
				return value;
			}
		}
		return null;
	}
}
