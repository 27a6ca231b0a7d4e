/*
 * Lets the user style a quote preview (text color, text size, a color or gradient background and
 * an optional photo) and stores the choices in the "PREFS_FILE" preferences on accept. onCreate
 * loads saved values into fields, and each button handler only changes fields and redraws the
 * preview, so nothing persists until acceptButton writes the preferences and saves the photo and a
 * smaller copy as private files. A photo comes from a gallery pick and an optional crop activity,
 * both answered in onActivityResult, with mDoCrop carrying the crop choice across that round trip.
 * mColorAction tells the shared colorChanged callback which color dialog answered.
 */
package llc.auroraappdesign.ybv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import llc.auroraappdesign.Constants;
import llc.auroraappdesign.ui.ColorPickerDialog;

public class SetBackgroundActivity extends Activity implements Constants, ColorPickerDialog.OnColorChangedListener {

	private static final String TAG = "SetBackgroundActivity";
	
	/**
	 * Values for mColorAction, set just before a color dialog opens so colorChanged knows whether
	 * to recolor the text or the background.
	 */
	private static final int TEXT_COLOR_ACTION = 1010;
	private static final int BKGD_COLOR_ACTION = 1011;

	private int mColorAction;

	private int mTextColor;
	/**
	 * Index into the text size list (0 to 4, default 2), turned into a point size by getTextSize.
	 */
	private int mTextSize;
	/**
	 * -1 selects the gradient drawable instead of a plain color; see setBackgroundColor.
	 */
	private int mBackgroundColor;
	/**
	 * Empty means no photo; otherwise the picked image URI as a string or "cropped".
	 * setSavedBackgroundImage tests only for emptiness and reads the image from
	 * BACKGROUND_PHOTO_FILENAME, not from this value.
	 */
	private String mPhoto;
	private Uri mUri;
	/**
	 * Bitmap returned by the crop activity; acceptButton saves it instead of re-decoding mUri
	 * while mUseCroppedPhoto is true.
	 */
	private Bitmap mCroppedBitmap;
	private boolean mDoCrop;
	private boolean mUseCroppedPhoto;
	/**
	 * Passed to ColorPickerDialog: 1 on small screens, otherwise 2, as set by setScale.
	 */
	private int mScale;
	/**
	 * True when the short screen side is at least 720 density-independent units; doubles the text
	 * sizes in getTextSize.
	 */
	private boolean mXLarge;
	
