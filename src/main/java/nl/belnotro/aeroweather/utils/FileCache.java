package nl.belnotro.aeroweather.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

import nl.belnotro.aeroweather.AeroweatherApplication;

/**
 * File caching management
 * 
 * 
 */
public class FileCache {

	private File cacheDir;
	private SharedPreferences settings;
	final String PREFS_NAME = "MyPrefsFile";
	public FileCache(Context _context) {
		// get sharedprefences
		settings = _context.getSharedPreferences(PREFS_NAME, 0);

		// Find the dir to save cached images
		cacheDir = new File(
				AeroweatherApplication.getDirectory(),"Aeroweather");

		// mkdirs also creates any missing parent directories.
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	/****
	 * Method to get cache file name
	 * @param url
	 * @return
	 */
	public File getFile(String url) {
		// A null url returns null instead of a File.
		File f = null;
		if (url != null) {
			// Identify images by Uris hashcode
			String filename = String.valueOf(url.hashCode());
			f = new File(cacheDir, filename);
		}
		return f;

	}

	/**
	 * Delete all files in cache directory
	 */
	public void clear() {
		try {
			File[] files = cacheDir.listFiles();
			if (files != null) {
				for (File f : files) {
					// Only direct children are deleted. Non-empty subdirectories remain, and
					// failed deletes are ignored.
					f.delete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
