package nl.belnotro.aeroweather.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

public class Utils {

	/**
	 * Downloads url into f. Both streams are closed and the connection is released, also when the
	 * download fails.
	 */
	public static void downloadToFile(String url, File f) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream is = conn.getInputStream();
			 OutputStream os = new FileOutputStream(f)) {
			CopyStream(is, os);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Copies every byte of is to os. Neither stream is closed, and a failure just ends the copy.
	 */
	public static void CopyStream(InputStream is, OutputStream os) {
		final int buffer_size = 1024;
		try {
			byte[] bytes = new byte[buffer_size];
			for (;;) {
				int count = is.read(bytes, 0, buffer_size);
				if (count == -1)
					break;
				os.write(bytes, 0, count);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The entries of a string-array resource, in order.
	 */
	public static ArrayList<String> getPreferenceValues(Context context, int arrayResId) {
		return new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(arrayResId)));
	}
}
