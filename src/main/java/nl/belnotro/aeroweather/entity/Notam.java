package nl.belnotro.aeroweather.entity;

import java.util.Date;

/**
 * One NOTAM as the FAA loaders fill it and the NOTAM lists, filters and share read it. The online
 * parsers set only some fields, so the strings that are read without a null check (type and
 * traffic by the format/traffic filters, report, ICAO, CreatedTime, the description title) start
 * with a value: type is "ICAO", the same fallback the form parser uses for any NOTAM not in US
 * format; the others start empty. Dates and the time strings stay null until parsed.
 */
public class Notam {

	/** Marked as cleared by the user. */
	public boolean ischecked = false;
	public String notamId;
	/** Raw text, or the body text in report mode. */
	public String text;
	/** Decoded fields E, D, F and G. */
	public String report = "";
	/** "ICAO" or "US". */
	public String type = "ICAO";
	/** Third part of the Q field, e.g. "IV"; "I" marks IFR, "V" VFR. */
	public String traffic = "";
	public String ICAO = "";
	public Date startTime;
	public Date endTime;
	public String startTimeString;
	public String endTimeString;
	public boolean isEstimatedTime = false;
	public String CreatedTime = "";
	/** Validity in whole hours, from startTime to endTime. */
	public int period;

	private String description_title = "";

	public String getDescription_title() {
		return description_title;
	}

	public void setDescription_title(String description_title) {
		this.description_title = description_title;
	}

}
