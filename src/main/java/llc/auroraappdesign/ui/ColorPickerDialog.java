/*
 * Shows a dialog holding a circular color wheel. Dragging on the ring sets the center swatch to
 * the color at that angle, and pressing then releasing inside the center circle reports the swatch
 * color to the caller's listener and closes the dialog. The constructor writes the scale, palette
 * choice and debug flag into static fields, so the values the inner view reads while it is built,
 * measured, drawn and touched come from the most recent constructor call.
 */
package llc.auroraappdesign.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 * Dialog to display the color picker to the user.
 *
 */
public class ColorPickerDialog extends Dialog {

	/**
	 * Receives the chosen color as a packed ARGB int.
	 */
	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	private final OnColorChangedListener mListener;
	private final int mInitialColor;
	private final String mTitle;
	private static boolean sUseIntenseColors;
	private static boolean sDebug;
	private static final String TAG = "ColorPickerDialog";
	/**
	 * The defaults give a 200 by 200 view with a center circle of radius 32; the constructor
	 * replaces all three with scale times those numbers, so scale 2 gives center 200 and radius
	 * 64.
	 */
	private static int sCenterX = 100;
	private static int sCenterY = 100;
	private static int sCenterRadius = 32;
	private static int sScale;

	public ColorPickerDialog(final Context context, final OnColorChangedListener listener, final String title, final boolean useIntenseColors, final boolean debug,
			final int initialColor, final int scale) {
		super(context);
		mListener = listener;
		mInitialColor = initialColor;
		mTitle = title;
		sUseIntenseColors = useIntenseColors;
		sDebug = debug;
		sScale = scale;
		sCenterX = sScale * 100;
		sCenterY = sScale * 100;
		sCenterRadius = sScale * 32;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Wraps the caller's listener so that a pick both reports the color and closes the dialog.
		OnColorChangedListener listener = new OnColorChangedListener() {
			@Override
			public void colorChanged(final int color) {
				mListener.colorChanged(color);
				dismiss();
			}
		};

		// The view starts with the initial color in its center swatch.
		setContentView(new ColorPickerView(getContext(), listener, mInitialColor));
		setTitle(mTitle);
	}

	private static class ColorPickerView extends View {
		private static final float PI = 3.1415925f;
		private final Paint mPaint;
		private final Paint mCenterPaint;
		private int[] mColors;
		private final OnColorChangedListener mListener;

		ColorPickerView(final Context c, final OnColorChangedListener l, final int color) {
			super(c);
			mListener = l;
			if (sDebug) {
				Log.d(TAG, "ColorPickerView: mUseIntenseColors is " + sUseIntenseColors);
			}
			// Both palettes have nine stops, with the first repeated as the last, so the gradient
			// and interpColor wrap around the circle without a seam at angle zero.
			if (sUseIntenseColors) {
				mColors = new int[] { 0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFFFFFFFF, 0xFF000000, 0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000 };
			}
			else {
				mColors = new int[] { 0xFFFF3333, 0xFFFF66FF, 0xFF3333CC, 0xFFFFFFFF, 0xFF000000, 0xFF99FFFF, 0xFF339933, 0xFFFFFF33, 0xFFFF3333 };
			}
			// The gradient is centered at the origin, which onDraw moves to the view center; null
			// positions spread the stops evenly around the circle.
			Shader s = new SweepGradient(0, 0, mColors, null);

			mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mPaint.setShader(s);
			mPaint.setStyle(Paint.Style.STROKE);
			// The ring is 32 times scale thick, the same as the center radius.
			mPaint.setStrokeWidth(32 * sScale);

			mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mCenterPaint.setColor(color);
			// This width of 5 also sets how far outside the center circle the halo ring is drawn.
			mCenterPaint.setStrokeWidth(5);
		}

		/**
		 * True while a touch that began inside the center circle is still in progress;
		 * mHighlightCenter then tells whether that touch is currently inside.
		 */
		private boolean mTrackingCenter;
		private boolean mHighlightCenter;

