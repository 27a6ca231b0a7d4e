package llc.auroraappdesign.ybv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/**
 * The device's part under Robolectric, for the tests and the start command: it starts the
 * activities and services the app asks for, finishes activities and hands their results back,
 * passes on taps, typing and touches, and reads out what the screen, its dialogs, toasts, home
 * screen and status bar show. Intents meant for the device's own apps (browser, e-mail, store, ...)
 * are kept in handedOver; its gallery and crop app wait for the person's picture, and its
 * text-to-speech engine, installed with its voice data, speaks.
 */
public class Device {
	public final List<Intent> handedOver = new ArrayList<Intent>();
	public final List<String> toasts = new ArrayList<String>();
	public final List<String> spoken = new ArrayList<String>();
	private final Context mContext = RuntimeEnvironment.getApplication();
	private final List<ActivityController<? extends Activity>> mStack = new ArrayList<ActivityController<? extends Activity>>();
	private final List<Integer> mRequestCodes = new ArrayList<Integer>();
	private final AtomicInteger mRunning = new AtomicInteger();
	private final ExecutorService mPool = Executors.newCachedThreadPool();
	private int mToastCount;
	private int mSpokenCount;
	private TextToSpeech mEngine;
	/** The spinner whose choices are shown, if one is. */
	private Spinner mChoosing;
	/** The gallery or crop app that owes the top screen a result, and the request's code. */
	private Intent mOwed;
	private int mOwedCode;
	/** The home screen is in front, the app's screens stopped behind it. */
	private boolean mHome;
	private final NetworkInfo mNetwork = connectivity().getActiveNetworkInfo();

	public Device() {
		// This device's shared storage is mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Its gallery app can crop a picture too.
		ResolveInfo crop = new ResolveInfo();
		crop.activityInfo = new ActivityInfo();
		crop.activityInfo.packageName = "com.android.gallery3d";
		crop.activityInfo.name = "com.android.gallery3d.Crop";
		shadowOf(mContext.getPackageManager()).addResolveInfoForIntent(new Intent("com.android.camera.action.CROP").setType("image/*"), crop);
		// AsyncTasks run on real threads, counted so that settle() can wait for them.
		ShadowPausedAsyncTask.overrideExecutor(command -> {
			mRunning.incrementAndGet();
			mPool.execute(() -> {
				try {
					command.run();
				} finally {
					mRunning.decrementAndGet();
				}
			});
		});
	}

	/** Starts an activity as the launcher, a notification or a widget would, then settles. */
	public Activity start(Intent intent) {
		Activity activity = launch(intent, -1);
		settle();
		return activity;
	}

	/** A first start as a new user makes it: accept the licence, pick the translation, close what's new. */
	public MainActivity openApp(String translation) {
		start(new Intent(RuntimeEnvironment.getApplication(), Launch.class));
		tap("Accept");
		tap(translation);
		tap("Later");
		return (MainActivity) top();
	}

