/*
 * Lists six result kinds; each constant's ordinal follows its position here.
 */
package llc.auroraappdesign.enums;

public enum ActivityResult {
	TTS_CHECK_CODE, TODAYS_VERSE, RANDOM_VERSE, SEARCH_VERSE, RECENT_VERSE, SETTINGS
}
