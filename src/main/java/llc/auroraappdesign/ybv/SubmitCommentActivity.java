/*
 * Lets the user edit and share a comment prefilled with MainActivity's current quote and author,
 * or discard it. Submit checks the network, hides the keyboard, sets MainActivity's share flags
 * and comment text, then calls AppOptions.shareTextPrompt. When this activity resumes with
 * mShareVerseStatus true, it clears that flag and closes. Back and discard both ask for
 * confirmation while text is present.
 */
package llc.auroraappdesign.ybv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import llc.auroraappdesign.Constants;
import llc.auroraappdesign.ui.UITools;
import llc.auroraappdesign.utils.AppOptions;
import llc.auroraappdesign.utils.Utils;

public class SubmitCommentActivity extends Activity implements Constants {
	
	private static final String TAG = "SubmitCommentActivity";
	
	private EditText mCommentText;
	

	@Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.submit_comment);
        
        setupViews();

		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
		{
			// Opens the keyboard at start so the prefilled text can be edited right away.
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
		}
    }

    
    @Override
	public void onBackPressed() {

    	// The length is not trimmed here, so whitespace-only text prompts on back, while the
    	// discard button trims and closes directly.
    	if (mCommentText.getText().toString().length() > 0) {
    	
    		promptDiscard();
    	}
    	else {
    		super.onBackPressed();
    	}
    }
    

    private void setupViews() {

    	mCommentText = (EditText) findViewById(R.id.submit_comment_text);
    	// Prefills text such as "quote (author)" from MainActivity's static fields.
    	mCommentText.setText(MainActivity.mQuote + " (" + MainActivity.mAuthor + ")");
    	
    	View submitButton = findViewById(R.id.submit_comment_button);
    	submitButton.setOnClickListener(new View.OnClickListener() {

    		public void onClick(View v) {
    			
    			submitComment();
    		}
    	} );
    	
    	View discardButton = findViewById(R.id.discard_comment_button);
    	discardButton.setOnClickListener(new View.OnClickListener() {

    		public void onClick(View v) {
    			
    			String commentText = mCommentText.getText().toString().trim();
    			if (commentText.length() > 0) {
    				promptDiscard();
    			}
    			else {
    				finish();
    			}
    		}
    	} );
    }

    
    protected void submitComment() {
    	
    	String text = mCommentText.getText().toString();
    	text = text.trim();
    	
		if (text.length() >= 0) { // currently no minimum size
    	
			if (!Utils.isNetworkAvailable(this)) {

				UITools.showDialog(this, getResources().getString(R.string.check_network_connection), 
						false, false);	
			}
			else {
    	
				closeKeyboard();
				
				// The flags are set before the prompt so onResume can tell a share is under way;
				// mShareVerseStatus starts false and is checked on return.
				MainActivity.mShareVerse = true;
				MainActivity.mShareVerseStatus = false;
				MainActivity.mShareCommentText = text;
				AppOptions.shareTextPrompt(this);
			}
		}
    }
	

    @Override
    public void onResume() {
    	super.onResume();
    	
    	// Finishes only when a share was started and its status has since turned true. Clearing
    	// the flag keeps later resumes from finishing.
    	if (MainActivity.mShareVerse) {
    		
			if (MainActivity.mShareVerseStatus) {
				MainActivity.mShareVerseStatus = false;
				finish();
       		    return;
			}
    	}
    }
    
    
    private void closeKeyboard() {
    	
    	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    	imm.hideSoftInputFromWindow(mCommentText.getWindowToken(), 0);
    }

    
    private void promptDiscard() {  
     	
    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
    	alertDialogBuilder.setIcon(R.drawable.icon);
    	alertDialogBuilder.setTitle(getResources().getString(R.string.app_name));
    	// Not cancelable, so the user must answer yes or no.
    	alertDialogBuilder.setCancelable(false);
    	alertDialogBuilder.setMessage(getResources().getString(R.string.button_cancel_text) + "?");
    	
    	alertDialogBuilder.setPositiveButton(getResources().getString(R.string.button_yes_text),new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog,int id) {
    			// The keyboard was forced open in onCreate, so it is hidden before closing.
    			closeKeyboard();
    			SubmitCommentActivity.this.finish();
    		}
    	});
    	
    	alertDialogBuilder.setNegativeButton(getResources().getString(R.string.button_no_text),new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog,int id) {
    			dialog.cancel();
    		}
    	});
  	
    	AlertDialog alertDialog = alertDialogBuilder.create();
    	alertDialog.show();
    }
}