		@Override
		protected void onDraw(final Canvas canvas) {
			// The radius keeps the whole stroke inside the view: at scale 1, center 100 and stroke
			// 32 give r = 84, so the stroke spans 68 to 100.
			final float r = sCenterX - (mPaint.getStrokeWidth() * 0.5f);

			// Both axes use sCenterX, which always equals sCenterY because the constructor sets
			// both from the same scale.
			canvas.translate(sCenterX, sCenterX);
			canvas.drawOval(new RectF(0 - r, 0 - r, r, r), mPaint);
			canvas.drawCircle(0, 0, sCenterRadius, mCenterPaint);

			// The halo is drawn at full alpha while the finger is inside the center and half alpha
			// once it leaves; afterwards the style goes back to FILL and the saved color is
			// restored, because setAlpha changed the paint's color.
			if (mTrackingCenter) {
				final int c = mCenterPaint.getColor();
				mCenterPaint.setStyle(Paint.Style.STROKE);

				if (mHighlightCenter) {
					mCenterPaint.setAlpha(0xFF);
				}
				else {
					mCenterPaint.setAlpha(0x80);
				}
				canvas.drawCircle(0, 0, sCenterRadius + mCenterPaint.getStrokeWidth(), mCenterPaint);

				mCenterPaint.setStyle(Paint.Style.FILL);
				mCenterPaint.setColor(c);
			}
		}

		@Override
		protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
			// Ignores the measure specs and asks for twice the center on each side, 200 by 200 at
			// scale 1.
			setMeasuredDimension(sCenterX * 2, sCenterY * 2);
		}

		/**
		 * Blends one channel linearly: s = 0, d = 255, p = 0.5 gives 0 + round(127.5) = 128.
		 */
		private int ave(final int s, final int d, final float p) {
			return s + Math.round(p * (d - s));
		}

		/**
		 * Spreads unit over the stops: with nine stops, unit 0.3 gives p = 2.4, so i = 2 and the
		 * result lies 40% of the way from stop 2 to stop 3. The two end checks also keep i + 1
		 * inside the array.
		 */
		private int interpColor(final int colors[], final float unit) {
			if (unit <= 0) {
				return colors[0];
			}

			if (unit >= 1) {
				return colors[colors.length - 1];
			}

			float p = unit * (colors.length - 1);
			final int i = (int) p;
			p -= i;

			// now p is just the fractional part [0...1) and i is the index
			final int c0 = colors[i];
			final int c1 = colors[i + 1];
			final int a = ave(Color.alpha(c0), Color.alpha(c1), p);
			final int r = ave(Color.red(c0), Color.red(c1), p);
			final int g = ave(Color.green(c0), Color.green(c1), p);
			final int b = ave(Color.blue(c0), Color.blue(c1), p);

			return Color.argb(a, r, g, b);
		}

		@Override
		public boolean onTouchEvent(final MotionEvent event) {
			final float x = event.getX() - sCenterX;
			final float y = event.getY() - sCenterY;
			// Compares the touch's distance from the center with the center radius.
			final boolean inCenter = Math.sqrt((x * x) + (y * y)) <= sCenterRadius;

			switch (event.getAction()) {
				// A press on the ring falls through into ACTION_MOVE, so a single tap on the ring
				// already picks a color.
				case MotionEvent.ACTION_DOWN:
					mTrackingCenter = inCenter;
					if (inCenter) {
						mHighlightCenter = true;
						invalidate();
						break;
					}

				case MotionEvent.ACTION_MOVE:
					if (mTrackingCenter) {
						if (mHighlightCenter != inCenter) {
							mHighlightCenter = inCenter;
							invalidate();
						}
					}
					else {
						// atan2 returns -PI to PI with y growing downward: a point straight below
						// the center gives PI/2, unit 0.25, and one straight above gives -PI/2, so
						// -0.25 + 1 = 0.75.
						float angle = (float) Math.atan2(y, x);
						// need to turn angle [-PI ... PI] into unit [0....1]
						float unit = angle / (2 * PI);
						if (unit < 0) {
							unit += 1;
						}
						mCenterPaint.setColor(interpColor(mColors, unit));
						invalidate();
					}
					break;

				case MotionEvent.ACTION_UP:
					// Only a press that both began and ended in the center commits the color;
					// releasing on the ring just leaves that color in the swatch.
					if (mTrackingCenter) {
						if (inCenter) {
							mListener.colorChanged(mCenterPaint.getColor());
						}

						mTrackingCenter = false; // so we draw w/o halo
						invalidate();
					}
					break;
			}
			// Returning true for every event keeps the move and up events coming to this view
			// after a down.
			return true;
		}
	}
}
