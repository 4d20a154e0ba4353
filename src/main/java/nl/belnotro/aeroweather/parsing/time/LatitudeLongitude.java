/*
 * Holds one geographic position as signed decimal degrees, where positive means north or east. It
 * can be built from decimal values, from unsigned degree/minute/second parts, or from parts plus
 * direction signs. toString turns the stored decimals back into degree/minute/second text with a
 * hemisphere letter.
 */
package nl.belnotro.aeroweather.parsing.time;

public class LatitudeLongitude {
	
	/**
	 * Decimal degrees. Only the setters enforce the ±90 and ±180 limits; the decimal constructor
	 * stores its values as given.
	 */
	private double latitude;
	private double longitude;
	
	/**
	 * Sign multipliers for the eight-argument constructor. NORTH and EAST share the value 1, and
	 * SOUTH and WEST share -1, so the pairs are interchangeable.
	 */
	public final static int NORTH = 1;
	public final static int SOUTH = -1;
	public final static int EAST = 1;
	public final static int WEST = -1;


	public LatitudeLongitude(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	
	/**
	 * Unsigned form: every part must be non-negative, so the result always lies in the northern
	 * and eastern hemispheres.
	 */
	public LatitudeLongitude(int degreesLat, int minutesLat, double secondsLat, int degreesLong, int minutesLong, double secondsLong) {             
		
		if ((degreesLat < 0) ||(degreesLat > 90))
			throw new IllegalArgumentException("degreesLat must be a value from  0 through 90");
		
		if ((minutesLat < 0) ||(minutesLat >= 60))
			throw new IllegalArgumentException("minutesLat must be a value from  0 through 59");
		
		if ((secondsLat < 0) ||(secondsLat >= 60.0))
			throw new IllegalArgumentException("secondsLat must be a value from 0.0 up to, but not including 60.0");
		
		if ((degreesLong < 0) ||(degreesLong > 180))
			throw new IllegalArgumentException("degreesLong must be a value from  0 through 180");
		
		if ((minutesLong < 0) ||(minutesLong >= 60))
			throw new IllegalArgumentException("minutesLong must be a value from  0 through 59");
		
		if ((secondsLong < 0) ||(secondsLong >= 60.0))
			throw new IllegalArgumentException("secondsLong must be a value from 0.0 up to, but not including 60.0");

		// Minutes and seconds fold into a degree fraction. For example, 52°30'36" gives 52 + (30 +
		// 36/60)/60 = 52 + 30.6/60 = 52.51.
		this.latitude = degreesLat + (((minutesLat + (secondsLat / 60)) / 60));
		this.longitude = degreesLong + (((minutesLong + (secondsLong / 60)) / 60));
	}

	/**
	 * Same checks as the unsigned constructor, plus the direction arguments, which must be exactly
	 * 1 or -1.
	 */
	public LatitudeLongitude(int northSouth, int degreesLat, int minutesLat, double secondsLat, int eastWest, int degreesLong, int minutesLong, double secondsLong) {
		if (!(northSouth == NORTH || northSouth == SOUTH))
			throw new IllegalArgumentException("northSouth must be one of LatitudeLongitude.NORTH or LatitudeLongitde.SOUTH");

		if (!(eastWest == EAST || eastWest == WEST))
			throw new IllegalArgumentException("eastWest must be one of LatitudeLongitude.EAST or LatitudeLongitde.WEST");

		if ((degreesLat < 0) || (degreesLat > 90))
			throw new IllegalArgumentException("degreesLat must be a value from  0 through 90");

		if ((minutesLat < 0) || (minutesLat >= 60))
			throw new IllegalArgumentException("minutesLat must be a value from  0 through 59");

		if ((secondsLat < 0) || (secondsLat >= 60.0))
			throw new IllegalArgumentException("secondsLat must be a value from 0.0 up to, but not including 60.0");

		if ((degreesLong < 0) || (degreesLong > 180))
			throw new IllegalArgumentException("degreesLong must be a value from  0 through 180");

		if ((minutesLong < 0) || (minutesLong >= 60))
			throw new IllegalArgumentException("minutesLong must be a value from  0 through 59");

		if ((secondsLong < 0) || (secondsLong >= 60.0))
			throw new IllegalArgumentException("secondsLong must be a value from 0.0 up to, but not including 60.0");

		// The sign multiplies the whole magnitude. For example, SOUTH, 33°52'30" gives -(33 +
		// 52.5/60) = -33.875.
		this.latitude = northSouth * (degreesLat + (((minutesLat + (secondsLat / 60)) / 60)));
		this.longitude = eastWest * (degreesLong + (((minutesLong + (secondsLong / 60)) / 60)));
	}

	public double getLatitude() {
		return this.latitude;
	}

	public double getLongitude() {
		return this.longitude;
	}
	
	public void setLatitude(double latitude) {
		// Both bounds are inclusive, so exactly -90 and 90 are accepted.
		if (latitude > 90.0 || latitude < -90)
			throw new IllegalArgumentException("latitude must be between -90 and 90");
		this.latitude = latitude;
	}
	
	public void setLongitude(double longitude) {
		if (longitude > 180.0 || longitude < -180)
			throw new IllegalArgumentException("longitude must be between -180 and 180");
		this.longitude = longitude;
	}


	/**
	 * The conversion runs on the absolute value, and the sign becomes the letter. For example,
	 * 52.51 gives 52 degrees, floor(0.51*60 = 30.6) = 30 minutes, and (30.6 - 30)*60 ≈ 36 seconds,
	 * printed as a full double. A value of 0.0 is labelled N or E.
	 */
	@Override
	public String toString() {
		int degrees = (int) Math.floor(Math.abs(this.getLatitude()));
		int minutes = (int) Math.floor((Math.abs(this.getLatitude()) - degrees) * 60.0);
		double seconds = (((Math.abs(this.getLatitude()) - (double) degrees) * 60.0 - (double) minutes) * 60.0);
		String lat = degrees + "\u00b0" + minutes + "'" + seconds + "\"";
		lat = (this.getLatitude() < 0.0) ? lat + "S" : lat + "N";

		degrees = (int) Math.floor(Math.abs(this.getLongitude()));
		minutes = (int) Math.floor((Math.abs(this.getLongitude()) - degrees) * 60.0);
		seconds = (((Math.abs(this.getLongitude()) - (double) degrees) * 60.0 - (double) minutes) * 60.0);
		String lon = degrees + "\u00b0" + minutes + "'" + seconds + "\"";
		lon = (this.getLongitude() < 0.0) ? lon + "W" : lon + "E";

		return lat + " " + lon;
	}
}
