package llc.auroraappdesign.ads;

import android.content.Context;

import java.util.Date;

import llc.auroraappdesign.Constants;

public class AdBlockerRules implements Constants {
	
	/**
	 * Rules
	 */
	private boolean mAdBlockersAllowed = true;
	/**
	 * Nothing shown assigns these fields after construction, so the getters return the defaults.
	 */
	private int mAdBlockersCheckInterval = DEFAULT_AD_BLOCKERS_CHECK_INTERVAL;
	private int mAdBlockersPromptInterval = DEFAULT_AD_BLOCKERS_PROMPT_INTERVAL;
	private boolean mAdBlockersPlaySound = false;
	
	/**
	 * Date/Time stamps
	 */
	private final Date mTodaysDate = new Date();
	/**
	 * Both dates take the construction time.
	 */
	private final Date mLastDate = new Date();
	
	/**
	 * Constructor
	 */
	public AdBlockerRules(Context context) {
	}
	
	/**
	 * Get whether to play sound
	 */
	public boolean getPlaySound() {
		return mAdBlockersPlaySound;
	}
	
	/**
	 * Get ad prompt interval
	 * @return int
	 */
	public int getPromptInterval() {
		return mAdBlockersPromptInterval;
	}
	
	/**
	 * Get the check interval
	 * @return int
	 */
	public int getCheckInterval() {
		return mAdBlockersCheckInterval;
	}
}
