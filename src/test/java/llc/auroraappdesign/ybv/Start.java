package llc.auroraappdesign.ybv;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.VerseServer;

/**
 * The start command (start.sh): brings the verse server stand-in up with the settings it is given,
 * adds the app's widgets to the home and lock screens, launches the app as the device's launcher
 * would, prints what each screen, dialog and the status bar show, what is handed to the device's
 * apps and what is spoken, and passes on what is typed: a shown text to tap it, or one of the
 * commands README's "Start" names; "quit" (or the end of input) stops.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHost.class)
public class Start {

	@Test
	public void run() throws Exception {
		VerseServer server = VerseServer.startAsProxy();
		for (String setting : System.getProperty("verse.server", "").split("\n")) {
			if (setting.contains("=")) {
				server.settings.put(setting.split("=", 2)[0], setting.split("=", 2)[1]);
			}
		}
		// The device's shared storage is the folder sdcard/ here.
		File storage = new File("sdcard").getAbsoluteFile();
		storage.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(Paths.get(storage.getPath()));
		Context context = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
		widgets.createWidget(AppWidget.class, R.layout.app_widget_layout);
		widgets.createWidget(AppWidgetKeyguard.class, R.layout.app_widget_keyguard_layout);
		Device device = new Device();
		device.start(new Intent(context, Launch.class));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		int toasts = 0, handedOver = 0, spoken = 0;
		String statusBar = "";
		while (true) {
			String now = device.statusBar();
			if (!now.equals(statusBar)) {
				statusBar = now;
				System.out.print(device.atHome() ? "" : statusBar);
			}
			for (; toasts < device.toasts.size(); toasts++) {
				System.out.println("[toast] " + device.toasts.get(toasts));
			}
			for (; handedOver < device.handedOver.size(); handedOver++) {
				System.out.println("[handed to the device] " + device.handedOver.get(handedOver).toUri(0));
			}
			for (; spoken < device.spoken.size(); spoken++) {
				System.out.println("[spoken] " + device.spoken.get(spoken));
			}
			System.out.print(device.screen() + "> ");
			System.out.flush();
			String line = in.readLine();
			if (line == null || line.trim().equals("quit")) {
				break;
			}
			String[] words = line.trim().split(" +", 2);
			String rest = words.length > 1 ? words[1] : "";
			try {
				if (line.trim().equals("back")) {
					device.back();
				} else if (line.trim().equals("home")) {
					device.home();
				} else if (line.trim().equals("restart")) {
					device.restart();
				} else if (line.trim().equals("wait")) {
					System.out.println("[time passes for " + Math.max(0, device.untilAlarm() / 60000) + " min, until the app's alarm goes off]");
					device.waitForAlarm();
				} else if (line.trim().equals("clear")) {
					device.clear();
				} else if (words[0].equals("type")) {
					device.type(rest);
				} else if (words[0].equals("touch")) {
					device.touch(Float.parseFloat(rest.split(" ")[0]), Float.parseFloat(rest.split(" ")[1]));
				} else if (words[0].equals("pick")) {
					device.pick(new File(rest));
				} else if (words[0].equals("notification")) {
					device.notification(rest);
				} else if (words[0].equals("network")) {
					device.network(rest.equals("on"));
				} else if (words[0].equals("open")) {
					// As another app or the shell would: a screen by its name, with string extras.
					String[] parts = rest.split(" ");
					Intent intent = new Intent().setClassName(context, context.getPackageName() + "." + parts[0]);
					for (int i = 1; i < parts.length; i++) {
						intent.putExtra(parts[i].split("=", 2)[0], parts[i].split("=", 2)[1]);
					}
					device.start(intent);
				} else if (!line.trim().isEmpty()) {
					device.tap(line.trim());
				}
			} catch (IllegalArgumentException | IllegalStateException | IndexOutOfBoundsException e) {
				System.out.println(e.getMessage());
			}
		}
		System.out.println("[the device is off]");
	}
}
