package llc.auroraappdesign.ybv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.VerseServer;

/**
 * The start command (start.sh): brings the verse server stand-in up, launches the app as the device's launcher would, prints what each
 * screen and dialog shows and what is handed to the device's apps, and passes on what is typed:
 * a shown text to tap it, "back" for the Back key, "quit" (or the end of input) to stop.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHost.class)
public class Start {

	@Test
	public void run() throws Exception {
		VerseServer.startAsProxy();
		Device device = new Device();
		device.start(new Intent(RuntimeEnvironment.getApplication(), Launch.class));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		int toasts = 0, handedOver = 0;
		String statusBar = "";
		while (device.top() != null) {
			if (!statusBar().equals(statusBar)) {
				statusBar = statusBar();
				System.out.print(statusBar);
			}
			for (; toasts < device.toasts.size(); toasts++) {
				System.out.println("[toast] " + device.toasts.get(toasts));
			}
			for (; handedOver < device.handedOver.size(); handedOver++) {
				System.out.println("[handed to the device] " + device.handedOver.get(handedOver).toUri(0));
			}
			System.out.print(device.screen() + "> ");
			System.out.flush();
			String line = in.readLine();
			if (line == null || line.trim().equals("quit")) {
				break;
			}
			try {
				if (line.trim().equals("back")) {
					device.back();
				} else if (!line.trim().isEmpty()) {
					device.tap(line.trim());
				}
			} catch (IllegalArgumentException e) {
				System.out.println(e.getMessage());
			}
		}
		System.out.println("[the app is closed]");
	}

	/** The notifications on the status bar, each with the verse it shows. */
	private static String statusBar() {
		Context context = RuntimeEnvironment.getApplication();
		StringBuilder text = new StringBuilder();
		for (Notification notification : shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			text.append("[status bar] ").append(notification.tickerText);
			if (notification.contentView != null) {
				View view = notification.contentView.apply(context, new FrameLayout(context));
				text.append(": ").append(((TextView) view.findViewById(R.id.quote_text)).getText()).append(" (").append(((TextView) view.findViewById(R.id.author_text)).getText()).append(")");
			}
			text.append('\n');
		}
		return text.toString();
	}
}
