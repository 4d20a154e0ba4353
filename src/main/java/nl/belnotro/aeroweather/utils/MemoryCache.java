package nl.belnotro.aeroweather.utils;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Bitmaps by url, held softly so the system can take them back when memory runs low. Used from the
 * loader threads and the UI thread, hence the synchronized map.
 */
public class MemoryCache {

	private Map<String, SoftReference<Bitmap>> cache = Collections
			.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

	/** Returns null when the url is not cached or its bitmap was reclaimed. */
	public Bitmap get(String url) {
		SoftReference<Bitmap> ref = cache.get(url);
		if (ref == null)
			return null;
		return ref.get();
	}

	public void put(String url, Bitmap bitmap) {
		cache.put(url, new SoftReference<Bitmap>(bitmap));
	}

	public void clear() {
		cache.clear();
	}

}
