/*
 * Downloads an image URL into the file that the file cache gives for that URL, and hides a
 * progress bar afterwards.
 */
package nl.belnotro.aeroweather.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RadarImageLoader {

	MemoryCache memoryCache = new MemoryCache();
	FileCache fileCache;

	public RadarImageLoader(Context context) {

		fileCache = new FileCache(context);

	}

	/**
	 * The download runs on the calling thread, so the bar is hidden only after it finishes or
	 * fails.
	 */
	public void LoadImage(String url, Activity activity, ProgressBar rda_loading) {
		memoryCache.get(url);

		getBitmap(url);
		rda_loading.setVisibility(View.INVISIBLE);

	}

	public Bitmap getBitmap(String url) {

		File f = fileCache.getFile(url);

		try {
			Bitmap bitmap = null;
			URL imageUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
			// Try-with-resources closes both streams even if the copy throws. The catch below then
			// returns null.
			try (InputStream is = conn.getInputStream();
			     OutputStream os = new FileOutputStream(f)) {
				Utils.CopyStream(is, os);
			}

			return bitmap;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}

	}

	/**
	 * Empties both the in-memory and the on-disk cache.
	 */
	public void clearCache() {
		memoryCache.clear();
		fileCache.clear();
	}

}
