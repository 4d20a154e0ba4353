package nl.belnotro.aeroweather.parsing.time;

/**
 * A time of day in whole hours and minutes, as returned by TimeCalculator.
 */
public class Time {

	private int hours;
	private int minutes;

	public Time(int hours, int minutes) {
		this.hours = hours;
		this.minutes = minutes;
	}

	public int getHours() {
		return hours;
	}

	public int getMinutes() {
		return minutes;
	}

	/**
	 * Zero-padded "HH:mm", so 5 hours 3 minutes gives "05:03". Callers parse it back with
	 * SimpleDateFormat("HH:mm").
	 */
	@Override
	public String toString() {
		return (hours < 10 ? "0" + hours : "" + hours) + ":" + (minutes < 10 ? "0" + minutes : "" + minutes);
	}
}
