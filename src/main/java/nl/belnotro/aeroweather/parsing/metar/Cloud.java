/*
 * Holds one decoded cloud layer: its display text, cover type, altitude and cumulus type, all set
 * once in the constructor and only read afterwards.
 */
package nl.belnotro.aeroweather.parsing.metar;

public class Cloud {

	public String getCumulusType() {
		return cumulusType;
	}

	public String getCloudString() {
		return cloudString;
	}

	public Cloud(
			String cloudString,
			String type,
			long altitude,
			String cumulusType)

	{
		this.cloudString = cloudString;
		this.type = type;
		this.altitude = altitude;
		this.cumulusType = cumulusType;
	}

	private String cloudString;
	private String type;
	private long altitude;
	private String cumulusType;

	public String getType() {
		return type;
	}

	public double getAltitude() {
		return altitude;
	}

	/**
	 * Two clouds are equal when type and altitude match; cloudString and cumulusType are ignored,
	 * and hashCode mixes the same two fields so equal clouds hash alike.
	 */
	@Override
	public boolean equals(Object otherObject) {
		Cloud otherCloud = (Cloud)otherObject;
		return 
		(this.getType().equals(otherCloud.getType())) &&
		(this.getAltitude() == otherCloud.getAltitude());
	}

	@Override
	public int hashCode() {
		return 31 * (type == null ? 0 : type.hashCode()) + (int) (altitude ^ (altitude >>> 32));
	}
	
}
