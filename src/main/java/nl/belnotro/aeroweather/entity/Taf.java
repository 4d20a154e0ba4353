/*
 * Holds one TAF report's raw text plus fields for its decoded form, issue time and forecast items,
 * and remembers the station it was parsed for. rawString starts as "--"; parseTafString hands this
 * object and that text to a new MetarParser.
 */
package nl.belnotro.aeroweather.entity;

import java.util.ArrayList;
import java.util.Date;

import nl.belnotro.aeroweather.parsing.metar.MetarParser;
import nl.belnotro.aeroweather.parsing.metar.TAFItem;

public class Taf {
    public String rawString = "--";
    public String decodedString;
    public String issueTime;
    public Date tafIssueTime;
    public ArrayList<TAFItem> tafItems = new ArrayList<>();
    private Station station;

    public void setRawString(String rawString) {
        this.rawString = rawString;
    }

    public void parseTafString(Station station) {
        this.station = station;
        MetarParser metarParser = new MetarParser();
        metarParser.parseTafString(this, rawString);
    }

    public Station getStation() {
        return station;
    }
}