	public Activity top() {
		return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).get();
	}

	/** Runs the main thread, background tasks, services and activity changes until all is still. */
	public void settle() {
		long end = System.currentTimeMillis() + 30000;
		for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end;) {
			// The clock moves on a little each round, so animations and delayed posts run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			boolean busy = mRunning.get() > 0;
			busy |= runServices();
			busy |= followActivities();
			if (ShadowToast.shownToastCount() > mToastCount) {
				mToastCount = ShadowToast.shownToastCount();
				toasts.add(ShadowToast.getTextOfLatestToast());
			}
			busy |= speak();
			quiet = busy ? 0 : quiet + 1;
			if (busy) {
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {}
			}
		}
	}

	/** The text-to-speech engine reports in to a new client, then speaks what it is given; what came before is lost. */
	private boolean speak() {
		TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
		if (engine != null && engine != mEngine) {
			mEngine = engine;
			mSpokenCount = shadowOf(engine).getSpokenTextList().size();
			shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
			return true;
		}
		for (; mEngine != null && mSpokenCount < shadowOf(mEngine).getSpokenTextList().size(); mSpokenCount++) {
			spoken.add(shadowOf(mEngine).getSpokenTextList().get(mSpokenCount));
		}
		return false;
	}

	private boolean runServices() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		if (intent == null) {
			return false;
		}
		try {
			Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
			Robolectric.buildService(cls, intent).create().startCommand(0, 1);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		return true;
	}

	private boolean followActivities() {
		boolean changed = false;
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			int requestCode = -1;
			Activity top = top();
			if (top != null) {
				ShadowActivity.IntentForResult forResult = shadowOf(top).peekNextStartedActivityForResult();
				if (forResult != null && forResult.intent == intent) {
					requestCode = shadowOf(top).getNextStartedActivityForResult().requestCode;
				}
			}
			if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
				launch(intent, requestCode);
			} else {
				handedOver.add(intent);
				// The other app comes up and the person comes back. The speech engine answers its
				// check at once; the gallery and crop app wait for the person (pick, or back).
				if (TextToSpeech.Engine.ACTION_CHECK_TTS_DATA.equals(intent.getAction()) && requestCode >= 0) {
					result(requestCode, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
				} else if (requestCode >= 0) {
					mOwed = intent;
					mOwedCode = requestCode;
				} else if (top != null && !top.isFinishing()) {
					mStack.get(mStack.size() - 1).pause().stop().restart().resume();
				}
			}
			changed = true;
		}
		for (int i = mStack.size() - 1; i >= 0; i--) {
			if (mStack.get(i).get().isFinishing()) {
				finish(i);
				changed = true;
			}
		}
		return changed;
	}

	private Activity launch(Intent intent, int requestCode) {
		// Behind the home screen, the top screen is stopped already.
		boolean home = mHome;
		mHome = false;
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
				for (int i = 0; i < mStack.size(); i++) {
					if (mStack.get(i).get().getClass() == cls && !mStack.get(i).get().isFinishing()) {
						while (mStack.size() > i + 1) {
							mStack.get(mStack.size() - 1).get().finish();
							finish(mStack.size() - 1);
						}
						mStack.get(i).pause().newIntent(intent).resume();
						return mStack.get(i).get();
					}
				}
			}
			ActivityController<? extends Activity> below = mStack.isEmpty() || home ? null : mStack.get(mStack.size() - 1);
			if (below != null && !below.get().isFinishing()) {
				below.pause();
			}
			mStack.add(Robolectric.buildActivity(cls, intent).setup());
			mRequestCodes.add(requestCode);
			if (below != null && !below.get().isFinishing()) {
				below.stop();
			}
			return mStack.get(mStack.size() - 1).get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private void finish(int index) {
		ActivityController<? extends Activity> controller = mStack.remove(index);
		int requestCode = mRequestCodes.remove(index);
		Activity activity = controller.get();
		boolean wasTop = index == mStack.size();
		if (wasTop) {
			controller.pause();
		}
		if (wasTop && !mStack.isEmpty()) {
			ActivityController<? extends Activity> below = mStack.get(mStack.size() - 1);
			if (requestCode >= 0) {
				shadowOf(below.get()).callOnActivityResult(requestCode, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
			}
			if (!below.get().isFinishing()) {
				below.restart().resume();
			}
		}
		controller.stop().destroy();
	}

	/** A screen the top one started for a result hands it back, as AppSettings does on Back. */
	public void returnResult(int requestCode, int resultCode, Intent data) {
		result(requestCode, resultCode, data);
		settle();
	}

	private void result(int requestCode, int resultCode, Intent data) {
		ActivityController<? extends Activity> top = mStack.get(mStack.size() - 1);
		top.pause().stop();
		shadowOf(top.get()).callOnActivityResult(requestCode, resultCode, data);
		top.restart().resume();
	}

	/** The person picks a picture file in the gallery or crop app that waits for one. */
	public void pick(File picture) {
		if (mOwed == null) {
			throw new IllegalArgumentException("no app waits for a picture");
		}
		Intent data = new Intent().setData(Uri.fromFile(picture));
		if (mOwed.getAction().equals("com.android.camera.action.CROP")) {
			// The crop app hands back the cropped picture itself.
			data = new Intent().putExtra("data", BitmapFactory.decodeFile(picture.getPath()));
		}
		mOwed = null;
		returnResult(mOwedCode, Activity.RESULT_OK, data);
	}

	public boolean atHome() {
		return mHome || mStack.isEmpty();
	}

	/** The Home key: the app's screens stop behind the home screen. */
	public void home() {
		if (!atHome()) {
			mStack.get(mStack.size() - 1).pause().stop();
		}
		mHome = true;
		mChoosing = null;
		settle();
	}

	/** The app's icon on the home screen: it brings the app's screens back, or starts the app. */
	private void openApp() {
		if (mStack.isEmpty()) {
			start(new Intent(mContext, Launch.class));
		} else {
			mHome = false;
			mStack.get(mStack.size() - 1).restart().resume();
			settle();
		}
	}

	/** The device is switched off and on: screens, notifications and alarms are gone, then it boots. */
	public void restart() {
		home();
		while (!mStack.isEmpty()) {
			mRequestCodes.remove(mStack.size() - 1);
			mStack.remove(mStack.size() - 1).destroy();
		}
		mOwed = null;
		((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE)).cancelAll();
		mContext.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(mContext.getPackageName()));
		settle();
	}

	/** How long until the app's next alarm goes off, in milliseconds. */
	public long untilAlarm() {
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		if (alarm == null) {
			throw new IllegalArgumentException("no alarm is set");
		}
		boolean wallClock = alarm.getType() == AlarmManager.RTC || alarm.getType() == AlarmManager.RTC_WAKEUP;
		return alarm.getTriggerAtMs() - (wallClock ? System.currentTimeMillis() : SystemClock.elapsedRealtime());
	}

	/**
	 * Time passes until the app's next alarm goes off. The app reads this machine's clock, so the
	 * time really passes; the device's own clock, which keeps the alarms, moves along with it.
	 */
	public void waitForAlarm() throws InterruptedException {
		long left = Math.max(0, untilAlarm());
		Thread.sleep(left);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(left));
		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
		settle();
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE));
	}

	private ConnectivityManager connectivity() {
		return (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/** Turns the device's network off or on again. */
	public void network(boolean on) {
		shadowOf(connectivity()).setActiveNetworkInfo(on ? mNetwork : null);
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** A notification as the status bar shows it: its ticker, and the texts of its view. */
	private String line(Notification notification) {
		StringBuilder texts = new StringBuilder();
		if (notification.contentView != null) {
			read(notification.contentView.apply(mContext, new FrameLayout(mContext)), texts, null);
		}
		return "[status bar] " + notification.tickerText + ": " + texts.toString().trim().replaceAll("\\s*\n\\s*", " ") + "\n";
	}

	/** The notifications on the status bar, a line each. */
	public String statusBar() {
		StringBuilder text = new StringBuilder();
		for (Notification notification : notifications()) {
			text.append(line(notification));
		}
		return text.toString();
	}

	/** Taps the first notification whose status bar line holds the text. */
	public void notification(String text) throws PendingIntent.CanceledException {
		for (Notification notification : notifications()) {
			if (line(notification).contains(text)) {
				notification.contentIntent.send();
				settle();
				return;
			}
		}
		throw new IllegalArgumentException("no notification shows \"" + text + "\"");
	}

	/** The widgets of a provider that the person has added. */
	private List<View> widgets(Class<?> provider) {
		AppWidgetManager manager = AppWidgetManager.getInstance(mContext);
		List<View> views = new ArrayList<View>();
		for (int id : manager.getAppWidgetIds(new ComponentName(mContext, provider))) {
			views.add(shadowOf(manager).getViewFor(id));
		}
		return views;
	}

	/** The dialog on top, if one is showing. */
	public Dialog dialog() {
		if (atHome()) {
			return null;
		}
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (dialogs.get(i).isShowing()) {
				return dialogs.get(i);
			}
		}
		return null;
	}

	/** What the person sees: open choices or the top dialog over the top screen or the home screen, each text on a line. */
	public String screen() {
		StringBuilder text = new StringBuilder();
		if (mChoosing != null) {
			text.append("[choices]\n");
			for (int i = 0; i < mChoosing.getCount(); i++) {
				text.append("  - ").append(mChoosing.getItemAtPosition(i)).append('\n');
			}
		}
		if (mOwed != null) {
			return text.append("[the device's app waits for a picture: ").append(mOwed.getAction()).append("]\n").toString();
		}
		Dialog dialog = dialog();
		if (dialog != null) {
			text.append("[dialog]\n");
			// A dialog's items are listed whole below, not as the rows that fit the screen.
			read(dialog.getWindow().getDecorView(), text, dialog instanceof AlertDialog ? ((AlertDialog) dialog).getListView() : null);
			for (CharSequence item : items(dialog)) {
				text.append("  - ").append(item).append('\n');
			}
		}
		if (atHome()) {
			text.append("[home screen]\n  ").append(mContext.getString(R.string.app_name)).append('\n');
			for (View widget : widgets(AppWidget.class)) {
				text.append("[home screen widget]\n");
				read(widget, text, null);
			}
			for (View widget : widgets(AppWidgetKeyguard.class)) {
				text.append("[lock screen widget]\n");
				read(widget, text, null);
			}
			return text.append(statusBar()).toString();
		}
		text.append("[").append(top().getClass().getSimpleName()).append("]\n");
		read(top().getWindow().getDecorView(), text, null);
		TextView verse = (TextView) top().findViewById(R.id.quote_text);
		if (verse != null) {
			Drawable background = top().findViewById(R.id.background_layout).getBackground();
			String on = background instanceof ColorDrawable ? String.format("#%06X", ((ColorDrawable) background).getColor() & 0xFFFFFF) : "the default background";
			if (((ImageView) top().findViewById(R.id.background_image)).getDrawable() != null) {
				on = "a photo";
			}
			text.append(String.format("  (the verse in #%06X, %.0f px, on %s)%n", verse.getCurrentTextColor() & 0xFFFFFF, verse.getTextSize(), on));
		}
		return text.toString();
	}

	/** The list items of an AlertDialog that has them. */
	private CharSequence[] items(Dialog dialog) {
		if (dialog instanceof AlertDialog && ((AlertDialog) dialog).getListView() != null) {
			return shadowOf((AlertDialog) dialog).getItems();
		}
		return new CharSequence[0];
	}

	/** A view's text, or the word an image button carries. */
	private static String label(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		return view.getContentDescription() == null ? "" : view.getContentDescription().toString();
	}

	/** A view of the app's own that draws a picture to touch, such as the colour picker. */
	private static boolean picture(View view) {
		return !(view instanceof ViewGroup) && view.getClass().getName().startsWith("llc.auroraappdesign");
	}

	private static boolean inList(View view) {
		for (ViewParent parent = view.getParent(); parent != null; parent = parent.getParent()) {
			if (parent instanceof AdapterView) {
				return true;
			}
		}
		return false;
	}

	private void read(View view, StringBuilder text, View skipped) {
		if (view.getVisibility() != View.VISIBLE || view == skipped) {
			return;
		}
		// A list's own selection, which a device without touch mode shows, is left out.
		String state = view.isSelected() && !inList(view) ? " (selected)" : "";
		if (view instanceof Checkable) {
			state = ((Checkable) view).isChecked() ? " (checked)" : " (not checked)";
		}
		if (picture(view)) {
			text.append("  (a picture, ").append(view.getWidth()).append(" x ").append(view.getHeight()).append(": touch X Y)\n");
		} else if (label(view).length() + state.length() > 0) {
			text.append("  ").append(label(view)).append(state).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				read(((ViewGroup) view).getChildAt(i), text, skipped);
			}
		}
	}

	/** Taps the shown choice, item, button or view whose text is the given text, on the top dialog first. */
	public void tap(String label) {
		for (int i = 0; mChoosing != null && i < mChoosing.getCount(); i++) {
			if (String.valueOf(mChoosing.getItemAtPosition(i)).equals(label)) {
				mChoosing.setSelection(i);
				mChoosing = null;
				settle();
				return;
			}
		}
		mChoosing = null;
		if (atHome() && label.equals(mContext.getString(R.string.app_name))) {
			openApp();
			return;
		}
		Dialog dialog = dialog();
		CharSequence[] items = items(dialog);
		for (int i = 0; i < items.length; i++) {
			if (items[i].toString().equals(label)) {
				shadowOf((AlertDialog) dialog).clickOnItem(i);
				settle();
				return;
			}
		}
		Predicate<View> shows = v -> label(v).equals(label);
		View view = find(shows);
		// Rows below the screen are scrolled to, as a person would.
		List<ListView> lists = new ArrayList<ListView>();
		for (View root : roots()) {
			lists(root, lists);
		}
		for (int i = 0; view == null && i < lists.size(); i++) {
			for (int position = 0; view == null && position < lists.get(i).getCount(); position++) {
				lists.get(i).setSelection(position);
				settle();
				view = find(shows);
			}
		}
		if (view == null) {
			throw new IllegalArgumentException("nothing shows \"" + label + "\"");
		}
		tap(view);
	}

	/** Taps a view: a row of a list is picked as the list's item, anything else is clicked. */
	public void tap(View view) {
		for (View child = view; child != null; child = child.getParent() instanceof View ? (View) child.getParent() : null) {
			ViewParent parent = child.getParent();
			if (parent instanceof Spinner) {
				// A spinner shows its choices.
				mChoosing = (Spinner) parent;
				return;
			}
			if (parent instanceof SlidingDrawer && ((SlidingDrawer) parent).getHandle() == child) {
				((SlidingDrawer) parent).animateToggle();
				settle();
				return;
			}
			if (parent instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) parent;
				int position = list.getPositionForView(child);
				list.performItemClick(child, position, list.getItemIdAtPosition(position));
				settle();
				return;
			}
			if (child.isClickable()) {
				child.performClick();
				settle();
				return;
			}
		}
		view.performClick();
		settle();
	}

	private static void lists(View view, List<ListView> lists) {
		if (view instanceof ListView && view.isShown()) {
			lists.add((ListView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				lists(((ViewGroup) view).getChildAt(i), lists);
			}
		}
	}

	/** What the person can reach: the top dialog, else the top screen, or the widgets on the home screen. */
	private List<View> roots() {
		if (dialog() != null) {
			return Arrays.asList(dialog().getWindow().getDecorView());
		}
		if (atHome()) {
			List<View> widgets = widgets(AppWidget.class);
			widgets.addAll(widgets(AppWidgetKeyguard.class));
			return widgets;
		}
		return Arrays.asList(top().getWindow().getDecorView());
	}

	/** The first shown view that is what is looked for. */
	private View find(Predicate<View> which) {
		for (View root : roots()) {
			View found = find(root, which);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static View find(View view, Predicate<View> which) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (which.test(view)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), which);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The Back key: it closes open choices or the app that waits for a picture, then a cancelable dialog, else goes to the top screen. */
	public void back() {
		Dialog dialog = dialog();
		if (mChoosing != null) {
			mChoosing = null;
		} else if (mOwed != null) {
			mOwed = null;
			result(mOwedCode, Activity.RESULT_CANCELED, null);
		} else if (dialog != null) {
			dialog.onBackPressed();
		} else if (!atHome()) {
			top().onBackPressed();
		}
		settle();
	}

	/** Types the text into the text field on the top dialog or screen, after what it holds. */
	public void type(String text) {
		field().append(text);
		settle();
	}

	/** Empties the text field on the top dialog or screen. */
	public void clear() {
		field().setText("");
		settle();
	}

	private EditText field() {
		View field = find(v -> v instanceof EditText);
		if (field == null) {
			throw new IllegalArgumentException("no text field is shown");
		}
		return (EditText) field;
	}

	/** A finger presses and lifts at a point of the picture on the top dialog or screen. */
	public void touch(float x, float y) {
		View picture = find(Device::picture);
		if (picture == null) {
			throw new IllegalArgumentException("no picture is shown");
		}
		long now = SystemClock.uptimeMillis();
		picture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		picture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}
}