	/**
	 * Request codes matched in onActivityResult.
	 */
	private final int SELECT_PHOTO = 100100;
	private final int CROP_PHOTO = 100101;
	/**
	 * Private file names written on accept: the downsized full image and its thumbnail copy.
	 */
	final public static String BACKGROUND_PHOTO_FILENAME = "background_image";
	final public static String WIDGET_PHOTO_FILENAME = "widget_image";
  
	
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.set_background);
        
		// Must run before setText, because getTextSize reads mXLarge.
		setScale();
        
        SharedPreferences prefs = getSharedPreferences("PREFS_FILE", MODE_PRIVATE);
        mTextColor = prefs.getInt("PREFS_TEXT_COLOR", Color.BLACK);
        mTextSize = prefs.getInt("PREFS_TEXT_SIZE", 2);
        // The -1 default means a first run shows the gradient.
        mBackgroundColor = prefs.getInt("PREFS_BKGD_COLOR", -1);
        // A non-empty value makes setSavedBackgroundImage load the saved file.
        mPhoto = prefs.getString("PREFS_BACKGROUND_IMAGE_FILENAME", "");
        
		setText();
		setBackgroundColor();
		setSavedBackgroundImage();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// disable the activity menu
        return false;
    }


	private void setText() {
        SharedPreferences prefs = getSharedPreferences("PREFS_FILE", MODE_PRIVATE);
        String quote = prefs.getString("PREFS_QUOTE", getResources().getString(R.string.default_quote));
        // Stored quotes mark line breaks with "<br>", which TextView would show literally, so they
        // become real newlines.
        quote = quote.replace("<br>", "\n");
        String author = prefs.getString("PREFS_AUTHOR", getResources().getString(R.string.default_author));
        
        TextView quoteText = (TextView)findViewById(R.id.quote_text);
        quoteText.setText(quote);
        quoteText.setTextColor(mTextColor);
        quoteText.setTextSize(Float.valueOf(getTextSize()));

        TextView authorText = (TextView)findViewById(R.id.author_text);
        authorText.setText(author);
        authorText.setTextColor(mTextColor);
        // Author is drawn at three quarters of the quote size, e.g. 18 for the default index 2 on
        // a normal screen (24 * 0.75).
        authorText.setTextSize(Float.valueOf(getTextSize())*(float).75);
	}
	

	private void setBackgroundColor() {
		
		// The same -1 sentinel is tested in backgroundColorButton, and resetButton writes it back.
		if (mBackgroundColor == -1) {
	        findViewById(R.id.background_layout).setBackgroundDrawable(getResources().getDrawable(R.drawable.background_gradient));
		}
		else {
			findViewById(R.id.background_layout).setBackgroundColor(mBackgroundColor);
		}
	}
	

	private void setScale() {

		// Screen sides are converted from pixels to density-independent units before comparing.
		// Example: 480x800 pixels at density 1.5 gives 320x533, so the minimum is 320 and mScale
		// becomes 1.
		mScale = 2;
		
		DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float density = metrics.density;
		int dpWidth = (int) (metrics.widthPixels / density);
		int dpHeight = (int) (metrics.heightPixels / density);
		int minScreensize = Math.min(dpWidth, dpHeight);

		if (minScreensize <= 320)
		{
			mScale = 1;
		}

		if (minScreensize >= 720)
		{
			mXLarge = true;
		}
	}
	
	
	private void setSavedBackgroundImage() {
		
		Drawable backgroundImage = null;

		// A non-empty mPhoto means a file was saved on an earlier accept; a missing or undecodable
		// file leaves backgroundImage null, which clears the image view below.
		if (!mPhoto.equals("")) {
			
			try {
				FileInputStream in = this.openFileInput(BACKGROUND_PHOTO_FILENAME);
				if (in != null) {
					Bitmap newBitmap = BitmapFactory.decodeStream(in);
					if (newBitmap != null) {
						backgroundImage = new BitmapDrawable (getResources(), newBitmap);
					}
	
					in.close();
					in = null;
				}
			}
			catch (FileNotFoundException fe) {
				fe.printStackTrace();
			}
			catch (IOException ioe) {
				ioe.printStackTrace();
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
        ImageView backgroundPhotoView = (ImageView)findViewById(R.id.background_image);
        backgroundPhotoView.setImageDrawable(backgroundImage);

        // The text_background drawable is placed behind the text only while a photo is set; with
        // no photo it is removed.
        if (!mPhoto.equals("")) {
	        findViewById(R.id.background_image_text_background).setBackgroundDrawable(getResources().getDrawable(R.drawable.text_background));
        }
        else {
        	findViewById(R.id.background_image_text_background).setBackgroundDrawable(null);
        }
	}

	
	/**
	 * Only the preview and mPhoto are reset. The saved files are not deleted; an empty mPhoto
	 * stored on accept keeps setSavedBackgroundImage from loading them.
	 */
	private void clearPhoto() {

		mPhoto = "";
        ImageView backgroundPhotoView = (ImageView)findViewById(R.id.background_image);
        backgroundPhotoView.setImageDrawable(null);
        findViewById(R.id.background_image_text_background).setBackgroundDrawable(null);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data); 
	    
	    switch (requestCode) { 
	    	case SELECT_PHOTO:
	    		if (resultCode == RESULT_OK) {
	    			
	    			// A fresh gallery pick replaces any earlier crop, so acceptButton decodes from
	    			// mUri instead.
	    			mUseCroppedPhoto = false;
	    			try {
		    			// A null data intent throws here and lands in the generic catch, showing
		    			// the same failure toast.
		    			mUri = data.getData();  
		    			if ((mUri == null) || (mUri.equals(""))) {
							Toast.makeText(this, "Unable to set image", Toast.LENGTH_SHORT).show();
		    			}
		    			else if (mDoCrop) {
		    				cropPhoto();
		    			}
		    			else {
			    			mPhoto = mUri.toString();	// set the code to display the saved image
		    				// The preview uses the same downsized decode that acceptButton repeats
		    				// for saving. OutOfMemoryError gets its own catch because it is an
		    				// Error, not an Exception.
		    				Bitmap newBitmap = downsizeAndDecodeImageUri(mUri);
		        			if (newBitmap != null) {
		        				
		        				Drawable newDrawable = new BitmapDrawable (getResources(), newBitmap);
		        		        ImageView backgroundPhotoView = (ImageView)findViewById(R.id.background_image);
		        		        backgroundPhotoView.setImageDrawable(newDrawable);
		        		        findViewById(R.id.background_image_text_background).setBackgroundDrawable(getResources().getDrawable(R.drawable.text_background));
		        			} 
		    			}
	    			} 
	    			catch (OutOfMemoryError e) {
	    				Toast.makeText(this, "Unable to set image", Toast.LENGTH_SHORT).show();
	    			}
	    			catch (Exception ex) {
						Toast.makeText(this, "Unable to set image", Toast.LENGTH_SHORT).show();
	    			}
	    		}
	    		else {
	    			Toast.makeText(this, "Unable to set image", Toast.LENGTH_SHORT).show();
	    		}
	    		break;
	    		
	    	case CROP_PHOTO:
	    		if ((resultCode == RESULT_OK) && (data != null)) {
	    			
	    			mUseCroppedPhoto = true;
	    			// mPhoto is set before the extras check, so it is non-empty even when no
	    			// bitmap comes back.
	    			mPhoto = "cropped";	// set the code to display the saved image
	    			Bundle extras = data.getExtras();  
	    			if (extras != null) {
	    				
	    				// The crop activity returns the bitmap itself under "data" because
	    				// cropPhoto requested "return-data".
	    				mCroppedBitmap = extras.getParcelable("data");
	    				if (mCroppedBitmap != null) {
			    			Drawable newDrawable = new BitmapDrawable (getResources(), mCroppedBitmap);
			    	        ImageView backgroundPhotoView = (ImageView)findViewById(R.id.background_image);
			    	        backgroundPhotoView.setImageDrawable(newDrawable);
			    	        findViewById(R.id.background_image_text_background).setBackgroundDrawable(getResources().getDrawable(R.drawable.text_background));
	    				}
	    			}
	    			else {
						Toast.makeText(this, "Unable to set image", Toast.LENGTH_SHORT).show();
	    			}
	    		}
	    		else {
	    			Toast.makeText(this, "Unable to set image", Toast.LENGTH_SHORT).show();
	    		}
	    	    break;
	    }
	}
	
	
	/**
	 * Decodes in two passes: first only the bounds, then the pixels with a power-of-two sample
	 * size chosen so neither side drops below 500. Example: 2000x1500 halves once to 1000x750
	 * (another halving would give 375), so scale is 2. The stream is reopened because the bounds
	 * pass consumes it.
	 */
	private Bitmap downsizeAndDecodeImageUri(Uri selectedImage) throws IOException {
	    
	    Bitmap bitmap;
	    
	    BitmapFactory.Options o = new BitmapFactory.Options();
	    o.inJustDecodeBounds = true;
		InputStream in = getContentResolver().openInputStream(selectedImage);
		BitmapFactory.decodeStream(in, null, o);
		in.close();

	    final int REQUIRED_SIZE = 500;
	    int width_tmp = o.outWidth, height_tmp = o.outHeight;
	    int scale = 1;
	    while (true) {
	        if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
	            break;
	        }
	        width_tmp /= 2;
	        height_tmp /= 2;
	        scale *= 2;
	    }

	    BitmapFactory.Options o2 = new BitmapFactory.Options();
	    o2.inSampleSize = scale;
		in = getContentResolver().openInputStream(selectedImage);
		 bitmap = BitmapFactory.decodeStream(in, null, o2);
		in.close();

		// correct orientation if needed
		
     	int orientation = -1;
        try {
       		// Reads the media provider's "orientation" column for mUri; any exception leaves
       		// orientation at -1 and the bitmap unrotated.
       		Cursor cursor = getContentResolver().query(mUri, new String[]{"orientation"}, null, null, null);
       		if (cursor.getCount() > 0) {
           		cursor.moveToFirst();
           		orientation = cursor.getInt(0);
       		}
       		cursor.close();
        }
        catch (Exception e) {
        	// Suppress errors
        	e.printStackTrace();
        }
        
     	// Only a 90 degree value is corrected; every other orientation is returned as decoded.
     	if (orientation == 90) {
     		Matrix matrix = new Matrix(); 
     		matrix.postRotate(90);
     		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
     	}
		 
	    return bitmap;
	}

	
	/**
	 * Same two-pass decode as downsizeAndDecodeImageUri with an 85 limit and no rotation. Example:
	 * 400x300 halves once to 200x150 (another halving would give 75), so scale is 2.
	 */
	private Bitmap decodeThumbnailUri(Uri selectedImage) throws IOException {
	    
	    Bitmap bitmap;
	    
	    BitmapFactory.Options o = new BitmapFactory.Options();
	    o.inJustDecodeBounds = true;
		InputStream in = getContentResolver().openInputStream(selectedImage);
		BitmapFactory.decodeStream(in, null, o);
		in.close();

	    final int THUMBNAIL_SIZE = 85;
	    int width_tmp = o.outWidth, height_tmp = o.outHeight;
	    int scale = 1;
	    while (true) {
	        if (width_tmp / 2 < THUMBNAIL_SIZE || height_tmp / 2 < THUMBNAIL_SIZE) {
	            break;
	        }
	        width_tmp /= 2;
	        height_tmp /= 2;
	        scale *= 2;
	    }

	    BitmapFactory.Options o2 = new BitmapFactory.Options();
	    o2.inSampleSize = scale;
		in = getContentResolver().openInputStream(selectedImage);
		 bitmap = BitmapFactory.decodeStream(in, null, o2);
		in.close();
    	 
	    return bitmap;
	}

	
	/**
	 * Overwrites BACKGROUND_PHOTO_FILENAME with a PNG and returns false if writing throws. PNG is
	 * lossless, so the quality argument 90 is ignored.
	 */
	private boolean saveImageToAppStorage (Bitmap photo) {
		
		boolean photoSaved = false;
		
		try {
			FileOutputStream out = this.openFileOutput(BACKGROUND_PHOTO_FILENAME, Context.MODE_PRIVATE);
			if (out != null) {
				photo.compress(Bitmap.CompressFormat.PNG, 90, out);
				out.close();
				photoSaved = true;
			}
		}
		catch (Exception ex) {
    		// Suppress errors - image will not be saved
			ex.printStackTrace();
		}
		
		return photoSaved;
	}

	
	/**
	 * Same as saveImageToAppStorage, but writes WIDGET_PHOTO_FILENAME.
	 */
	private boolean saveThumbnailToAppStorage (Bitmap thumbnail) {
		
		boolean photoSaved = false;
		
		try {
			FileOutputStream out = this.openFileOutput(WIDGET_PHOTO_FILENAME, Context.MODE_PRIVATE);
			if (out != null) {
				thumbnail.compress(Bitmap.CompressFormat.PNG, 90, out);
				out.close();
				photoSaved = true;
			}
		}
		catch (Exception ex) {
    		// Suppress errors - image will not be saved
			ex.printStackTrace();
		}
		
		return photoSaved;
	}
	  
    public void textColorButton(View v) {
    	
    	mColorAction = TEXT_COLOR_ACTION;
    	String title = getResources().getString(R.string.set_text_title); 
        // Seeds the picker with the current text color; the chosen color comes back through
        // colorChanged.
        new ColorPickerDialog(this, this, title, true, false, mTextColor, mScale).show();
    }
    

    public void textSizeButton(View v) {
    	
        CharSequence[] items = getResources().getTextArray(R.array.text_size_list);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.set_text_size_title));
        // The current index is preselected. Picking an item updates mTextSize and redraws at once,
        // but nothing is stored until accept.
        builder.setSingleChoiceItems(items, mTextSize, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                setTextSize(item);
                setText();
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
  
    
    /**
     * Maps index 0 to 4 onto 12, 18, 24, 30 or 36, doubled on xlarge screens; e.g. index 3 on an
     * xlarge screen gives 60. An index outside 0 to 4 falls back to 24 without doubling.
     */
    private int getTextSize() {
    	
    	int multiplier = 1;
    	if (mXLarge) {
    		multiplier = 2;
    	}
    	
    	int textSize = 24;
    	switch (mTextSize) {
			case 0 : 
				textSize = 12*multiplier;
				break;
			case 1 : 
				textSize = 18*multiplier;
				break;
			case 2 : 
				textSize = 24*multiplier;
				break;
			case 3 : 
				textSize = 30*multiplier;
				break;
			case 4 : 
				textSize = 36*multiplier;
				break;
    	}
    	
    	return textSize;
    }

    
    private void setTextSize(int textSize) {
    	mTextSize = textSize;
    }
    
    
    public void backgroundColorButton(View v) {
    	
    	mColorAction = BKGD_COLOR_ACTION;
    	String title = getResources().getString(R.string.set_background_title); 
    	int initialColor = mBackgroundColor;
    	if (mBackgroundColor == -1) {
    		// -1 stands for the gradient, which has no single color, so the picker is seeded with
    		// cyan. The gradient stays until a color is picked.
    		initialColor = Color.CYAN;
    	}
        new ColorPickerDialog(this, this, title, false, false, initialColor, mScale).show();
    }

	
    public void pickPhoto(View v) {
    	
		// Checks whether any activity answers the crop action. Only then is the crop option
		// offered; otherwise the gallery opens directly.
		Intent intent = new Intent("com.android.camera.action.CROP"); 
    	intent.setType("image/*");
    	List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
    	
    	boolean doCrop = (list.size() > 0);
    	
    	if (doCrop)
    	{
	    	CharSequence[] items = { getResources().getString(R.string.menu_select), getResources().getString(R.string.menu_select_and_crop)};  
	    	
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setIcon(getResources().getDrawable(R.drawable.picture_white));
	        builder.setTitle(getResources().getString(R.string.set_background_photo));
	    	
	        // No item is preselected (-1), and item 1 is the select-and-crop choice.
	        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int item) {
	            	if (item == 1) {
	            		getPhotoForCropping();
	            	}
	            	else {
	            		getPhoto();
	            	}
	                dialog.cancel();
	            }
	        });
	        AlertDialog alert = builder.create();
	        alert.show();
    	}
    	else {
    		getPhoto();
    	}
    }
    
    
    private void getPhoto() {
    	
    	mDoCrop = false;
    	getPhotoFromGallery();
    }

    
    private void getPhotoForCropping() {
    	
    	mDoCrop = true;
    	getPhotoFromGallery();
    }
    
    
    private void getPhotoFromGallery() {
    	
    	// The result arrives in onActivityResult as SELECT_PHOTO, where mDoCrop, set by the
    	// caller, decides whether a crop follows.
    	Intent photoPickerIntent = new Intent(Intent.ACTION_PICK); 
    	photoPickerIntent.setType("image/*"); 
    	try {
    		startActivityForResult(photoPickerIntent, SELECT_PHOTO); 
    	}
    	catch (ActivityNotFoundException ne) {
    		Toast.makeText(this, "Unable to set image", Toast.LENGTH_SHORT).show();
    	}
    }
    
    
    private void cropPhoto() {
    	
    	Intent intent = new Intent("com.android.camera.action.CROP"); 
    	intent.setType("image/*");
    	List<ResolveInfo> list = getPackageManager().queryIntentActivities( intent, 0 );
    	if (list.size() > 0) {
    		intent.setData(mUri);
  
    		DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
    		int width = metrics.widthPixels;
    		int height = metrics.heightPixels;
    		// The crop aspect matches the screen reduced to lowest terms, e.g. 1080x1920 has gcd
    		// 120, giving 9:16.
    		int gcd = gcd(width, height);
    		int aspectX = width / gcd;
    		int aspectY = height / gcd;
    		
    		intent.putExtra("aspectX", aspectX);
    		intent.putExtra("aspectY", aspectY);
    		intent.putExtra("scale", true);
    		intent.putExtra("return-data", true);

    		// The copy targets the first matching crop activity explicitly, so no chooser appears.
    		Intent cropIntent = new Intent(intent);
    		ResolveInfo r = list.get(0);
    		cropIntent.setComponent(new ComponentName(r.activityInfo.packageName, r.activityInfo.name));
    		
    		try {
    			startActivityForResult(cropIntent, CROP_PHOTO);
    		}
    		catch (ActivityNotFoundException ne) {
    			Toast.makeText(this, "Unable to set image", Toast.LENGTH_SHORT).show();
    		}
		}
		else {
			Toast.makeText(this, "Unable to set image", Toast.LENGTH_SHORT).show();
		}
    }
    
    
    /**
     * Euclid's algorithm, e.g. gcd(1080, 1920) goes to (1920, 1080), (1080, 840), (840, 240),
     * (240, 120), (120, 0) and returns 120.
     */
    private static int gcd(int a, int b) {
    	return b == 0 ? a : gcd(b, a % b);
    }
    
    
    public void resetButton(View v) {
    	
    	// Restores the same defaults onCreate uses; only the preview changes until accept.
    	mTextColor = Color.BLACK;
    	mTextSize = 2;
    	mBackgroundColor = -1;
    	
    	setText();
    	setTextSize(2);
    	setBackgroundColor();
    	clearPhoto();
    }
    

    public void acceptButton(View v) {
    	
        SharedPreferences prefs = getSharedPreferences("PREFS_FILE", MODE_PRIVATE);
        // Each key is committed separately. The photo value is stored under both filename keys,
        // while the actual file names are the fixed constants.
        prefs.edit().putInt("PREFS_TEXT_COLOR", mTextColor).commit();
        prefs.edit().putInt("PREFS_TEXT_SIZE", mTextSize).commit();
        prefs.edit().putInt("PREFS_BKGD_COLOR", mBackgroundColor).commit();
        prefs.edit().putString("PREFS_BACKGROUND_IMAGE_FILENAME", mPhoto).commit();
        prefs.edit().putString("PREFS_WIDGET_IMAGE_FILENAME", mPhoto).commit();
        
        // Files are written only for a newly picked URI or a crop result. A photo carried over
        // from an earlier session (mUri null, no crop) keeps its existing files.
        if ((!mPhoto.equals("") && mUri != null) || (mUseCroppedPhoto && mCroppedBitmap != null)) {
        	try {
        		Bitmap image;
        		Bitmap thumbnail;
        		if (mUseCroppedPhoto) {
        			image = mCroppedBitmap;
        			thumbnail = mCroppedBitmap;
        			saveImageToAppStorage(image);
        			saveThumbnailToAppStorage(thumbnail);
        		}
        		else {
        			// The URI case decodes mUri twice at two sizes; the cropped case saves one
        			// bitmap as both image and thumbnail. Any failure is swallowed and the
        			// activity still finishes with the preferences already saved.
        			image = downsizeAndDecodeImageUri(mUri);
        			thumbnail = decodeThumbnailUri(mUri);
        	    	saveImageToAppStorage (image);        	
        	    	saveThumbnailToAppStorage (thumbnail);
        		}
    		} catch (FileNotFoundException e) {
    			// Suppress errors
		} catch (Exception ex) {
    		// Suppress errors
		}
        }
        finish();
    }


    @Override
    public void colorChanged(int color) {
    	
    	// mColorAction was set by whichever button opened the dialog.
    	switch (mColorAction) {
    	
    		case TEXT_COLOR_ACTION :
    	    	mTextColor = color;
    	    	setText();
    	    	break;
    	    	
    		case BKGD_COLOR_ACTION :
    			// Choosing a background color drops the photo so the color is visible.
    			clearPhoto();
    			mBackgroundColor = color;
    	    	setBackgroundColor();
    	    	break;
    	}
	}
}
