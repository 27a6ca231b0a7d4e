package llc.auroraappdesign.sound;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;

import llc.auroraappdesign.Constants;

/**
 * Sound player to handle playing sounds.
 * 
 */
public class Sound implements Constants {
	private final int mResId;
	/**
	 * Static, so all Sound instances share one player. While it exists, a new Sound restarts this
	 * player and its resource, not its own.
	 */
	private static MediaPlayer sMediaPlayer;
	private final Context mContext;
	private final boolean mReleaseWhenDone;

	/**
	 * Constructing a Sound starts playback at once.
	 */
	public Sound(final Context context, final Sounds soundId, final boolean releaseWhenDone) {
		mContext = context;
		mResId = soundId.getValue();
		mReleaseWhenDone = releaseWhenDone;
		play();
	}

	/**
	 * Does nothing when no player exists. Afterwards the next play creates a fresh player.
	 */
	public static synchronized void release() {
		try {
			if (sMediaPlayer != null) {
				if (sMediaPlayer.isPlaying()) {
					sMediaPlayer.stop();
				}

				sMediaPlayer.release();
				sMediaPlayer = null;
			}
		}
		catch (Exception exception) {
			// This should never be seen, but adding just in case...
		}
	}

	private class PlayMusicThread extends AsyncTask<Context, Integer, Integer> {
		@Override
		protected void onPostExecute(final Integer param) {
			// Do nothing by default.
		}

		@Override
		protected Integer doInBackground(final Context... contexts) {
			// One task at a time looks for and creates the shared player, so two sounds started
			// together don't both create one.
			synchronized (Sound.class) {
				try {
					// if the player is not yet in memory...
					if (sMediaPlayer == null) {
						// init the player.
						sMediaPlayer = MediaPlayer.create(contexts[0], mResId);
						// Only the Sound that created the player decides whether it is released on
						// completion.
						sMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(final MediaPlayer mp) {
								if (mReleaseWhenDone) {
									Sound.release();
								}
							}
						});
					}
					// A sound that is already playing is not restarted.
					if (!sMediaPlayer.isPlaying()) {
						sMediaPlayer.start();
					}
				}
				catch (Exception exception) {
					// This should never be seen, but adding just in case...
				}
			}

			return -1;
		}
	}

	private void play() {
		// From API 11, execute() runs tasks one after another. The pool executor lets playback run
		// alongside other tasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new PlayMusicThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mContext);
		}
		else {
			new PlayMusicThread().execute(mContext);
		}
	}
}
