package llc.auroraappdesign.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an image once into the app's files, under the URL's safe file name, and decodes the
 * kept copy after that.
 */
public class BitmapFromUrl {

	/**
	 * Returns null when the image can't be fetched or decoded.
	 */
	public static Bitmap getBitmapFromUrl(Context context, String url) {
		File file = new File(context.getFilesDir(), Utils.getSafeFilename(url));
		try {
			if (!file.exists()) {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setReadTimeout(1000 * 15);
				InputStream in = connection.getInputStream();
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
				out.close();
				in.close();
			}
			return BitmapFactory.decodeFile(file.getPath());
		} catch (Exception e) {
			// A partly written copy would be taken as the image next time.
			file.delete();
			return null;
		}
	}
}
