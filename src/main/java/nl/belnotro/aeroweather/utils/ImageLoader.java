package nl.belnotro.aeroweather.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

/**
 * The image loader of the phone screens. It works as TabImageLoader does (memory cache, then the
 * file cache, then the network, on one background thread), and adds the form without a progress
 * bar.
 */
public class ImageLoader extends TabImageLoader {

	public ImageLoader(Context context) {
		super(context);
	}

	public void DisplayImage(String url, Activity activity, ImageView imageView) {
		DisplayImage(url, activity, imageView, null);
	}

}
