/*
 * Turns downloaded weather pages into METAR and TAF text stored on Station objects, and keeps the
 * resulting TAF list and the page's update time. One path, parseStationWeathers with a search
 * listener, works on a page that holds many stations. For METARs it first reads the update time,
 * which parseStationMetar then copies into every Metar it builds. The overloads that take a
 * LoadCompleteListener instead cut "="-terminated reports after the station code, tidy BECMG
 * groups and store the last report found. Results go straight into station.currentMetar and
 * station.taf rather than being returned.
 */
package nl.belnotro.aeroweather.entity;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.belnotro.aeroweather.listeners.LoadCompleteListener;
import nl.belnotro.aeroweather.loaders.SearchParameter;
import nl.belnotro.aeroweather.loaders.StationWeatherLoader;

public class StationWeatherCollection {
    private static String LOG_TAG = "WeatherCollection : ";
    private ArrayList<Metar> metars;
    private ArrayList<Taf> tafs;
    /**
     * Set from the page header by the first parseStationWeathers overload and stamped onto each
     * Metar built in parseStationMetar; stays null until a header parses.
     */
    private Date updatedDate;

    /**
     * Creates the list on first access so callers can add to it directly, while getMetarcount
     * reports 0 without creating it.
     */
    public ArrayList<Metar> getMetars() {
        if (metars == null) {
            metars = new ArrayList<Metar>();
        }
        return metars;
    }

    public void setMetars(ArrayList<Metar> metars) {
        this.metars = metars;
    }

    public ArrayList<Taf> getTafs() {
        if (tafs == null) {
            tafs = new ArrayList<Taf>();
        }
        return tafs;
    }

    public void setTafs(ArrayList<Taf> tafs) {
        this.tafs = tafs;
    }

    public Date getUpdatedDate() {
        return updatedDate;
    }


    public int getMetarcount() {
        return metars != null ? metars.size() : 0;
    }

    public int getTafcount() {
        return tafs != null ? tafs.size() : 0;
    }

    public void setUpdatedDate(Date updatedDate) {
        this.updatedDate = updatedDate;
    }


