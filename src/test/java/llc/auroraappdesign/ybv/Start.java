package llc.auroraappdesign.ybv;

import android.content.Intent;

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
		while (device.top() != null) {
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
}
