/*
 * Plain data holder for one station's METAR and TAF: raw report strings, decoded values as display
 * strings and numbers, parsed item lists and a flight-rule colour. It has no behaviour beyond its
 * constructor; Group.loadStationColumnValues fills only the raw strings and the station link.
 */
package nl.belnotro.aeroweather.entity;

import java.util.ArrayList;
import java.util.Date;

import nl.belnotro.aeroweather.parsing.metar.MetarItem;
import nl.belnotro.aeroweather.parsing.metar.TAFItem;

public class Metar {
	public boolean RefreshedAfterLoad;

	public int Mygroupid;
	public double TimeDifferenceInHours;
	public double PressureForecast;

	public int SummerType;
	public long PrimaryKey;
	public long StationId;
	/**
	 * Back-reference to the owning station; Group sets it together with that station's
	 * currentMetar.
	 */
	public Station Station;
	public String StationName;
	public String StationCode;
	public String Status;
	public Date LoadedTime;
	
	public String Sunrise;
	public String Sunset;

	public String MetarRawString;
	public String TafRawString;
	public String metarRawStringPrevious;
	public String highestaltitudecloudstring;

	public Date metarIssueTime;
	public Date tafIssueTime;
	public String PressureString;
	public double Pressure;

	public ArrayList<String> Clouds;

	public String Temperature;
	public String Dewpoint;
	public String Humidity;
	public String TemperatureForecast;

	public String IcingTurbulence;

	public boolean isAUTO;

	public long Visibility;
	public String VisibilityString;
	public long rh;
	public long temperature;
	public long dewTemperature;

	public String WindVar1;
	public String WindVar2;
	public long WindDirection;
	public String WindDirectionString;
	public String WindSpeed;
	public String WindGusts;

	public String Weather0;
	public String Weather1;
	public String Weather2;
	public String weatherinfo;

	public String Recent;
	public String Remarks;

	public String Color;
    public String ColorText;

	public String FlightRule;
	public ArrayList<MetarItem> MetarItems;
	public ArrayList<TAFItem> TafItems;
	public String MetarTime;
	public String TafTime;

	/**
	 * Most text fields start as "--" or a single space instead of null, and lists start empty;
	 * fields not set here keep Java defaults (0, false, null), so LoadedTime and both issue times
	 * stay null.
	 */
	public Metar(){
		RefreshedAfterLoad = false;
		
		Mygroupid = 0;
		Station = null;
		StationName = " ";
		StationCode = " ";
		Status = " ";
		MetarRawString = "--";
		TafRawString = "--";
		metarRawStringPrevious = "";
		highestaltitudecloudstring = " ";
		PressureString = " ";


		Clouds = new ArrayList<String>();

		Temperature = " ";
		Dewpoint = " ";
		Humidity = " ";
		TemperatureForecast = " ";
		IcingTurbulence = "--";

		isAUTO = false;

		VisibilityString = " ";

		WindVar1 = "--";
		WindVar2 = "--";
		// -1 rather than the default 0 marks that no direction has been set.
		WindDirection = -1;
		WindDirectionString = "";
		WindSpeed = " ";
		WindGusts = " ";

		Weather0 = " ";
		Weather1 = " ";
		Weather2 = " ";
		weatherinfo = " ";

		Recent = "--";
		Remarks = "--";

		Color = "--";
        ColorText = "--";

		FlightRule = "";
		MetarItems = new ArrayList<MetarItem>();
		TafItems = new ArrayList<TAFItem>();
		MetarTime = "--";
		TafTime = "--";
		
	}

}
