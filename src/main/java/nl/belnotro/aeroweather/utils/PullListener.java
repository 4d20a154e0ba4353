package nl.belnotro.aeroweather.utils;

/**
 * Has a single method, so it can be supplied as a lambda.
 */
public interface PullListener {
	/**
	 * Fires when a pull-down motion was caught.
	 */
	public void onPulledDown();
}
