package llc.auroraappdesign.sound;

import llc.auroraappdesign.ybv.R;

/**
 * Sound integer values for the sounds that get played in the app.
 * 
 */
public enum Sounds {
	/**
	 * Each constant wraps a raw resource id that is passed to MediaPlayer.create.
	 */
	ANGELS(R.raw.angels);

	private int mId;

	Sounds(final int resourceId) {
		mId = resourceId;
	}

	public int getValue() {
		return mId;
	}
}
