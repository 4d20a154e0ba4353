package nl.belnotro.aeroweather.utils;

import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * One image request of TabImageLoader: the view to fill and the progress bar to hide once the
 * image is in. Requests are told apart by identity, not by their contents, so the class has no
 * equals or hashCode.
 */
public class ImageLoaderUnit {

	final ImageView imageView;
	final ProgressBar progressBar;

	public ImageLoaderUnit(ImageView imageView, ProgressBar progressBar) {
		this.imageView = imageView;
		this.progressBar = progressBar;
	}

}