    /**
     * Only the METAR branch reads the update time, and it must run before parseStationMetar
     * because that method copies updatedDate into each Metar.
     */
    public void parseStationWeathers(String webpageResponse, StationWeatherLoader.StationWeatherSearchListener searchListener, SearchParameter searchParameter) {
        if (searchParameter.isMetar()) {
            String updatedDateString = getUpdatedDate(webpageResponse);
            if (updatedDateString != null && !updatedDateString.equals("")) {
                // The UTC marker has already been stripped, so the English locale and UTC time zone
                // are set explicitly.
                SimpleDateFormat sdf = new SimpleDateFormat("HHmm dd MMM yyyy", Locale.ENGLISH);
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                try {
                    // On a ParseException updatedDate keeps its previous value, which is null on a
                    // new collection, and METAR parsing still goes ahead.
                    updatedDate = sdf.parse(updatedDateString);
                    Log.v(LOG_TAG, "updatedDate = " + updatedDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            parseStationMetar(webpageResponse, searchListener, searchParameter);
        } else {
            parseStationTaf(webpageResponse, searchListener, searchParameter);
        }
    }

    /**
     * Takes the first "</H2> ... <BR>" span and keeps only the text after "METARs form ". &#160;
     * is dropped, &nbsp; becomes a space, and parentheses and "UTC" are removed. Returns "" when
     * the span is absent.
     */
    private String getUpdatedDate(String webpageResponse) {
        // Without DOTALL the whole span must sit on one line, and the match is case-sensitive.
        Pattern p = Pattern.compile("</H2>.*?<BR>");
        Matcher m = p.matcher(webpageResponse);
        String timeValues = "";
        if (m.find()) {
            timeValues = m.group();
            // If "METARs form " is absent this removal does nothing, so the result still starts
            // with "</H2>" and the caller's date parse fails.
            timeValues = timeValues.replaceAll(".*</H2>.*METARs form ", "");
            timeValues = timeValues.replaceAll("<BR>.*", "");
            timeValues = timeValues.replaceAll("&#160;", "");
            timeValues = timeValues.replaceAll("&nbsp;", " ");
            timeValues = timeValues.replaceAll("[()]", "");
            timeValues = timeValues.replaceAll("UTC", "");
        }
        return timeValues;
    }

    public void parseStationMetar(String webpageResponse, StationWeatherLoader.StationWeatherSearchListener searchListener, SearchParameter searchParameter) {
        long startTime = System.currentTimeMillis();

        Map<String, String> map = new HashMap<>();
        // The zero-width lookahead splits just before each header of four capitals, whitespace,
        // six digits and Z, as in "ABCD 123456Z". Each piece therefore starts with its station
        // code, and any text before the first header becomes a piece of its own.
        String[] metarLines = webpageResponse.split("(?=[A-Z]{4}\\s\\d{6}Z)");
        Map<String, String> entries = new HashMap<>();
        for (String metarLine : metarLines) {
            metarLine = cleanMetarString(metarLine);
            // The first four characters serve as the key, which for report pieces is the station
            // code.
            String key = metarLine.substring(0, 4);
            map.put(key, metarLine);
            // When a station appears more than once, the earliest report in the page is the one
            // kept.
            if (!entries.containsKey(key)) {
                entries.put(key, metarLine);
            }

        }
        // Only stations in the search list are reported. When a listener is given, each station
        // gets exactly one call: onMetarFound with status 200 or onMetarNotFound.
        for (Station station : searchParameter.getStationList()) {
            if (entries.containsKey(station.Code)) {
                String metar = entries.get(station.Code);
                Metar currentMetar = new Metar();
                currentMetar.MetarRawString = metar;
                currentMetar.LoadedTime = updatedDate;
                currentMetar.RefreshedAfterLoad = true;
                currentMetar.Station = station;
                station.currentMetar = currentMetar;
                if (searchListener != null)
                    searchListener.onMetarFound(station, 200);
            } else {
                if (searchListener != null)
                    searchListener.onMetarNotFound(station);
            }
        }

        long endTime = System.currentTimeMillis();
        long timeDiff = endTime - startTime;
        // TimeUnit.convert truncates, so a 1999 ms run logs 1 and anything under 1000 ms logs 0.
        Log.d("Duration Calculation", "parseStationMetar: " + TimeUnit.SECONDS.convert(timeDiff, TimeUnit.MILLISECONDS));

    }

    /**
     * "</code><br/>" is removed as a whole before <br/> becomes a newline, so that pair adds no
     * line break. The <hr pattern is greedy, so everything from the first "<hr" to the last "/>"
     * in the piece collapses into one newline.
     */
    private String cleanMetarString(String metarset) {
        metarset = metarset.replaceAll("&nbsp;", "");
        metarset = metarset.replaceAll("<code>|</code><br/>", "");
        metarset = metarset.replaceAll("<br/>", "\n");
        metarset = metarset.replaceAll("<strong/>", "\n");
        metarset = metarset.replaceAll("<hr.*/>", "\n");

        return metarset;
    }


    public void parseStationTaf(String webpageResponse, StationWeatherLoader.StationWeatherSearchListener searchListener, SearchParameter searchParameter) {
        long startTime = System.currentTimeMillis();

        // searchListener is called here without a null check, so this path needs a non-null
        // listener.
        for (Station station : searchParameter.getStationList()) {
            if (station.Code != null && station.Code.length() != 0) {
                // Each match runs from the station code up to just before the next header, or to
                // the end of the page. A header is four letters or "TAF", then six digits and Z.
                // DOTALL lets a TAF span line breaks, and (?i) makes [A-Z] accept lower-case
                // letters too.
                Pattern p = Pattern.compile("(?i)" + station.Code + ".*?(?=\\s*(?i)(?:[A-Z]{4}|TAF)\\s*\\d{6}Z|\\z)", Pattern.DOTALL);
                Matcher m = p.matcher(webpageResponse);
                ArrayList<Taf> tafs = new ArrayList<>();

                String allTafs = "";
                while (m.find()) {
                    String s = m.group();
                    s = s.replaceAll("<br/>", "\n");
                    // Tags are stripped only after line breaks have been turned into newlines.
                    // replace removes every "TAF" in the text, not only the leading one.
                    s = s.replaceAll("<.*?>", "").trim().replace("TAF", "");
                    s = formatTAFString(s);
                    Taf taf = new Taf();
                    taf.setRawString(s);
                    tafs.add(taf);
                    allTafs += "\n" + s;
                }
                // Only the first match is kept, both on the station and in this collection's TAF
                // list.
                if (tafs.size() > 0) {
                    station.taf = tafs.get(0);
                    getTafs().add(tafs.get(0));
                    searchListener.onTafFound(tafs.get(0));
                } else {
                    searchListener.onTafNotFound(station);
                }

            }
        }
        long endTime = System.currentTimeMillis();
        long timeDiff = endTime - startTime;


        Log.d("Duration Calculation", "parseStationTaf: source 1 " +
                TimeUnit.SECONDS.convert(timeDiff, TimeUnit.MILLISECONDS));

    }

    /**
     * Breaks each line again wherever two or more spaces run together, so "A B  C" becomes "A
     * B\nC\n". Every output line, the last one included, ends in a newline.
     */
    private String formatTAFString(String s) {
        String[] split = s.split("\n");
        StringBuilder builder = new StringBuilder();
        for (String item : split) {
            item = item.trim().replaceAll(" {2,}", "\n");
            builder.append(item);
            builder.append("\n");
        }
        s = builder.toString();
        return s;
    }


    public void parseMetarForStation(String webpageResponse, Station station, LoadCompleteListener listener) {
        long startTime = System.currentTimeMillis();

        if (station != null && station.Code != null && station.Code.length() > 0) {
            Metar metar = new Metar();
            metar.Station = station;
            // Each piece before an "=" is treated as one candidate report.
            String[] split = webpageResponse.split("=");
            ArrayList<String> list = new ArrayList<>();
            for (String temp : split) {
                try {
                    // Blank pieces and pieces carrying the service's not-in-database message are
                    // skipped.
                    if (temp.trim().length() > 0 && !temp.contains("localizada na base de dados da REDEMET")) {
                        // Keeps only the text between the first and second occurrence of the code.
                        // A piece without the code throws ArrayIndexOutOfBoundsException, which
                        // the catch swallows, so that piece is dropped.
                        temp = temp.split(station.Code)[1];
                        temp = station.Code + " " + temp.trim();
                        // Falls back to the unstandardized text when standardizing leaves nothing.
                        String standardized = standardizeWeatherData(temp);
                        if (standardized.trim().length() > 0) {
                            temp = standardized.trim();
                        }
                        list.add(temp);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Log.e(LOG_TAG, "StationWeatherCollection.parseTafForStation : No. of METAR matches from second source : " + list.size());
            String tempMetar = "";
            if (list.size() > 0) {
                // The last report in the response wins, prefixed with a newline, and with no
                // reports the raw string becomes "--".
                tempMetar = "\n" + list.get(list.size() - 1);
            } else {
                tempMetar = "--";
            }
            Log.v(LOG_TAG, "METAR for " + station.Code + " : " + tempMetar);
            if (tempMetar != null && tempMetar.trim().length() > 0) {
                metar.MetarRawString = tempMetar;
            }
            metar.RefreshedAfterLoad = true;
            // The station's previous Metar is replaced even when nothing matched, and LoadedTime
            // is not set on this path.
            station.currentMetar = metar;
        }
        long endTime = System.currentTimeMillis();
        long duration = endTime - startTime;
        Log.d("Duration Calculation ", "parseMetarForStation: source 2  " + TimeUnit.SECONDS.convert(duration, TimeUnit.MILLISECONDS));
    }

    public void parseTafForStation(String webpageResponse, Station station, LoadCompleteListener listener) {
        long startTime = System.currentTimeMillis();

        Log.e(LOG_TAG, webpageResponse);
        if (station != null && station.Code != null && station.Code.length() > 0) {
            String[] split = webpageResponse.split("=");
            ArrayList<String> list = new ArrayList<>();
            for (String temp : split) {
                try {
                    if (temp.trim().length() > 0 && !temp.contains("localizada na base de dados da REDEMET")) {
                        // Cuts each piece in the same way as parseMetarForStation.
                        temp = temp.split(station.Code)[1];
                        temp = station.Code + " " + temp.trim();
                        String standardized = standardizeWeatherData(temp);
                        if (standardized.trim().length() > 0) {
                            temp = standardized.trim();
                        }
                        list.add(temp);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Log.e(LOG_TAG, "StationWeatherCollection.parseTafForStation : No. of TAF matches from second source : " + list.size());

            ArrayList<Taf> tafs = new ArrayList<>();
            String tempTafs = "";
            if (list.size() > 0) {
                for (String temp : list) {
                    Taf taf = new Taf();
                    tempTafs += "\n" + temp;
                    if (temp != null && temp.trim().length() > 0)
                        taf.setRawString(temp);
                    tafs.add(taf);
                }
            }
            Log.v(LOG_TAG, "TAF for " + station.Code + " : " + tempTafs);
            // The last TAF wins. With none, the station still gets a Taf whose raw text is "--".
            if (tafs.size() > 0) {
                Log.e(LOG_TAG, "Number of taf for " + station.Code + " == " + tafs.size());
                station.taf = tafs.get(tafs.size() - 1);
            } else {
                Taf taf = new Taf();
                taf.setRawString("--");
                station.taf = taf;
            }
            // The listener is notified even when only the "--" placeholder was stored.
            if (listener != null) {
                listener.onStationTafLoaded(station);
            }
        }
        long endTime = System.currentTimeMillis();
        long duration = endTime - startTime;
        Log.d("Duration Calculation ", "parseMetarForStation: source 2  " + TimeUnit.SECONDS.convert(duration, TimeUnit.MILLISECONDS));

    }

    /**
     * Routes one station's response to the METAR or TAF parser, which does the station checks.
     */
    public void parseStationWeathers(String webpageResponse, Station station, boolean ismetar, LoadCompleteListener listener) {
        if (ismetar) {
            parseMetarForStation(webpageResponse, station, listener);
        } else {
            parseTafForStation(webpageResponse, station, listener);
        }
    }

    public void parseStationWeathers(String webpageResponse, SearchParameter searchParameter, LoadCompleteListener listener) {
        ArrayList<Station> stationList = searchParameter.getStationList();
        if (stationList != null && stationList.size() > 0) {
            for (Station station : stationList) {
                if (station.Code != null && station.Code.length() != 0) {
                    Pattern p = null;
                    if (searchParameter.isMetar())
                        p = Pattern.compile(station.Code + " \\d{6}Z.*?=");
                    else
                        p = Pattern.compile("TAF " + station.Code + ".*?=");
                    Matcher m = p.matcher(webpageResponse);
                    ArrayList<String> list = new ArrayList<String>();
                    while (m.find()) {
                        if (!m.group().equalsIgnoreCase(station.Code + "</b><br />"))
                            list.add(m.group());
                    }
                    String stString = "";
                    if (list.size() > 0) {
                        // Only the last match is passed on. With no match an empty string goes
                        // through, which the per-station parsers turn into "--".
                        stString = list.get(list.size() - 1);
                        stString = stString.replaceAll("<br />", "");
                    }
                    if (searchParameter.isMetar()) {
                        parseMetarForStation(stString, station, listener);
                    } else {
                        parseTafForStation(stString, station, listener);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the text so each BECMG has exactly one space on either side. For example, "A
     * BECMG\n B BECMG C" becomes "A BECMG B BECMG C", and text without BECMG comes back unchanged.
     */
    private String standardizeWeatherData(String data) {
        String temp = "";
        try {
            while (data.contains("BECMG")) {
                int index = data.indexOf("BECMG");
                temp += data.substring(0, index).trim() + " BECMG ";
                data = data.substring(index + "BECMG".length()).trim();
            }
            data = temp + data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }
}
