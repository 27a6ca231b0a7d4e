package llc.auroraappdesign.ybv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The device's part under Robolectric, for the tests and the start command: it starts the
 * activities and services the app asks for, finishes activities and hands their results back,
 * passes on taps, and reads out what the screen, its dialogs and toasts show. Intents meant for
 * the device's own apps (browser, e-mail, store, ...) are only kept in handedOver.
 */
public class Device {
	public final List<Intent> handedOver = new ArrayList<Intent>();
	public final List<String> toasts = new ArrayList<String>();
	private final List<ActivityController<? extends Activity>> mStack = new ArrayList<ActivityController<? extends Activity>>();
	private final List<Integer> mRequestCodes = new ArrayList<Integer>();
	private final AtomicInteger mRunning = new AtomicInteger();
	private final ExecutorService mPool = Executors.newCachedThreadPool();
	private int mToastCount;

	public Device() {
		// This device's shared storage is mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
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
			quiet = busy ? 0 : quiet + 1;
			if (busy) {
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {}
			}
		}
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
				// The other app comes up and the person comes back; an app that owes a result
				// gives it through returnResult.
				if (requestCode < 0 && top != null && !top.isFinishing()) {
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
			ActivityController<? extends Activity> below = mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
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
		ActivityController<? extends Activity> top = mStack.get(mStack.size() - 1);
		top.pause().stop();
		shadowOf(top.get()).callOnActivityResult(requestCode, resultCode, data);
		top.restart().resume();
		settle();
	}

	/** The dialog on top, if one is showing. */
	public Dialog dialog() {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (dialogs.get(i).isShowing()) {
				return dialogs.get(i);
			}
		}
		return null;
	}

	/** What the person sees: the top dialog over the top screen, each text on a line. */
	public String screen() {
		StringBuilder text = new StringBuilder();
		Dialog dialog = dialog();
		if (dialog != null) {
			text.append("[dialog]\n");
			// A dialog's items are listed whole below, not as the rows that fit the screen.
			read(dialog.getWindow().getDecorView(), text, dialog instanceof AlertDialog ? ((AlertDialog) dialog).getListView() : null);
			for (CharSequence item : items(dialog)) {
				text.append("  - ").append(item).append('\n');
			}
		}
		if (top() != null) {
			text.append("[").append(top().getClass().getSimpleName()).append("]\n");
			read(top().getWindow().getDecorView(), text, null);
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

	private void read(View view, StringBuilder text, View skipped) {
		if (!view.isShown() || view == skipped) {
			return;
		}
		if (label(view).length() > 0) {
			text.append("  ").append(label(view)).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				read(((ViewGroup) view).getChildAt(i), text, skipped);
			}
		}
	}

	/** Taps the shown item, button or view whose text is the given text, on the top dialog first. */
	public void tap(String label) {
		Dialog dialog = dialog();
		CharSequence[] items = items(dialog);
		for (int i = 0; i < items.length; i++) {
			if (items[i].toString().equals(label)) {
				shadowOf((AlertDialog) dialog).clickOnItem(i);
				settle();
				return;
			}
		}
		View root = dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
		View view = find(root, label);
		// Rows below the screen are scrolled to, as a person would.
		List<ListView> lists = new ArrayList<ListView>();
		lists(root, lists);
		for (int i = 0; view == null && i < lists.size(); i++) {
			for (int position = 0; view == null && position < lists.get(i).getCount(); position++) {
				lists.get(i).setSelection(position);
				settle();
				view = find(root, label);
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

	private View find(View view, String label) {
		if (!view.isShown()) {
			return null;
		}
		if (label(view).equals(label)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The Back key: it goes to a cancelable dialog first, else to the top screen. */
	public void back() {
		Dialog dialog = dialog();
		if (dialog != null) {
			dialog.onBackPressed();
		} else {
			top().onBackPressed();
		}
		settle();
	}
}
