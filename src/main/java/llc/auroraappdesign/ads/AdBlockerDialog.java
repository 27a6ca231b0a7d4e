package llc.auroraappdesign.ads;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import llc.auroraappdesign.Constants;
import llc.auroraappdesign.sound.Sound;
import llc.auroraappdesign.sound.Sounds;
import llc.auroraappdesign.ybv.R;

/**
 * Shows and hides a prompt whose views are looked up in the hosting Activity, so the context must
 * be an Activity whose layout holds support_prompt_layout and support_prompt_dialog.
 */
public class AdBlockerDialog extends LinearLayout implements Constants {

	/**
	 * Local variables
	 */
	private Context mContext;
	/**
	 * Set by show and hide, not read back from the views, so it can disagree with what is on
	 * screen.
	 */
	private boolean mVisible;
	/**
	 * Set when the slide-in starts and cleared only when it ends; hide leaves it unchanged.
	 */
	private boolean mAnimating;
	
	/**
	 * Constructors
	 * 
	 * @param context
	 */
	public AdBlockerDialog(Context context) {
		this(context, null);
	}
	public AdBlockerDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.support, this);
	}

	/**
	 * Show the ad blocker dialog
	 */
	public void show(AdBlockerRules adBlockerRules) {
		// Set visible
		mVisible = true;
        
        // Check to see if we should play sound
        if (adBlockerRules.getPlaySound()) {
    		// Play the sound
        	new Sound(mContext, Sounds.ANGELS, true);
        }
		
		// Show the dialog
        showDialog();
	}
	
	/**
	 * Get dialog visibility
	 */
	public boolean isShowing() {
		return mVisible;
	}
	
	/**
	 * Hide the ad blocker dialog
	 */
	public void hide() {
		// Set hidden
		mVisible = false;
        
        // Hide the dialog
		View layout = ((Activity) mContext).findViewById(R.id.support_prompt_layout);
		// The animation is attached before the visibility change so the fade plays as the view is
		// hidden.
		Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);
		layout.setAnimation(animation);
		layout.setVisibility(View.INVISIBLE);
		
		animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_up_out);
		layout = ((Activity) mContext).findViewById(R.id.support_prompt_dialog);
		layout.setAnimation(animation);
		layout.setVisibility(View.INVISIBLE);
        
        // Stop the sound
        Sound.release();
	}
	
	/**
	 * Get dialog animation state
	 */
	public boolean isAnimating() {
		return mAnimating;
	}
	
	/**
	 * Show dialog
	 */
	private void showDialog() {
		// Set animating
		mAnimating = true;
		
		// Fade in the background
		Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
		View layout = ((Activity) mContext).findViewById(R.id.support_prompt_layout);
		layout.setAnimation(animation);
		layout.setVisibility(View.VISIBLE);
		
		// Slide in the dialog, animation ends when it is in place
		animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_down_in);
		// The listener goes on the slide-in only, so the background fade does not affect
		// mAnimating.
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				mAnimating = false;
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationStart(Animation animation) {
			}
        });
		layout = ((Activity) mContext).findViewById(R.id.support_prompt_dialog);
		layout.setAnimation(animation);
		layout.setVisibility(View.VISIBLE);
	}
}
