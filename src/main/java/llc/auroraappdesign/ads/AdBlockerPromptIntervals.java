package llc.auroraappdesign.ads;

public enum AdBlockerPromptIntervals {
	/**
	 * -1 keeps this value apart from the 0 and 1 settings.
	 */
	NEVER_PROMPT(-1), // Never prompt
	PROMPT_ONCE_PER_LAUNCH(0), // Prompt once each time the app is opened
	PROMPT_EVERY_TIME(1); // Prompt every time
	
	private int mInterval;
	private AdBlockerPromptIntervals(int interval) {
		mInterval = interval;
	}
	public int getValue() {
		return mInterval;
	}
}
