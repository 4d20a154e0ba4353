package nl.belnotro.aeroweather.utils;

import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * One image request of TabImageLoader: the view to fill and the progress bar to hide once the
 * image is in. Requests for the same view are equal, so a newer one replaces an older one.
 */
public class ImageLoaderUnit {

	final ImageView imageView;
	final ProgressBar progressBar;

	public ImageLoaderUnit(ImageView imageView, ProgressBar progressBar) {
		this.imageView = imageView;
		this.progressBar = progressBar;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof ImageLoaderUnit && ((ImageLoaderUnit) other).imageView == imageView;
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(imageView);
	}

}
