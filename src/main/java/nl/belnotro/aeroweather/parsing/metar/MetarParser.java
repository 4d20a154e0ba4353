/*
 * Turns a raw METAR or TAF text into a list of captioned, readable items on a Metar or Taf entity,
 * and returns a plain-text string for the last token handled. The two public entry points pick the
 * target entity and call parseMetarString(String, boolean). That method clears old items, splits
 * the report into groups and walks them through one long if/else chain, which recognises each
 * group by its shape and hands it to a helper parser (wind, visibility, clouds, weather, pressure,
 * runway, time, remarks, colour codes). Every item goes through addToWeatherItems, which picks the
 * METAR or TAF list from the shared isMetar field. Local flags carry state from one token to the
 * next, so change groups (TEMPO, BECMG, PROB, FM) can attach the times that follow them to their
 * own item. For METARs a flight-rule category is then derived from the raw text's ceiling and
 * visibility.
 */
package nl.belnotro.aeroweather.parsing.metar;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.StringTokenizer;

import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.entity.Metar;
import nl.belnotro.aeroweather.entity.Taf;
import nl.belnotro.aeroweather.loaders.PreferenceLoader;
import nl.belnotro.aeroweather.utils.CommonFunctions;

/**
 * Holds its target entities and mode as instance fields that each parse overwrites, so the results
 * of one parse live in whichever entity was passed in last.
 */
public class MetarParser {
    /**
     * Prefix for the verbose log lines written when an issue time is parsed.
     */
    private static String LOG_TAG = "MetarParser : ";
    /**
     * Receives METAR items, and is replaced by the entity given to parseMetarString(Metar, ...).
     * In TAF mode the helper parsers and time helpers still get this object, and the TAF station
     * may be copied into it.
     */
    Metar metar = new Metar();
    /**
     * Receives TAF items, and is replaced by the entity given to parseTafString.
     */
    Taf taf = new Taf();
    /**
     * Most recent items created by addToMetarItems and addToTAFItems; the parse loop keeps its own
     * lastItem for appending text.
     */
    MetarItem metarItem = null;
    TAFItem tafItem = null;
    /**
     * Set by a lone digit token (the whole miles of a value such as "1 1/2SM") and passed to
     * parseVisibilty2 with extraSMVal; the loop clears both once it is more than one token past
     * that digit.
     */
    boolean extraSM = false;
    /**
     * Put in front of most elements in the returned plain-text string.
     */
    String seperator = "\n";
    String extraSMVal = "";
    /**
     * Decides which list addToWeatherItems writes to; each call of parseMetarString(String,
     * boolean) sets it before any item is added.
     */
    boolean isMetar = true;

    /**
     * Add an item to the Weather data structure
     */
    private MetarItem addToMetarItems(int index, String caption, String text) {
        // Stores the new item in metarItem, then appends it to the METAR's list, in token order.
        metarItem = new MetarItem(index, caption, text);
        metar.MetarItems.add(metarItem);
        return metarItem;
    }

    /**
     * Returns a TAFItem through the MetarItem type, which compiles only because TAFItem can be
     * assigned to MetarItem.
     */
    private MetarItem addToTAFItems(boolean space, int index, String caption, String text) {
        tafItem = new TAFItem(space, index, caption, text);
        taf.tafItems.add(tafItem);
        return tafItem;
    }

    /**
     * Add an item to the Weather data structure
     */
    private MetarItem addToWeatherItems(boolean space, int index, String caption, String text) {
        // Only TAF items keep the space flag; in METAR mode the flag is dropped and a plain
        // MetarItem is built.
        if (isMetar) {
            return addToMetarItems(index, caption, text);
        } else {
            return addToTAFItems(space, index, caption, text);
        }
    }

    /**
     * Add an item to the Weather data structure
     */
    private MetarItem addToWeatherItems(int index, String caption, String text) {
        // Same as the four-argument form with space set to false.
        return addToWeatherItems(false, index, caption, text);
    }

    /**
     * Parses the METAR report into the given entity
     */
    public String parseMetarString(Metar newMetar, String metarString, boolean loadImages) {
        // Later parses write into this caller-owned entity. Any exception is printed and turned
        // into an empty string, so on failure the entity may hold only the items added before the
        // error.
        metar = newMetar;
        try {
            return parseMetarString(metarString, true);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Parses the TAF report into the given entity
     */
    public String parseTafString(Taf newTaf, String tafString) {
        // Only ParseException is caught here; any other exception from the parse loop reaches the
        // caller, unlike in the METAR entry point.
        taf = newTaf;
        try {
            return parseMetarString(tafString, false);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }


    /**
     * Parses the METAR or TAF report into the current entity and returns
     * the plain text of the last parsed element
     */
    public String parseMetarString(String strMetar, boolean isMETAR) throws ParseException {
        // Clears both item lists and the cloud list so that parses repeated on one instance don't
        // pile up. Other entity fields, such as times and the flight rule, keep their old values
        // until they are overwritten.
        metar.MetarItems.clear();
        metar.Clouds.clear();
        taf.tafItems.clear();
        isMetar = isMETAR;


        // Remarks visibility comes from the shared PreferenceLoader instance; the local-time
        // setting comes from a new loader built from the app context.
        PreferenceLoader pl = PreferenceLoader.getInstance();
        boolean remarksFlag = pl.showRemarks();
        PreferenceLoader pref = new PreferenceLoader(CommonFunctions.getContext());
        boolean localFormat = pref.showLocalTimes();
        // The time helpers below receive metar even when a TAF is parsed, so with local times on,
        // the TAF station is copied into metar first.
        if (localFormat) {
            if (!isMetar) {
                metar.Station = taf.getStation();
            }
        }
        if (!isMetar) {
            // Placeholder shown when the TAF has no ddhhmmZ group; the Zulu-time branch overwrites
            // it.
            taf.issueTime = CommonFunctions.getLocalizedString("no time available");
        }

        String metarReport = "";
        String checkMetar = "";
        // Newlines become spaces so multi-line reports split into groups, e.g. "EHAM
        // 121225Z\n24010KT" becomes "EHAM 121225Z 24010KT".
        for (int i = 0; i < strMetar.length(); i++) {
            if (strMetar.charAt(i) == '\n') {
                checkMetar = checkMetar + " ";
            } else {
                checkMetar += strMetar.charAt(i);
            }
        }
        // With no space the report is a single group or empty; the method returns "" with the
        // lists already cleared and leaves FlightRule untouched.
        if (checkMetar.indexOf(" ") == -1) {
            return "";
        }

        // StringTokenizer skips runs of spaces and yields no empty tokens. Many branches below
        // depend on this, since they read token.charAt(0) without a length check.
        StringTokenizer tokenizer = new StringTokenizer(checkMetar, " ");
        ArrayList<String> tokenElements = new ArrayList<String>();
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            tokenElements.add(token);
        }

        // The cursor is moved by the loop's closing increment and by branches that consume
        // lookahead tokens; those branches leave it on the last token they used.
        int i = 0;
        int count = tokenElements.size();
        // Once set, the remaining tokens are not parsed any more
        boolean cor = false, auto = false;
        // The item that the following time or weather tokens append their text to; it stays null
        // until the first item is added.
        MetarItem lastItem = null;
        String temp = "";
        String remarks = "";
        // Index of the last lone-digit miles token; -1 means none has been seen.
        int extraSMIndex = -1;
        // Set by TEMPO, BECMG and FM so that a following time period is appended to that change
        // group's item rather than made into a new one.
        boolean prevItemContainsForecastTemp = false;
        boolean prevItemContainsForecastBecoming = false;
        boolean prevFromFlag = false;
        // Set by a change group, cleared once its time period has been read
        boolean visFlg = false;
        // Allows a single forecast-validity item per report; any branch that builds one clears it.
        boolean showForecast = true;
        // Passed to the helper parsers, becomes true at the first TEMPO, BECMG or PROB, and is
        // never cleared within a parse.
        boolean parseForecast = false;
        // Makes weather tokens alternate between starting a new item and extending the previous
        // one (see the weather branch).
        boolean parseWeather = true;


        // Branches are tested in order with substring checks, so an earlier branch hides later
        // ones. For example, "TEMPO" matches "TEMP", "AUTOMATED" is tested before "AUTO", and the
        // exact three-letter "RED" is caught as a colour code before the "RE" branch.
        while (i < count) {
            String token = tokenElements.get(i);
            // Token 0 is the station identifier and is never parsed; once cor or auto is true,
            // this branch also swallows every later token.
            if (i == 0 || cor == true || auto == true) {
                metarReport = "";
            } else {
                // Keeps the lone-digit miles value only for the very next token. With "1" at index
                // 5, index 6 gives 6 > 6, which is false, so the value is kept; at index 7 it is
                // cleared.
                if (i > extraSMIndex + 1) {
                    extraSM = false;
                    extraSMVal = "";
                }
                // Matches any token containing NIL, and adds the no-data message as an uncaptioned
                // item.
                if (token.indexOf("NIL") >= 0) {
                    temp = CommonFunctions.getStringResource(R.string.metar_common_no_data_available_message);
                    metarReport = seperator + temp;
                    lastItem = addToWeatherItems(i, "", temp);
                } else if (token.indexOf("CNL") >= 0) {
                    temp = CommonFunctions.getStringResource(R.string.metar_common_cancelled_message);
                    metarReport = seperator + temp;
                    lastItem = addToWeatherItems(i, "", temp);
                } else if (token.indexOf("COR") >= 0) {
                    //Report is corrected
                    lastItem = addToWeatherItems(i, ">>", CommonFunctions.getStringResource(R.string.corrected_cor));
                    // A correction marker only adds an item; unlike AMD, it does not stop the
                    // loop.
                    metarReport = "";
                } else if (token.indexOf("TEMP") >= 0) {
                    temp = CommonFunctions.getStringResource(R.string.metar_common_temporary_message);
                    lastItem = addToWeatherItems(true, i, "", temp);
                    metarReport = seperator + temp;
                    prevItemContainsForecastTemp = true;
                    visFlg = true;
                    parseWeather = true;
                    parseForecast = true;
                } else if (token.indexOf("BECMG") >= 0) {
                    // Opens a change group in the same way as TEMPO, with its own flag so its
                    // period is appended to this item.
                    temp = CommonFunctions.getStringResource(R.string.metar_common_becoming_message);
                    lastItem = addToWeatherItems(true, i, "", temp);
                    metarReport = seperator + temp;
                    prevItemContainsForecastBecoming = true;
                    visFlg = true;
                    parseWeather = true;
                    parseForecast = true;
                } else if (token.indexOf("INTER") >= 0) {
                    // If any step below throws (for example, INTER as the last token makes get(i +
                    // 1) fail), the header item already added stays and the loop goes on.
                    metarReport = "";
                    try {
                        temp = CommonFunctions.getStringResource(R.string.metar_common_intermittent_header_message);
                        lastItem = addToWeatherItems(true, i, "", temp);
                        metarReport = seperator + temp;
                        // Looks at the next token. A four-digit group whose second and third
                        // characters aren't '0' (e.g. "1720") is read as a period; a
                        // nine-character group with a slash is read as a long period; either one
                        // is consumed. Anything else only gets ":" appended.
                        String t = tokenElements.get(i + 1);
                        String x = ":";
                        //check for digit
                        if ((Character.isDigit(t.charAt(0))) && (t.length() == 4) && ((t.charAt(1) != '0') && (t.charAt(2) != '0'))) {
                            //get the till time
                            x = String.format(CommonFunctions.getStringResource(R.string.metar_common_intermittent_message), TimeHelper.parseTimePeriod(t, localFormat, metar));
                            metarReport += x;
                            i += 1;
                        } else if (t.indexOf("/") >= 0 && t.length() == 9) {
                            //get the till time
                            x = String.format(CommonFunctions.getStringResource(R.string.metar_common_intermittent_message), TimeHelper.parseTimePeriodLong(t, localFormat, metar));
                            metarReport += x;
                            i += 1;
                        } else {
                            metarReport += x;
                        }
                        lastItem.text += x;
                    } catch (Exception e) {
                    }
                } else if (token.indexOf("PROB") >= 0) {
                    //Find the probability
                    metarReport = "";
                    try {
                        // "PROB30" has a digit at position 4, so "30" is taken from positions 4-5;
                        // otherwise the two characters at positions 5-6 are used.
                        if (Character.isDigit(token.charAt(4))) {
                            temp = String.format(CommonFunctions.getStringResource(R.string.metar_common_probability_message), token.substring(4, 6));
                            metarReport = seperator + temp;
                        } else {
                            temp = String.format(CommonFunctions.getStringResource(R.string.metar_common_probability_message), token.substring(5, 7));
                            metarReport = seperator + temp;
                        }
                        // The item is added only after the percentage is formatted, so a token too
                        // short for substring throws and adds nothing.
                        lastItem = addToWeatherItems(true, i, "", temp);
                        String x = "";
                        // Here the time test checks characters 2 and 3 for '0', e.g. "1012" passes
                        // and is consumed; a missing next token gives "" and no period.
                        String t = i + 1 < tokenElements.size() ? tokenElements.get(i + 1) : "";
                        if ((t.length() == 4) && (Character.isDigit(t.charAt(0))) && ((t.charAt(2) != '0') && (t.charAt(3) != '0'))) {
                            x = TimeHelper.parseTimePeriod(t, localFormat, metar);
                            metarReport += " " + x;
                            i += 1;
                        } else if (t.indexOf("/") >= 0 && t.length() == 9) {
                            x = TimeHelper.parseTimePeriodLong(t, localFormat, metar);
                            metarReport += " " + x;
                            i += 1;
                        } else {
                            metarReport += " ";
                        }
                        lastItem.text += x;
                        visFlg = true;
                        parseWeather = true;
                        parseForecast = true;
                    } catch (Exception e) {
                    }
                } else if (token.indexOf("RMK") >= 0) {
                    // True only when no TEMPO or BECMG is still waiting for its period; those
                    // flags clear when the period is read.
                    boolean ob = !prevItemContainsForecastBecoming && !prevItemContainsForecastTemp;
                    //Get the auto generated remarks information
                    if (remarksFlag) {
                        // The remark parser gets the whole token list and the RMK position rather
                        // than a single token.
                        temp = RemarkParser.parseRMK(tokenElements, i, metar);
                        remarks = CommonFunctions.getStringResource(R.string.metar_remarks_caption) + temp;
                        addToWeatherItems(true, i, CommonFunctions.getStringResource(R.string.metar_remarks_caption) + " ", temp);
                    }
                    //get the remaining part for color code remarks
                    try {
                        List<String> ls = new ArrayList<String>();
                        // The sublist starts at RMK itself and runs to the end. Each three-letter
                        // colour code in it adds its own item, and all of these items carry the
                        // RMK index.
                        ls = tokenElements.subList(i, tokenElements.size());
                        for (int k = 0; k < ls.size(); k++) {
                            String y = ls.get(k);
                            if (y.length() == 3) {
                                if (y.indexOf("BLU") >= 0 || y.indexOf("WHT") >= 0 || y.indexOf("GRN") >= 0 || y.indexOf("YLO") >= 0 || y.indexOf("AMB") >= 0 || y.indexOf("RED") >= 0) {
                                    try {
                                        remarks += ColorCodeParser.parseColorCode(y, metar, ob);
                                        addToWeatherItems(true, i, CommonFunctions.getStringResource(R.string.milcode) + ":", y);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                    // The returned text becomes the remarks (empty if remarks are off and there
                    // are no colours). The break means that no token after RMK reaches the main
                    // chain, while the flight-rule step after the loop still runs.
                    metarReport = remarks;
                    break;
                } else if (token.indexOf("AUTOMATED") >= 0) {
                    //This token contains automated station type.
                    if (token.indexOf("AUTOMATED") == token.lastIndexOf("AUTOMATED")) {
                        //The Token contains only one "AUTOMATED" word
                        addToWeatherItems(false, i, "", AutoSensorParser.parseAutoSensor(tokenElements, i));
                        // Set only when AUTOMATED appears exactly once in the token, and from then
                        // on every later token is skipped through the first branch of the loop.
                        auto = true;
                    }
                    metarReport = "";
                } else if ((token.length() == 3) && (token.indexOf("BLU") >= 0 || token.indexOf("WHT") >= 0 || token.indexOf("GRN") >= 0 || token.indexOf("YLO") >= 0 || token.indexOf("AMB") >= 0 || token.indexOf("RED") >= 0)) {
                    metarReport = "";
                    try {
                        metarReport = "" + ColorCodeParser.parseColorCode(token, metar, !prevItemContainsForecastBecoming && !prevItemContainsForecastTemp);
                        addToWeatherItems(true, i, CommonFunctions.getStringResource(R.string.milcode) + ":", token);
                    } catch (Exception e) {
                    }
                } else if (token.indexOf("AUTO") >= 0) {
                    //This token contains automated station type.
                    metar.isAUTO = true;
                    // Unlike AUTOMATED, a plain AUTO marker sets the flag on the entity and
                    // parsing goes on.
                    metarReport = "";
                } else if (token.indexOf("NOSIG") >= 0) {
                    temp = CommonFunctions.getStringResource(R.string.metar_common_no_significant_changes_within_2hour_message);
                    metarReport = seperator + temp + " ";
                    lastItem = addToWeatherItems(false, i, CommonFunctions.getStringResource(R.string.metar_common_trend_message), temp);
                } else if (token.indexOf("RE") >= 0) {
                    //Weather derived from recent report
                    metarReport = "";
                    // Reached by any token containing "RE" that no earlier branch took, e.g.
                    // "REBR"; its text goes only into the returned string, not into an item.
                    try {
                        metarReport = "" + WeatherParser.parseRecent(token, metar);
                    } catch (Exception e) {
                    }
                } else if (token.indexOf("FM") >= 0) {
                    //Parse From item
                    metarReport = "";
                    try {
                        // After this item is added, prevFromFlag lets a later ddhh/ddhh group
                        // append its period here, and parseWeather is reset so the next weather
                        // token opens a new item.
                        temp = TimeParser.parseFrom(token, localFormat, metar) + ": ";
                        lastItem = addToWeatherItems(true, i, "", temp);
                        metarReport = seperator + temp + " ";
                        prevFromFlag = true;
                        parseWeather = true;
                    } catch (Exception e) {
                    }
                } else if (token.indexOf("TL") >= 0) {
                    //Parse Until item
                    metarReport = "";
                    try {
                        // Until items are added without the space flag, unlike the FM items.
                        temp = TimeParser.parseUntil(token, localFormat, metar) + ": ";
                        lastItem = addToWeatherItems(false, i, "", temp);
                        metarReport = seperator + temp + " ";
                    } catch (Exception e) {
                    }
                } else if ((Character.isDigit(token.charAt(0))) && (token.length() >= 5) && (token.length() <= 7) && ((token.charAt(4) == 'N') || (token.charAt(4) == 'E') || (token.charAt(4) == 'S') || (token.charAt(4) == 'W') || (token.indexOf("NDV") >= 0))) {
                    //Directional Visibilty
                    metarReport = "";
                    // Shapes such as "4000NE" (character 4 is a compass letter) or "2000NDV" are
                    // read as directional visibility.
                    try {
                        temp = VisibilityParser.parseVisibilty3(token, metar);
                        metarReport = "" + temp;
                        lastItem = addToWeatherItems(i, CommonFunctions.getStringResource(R.string.metar_visibility_caption) + ":", temp);
                    } catch (Exception e) {
                    }
                } else if ((token.charAt(0) >= '0') && (token.charAt(0) <= '4') && (token.length() == 6) && (token.indexOf("/") == -1)) {
                    //Parse from item
                    metarReport = "";
                    try {
                        // Six-character groups starting with 0-4 and without a slash, such as an
                        // old-style TAF validity "121818", become the forecast item. Clearing
                        // showForecast then stops a later ddhh/ddhh group from adding a second
                        // one.
                        temp = TimeHelper.parseTimePeriod(token, localFormat, metar);
                        metarReport = seperator + CommonFunctions.getStringResource(R.string.metar_forecast_caption) + " " + temp + " ";
                        lastItem = addToWeatherItems(i, CommonFunctions.getStringResource(R.string.metar_forecast_caption), temp);
                        showForecast = false;
                    } catch (Exception e) {
                    }
                } else if ((Character.isDigit(token.charAt(0))) && (token.indexOf("/") >= 0) && (token.length() == 9) && (token.charAt(0) != 'R')) {
                    //Parse forecast over period item
                    metarReport = "";
                    try {
                        // For "TEMPO 1214/1218", the long period is appended to the TEMPO item and
                        // all three pending flags are cleared.
                        if (prevItemContainsForecastTemp || prevItemContainsForecastBecoming || prevFromFlag) {
                            String p = " " + TimeHelper.parseTimePeriodLong(token, localFormat, metar);
                            metarReport = p + " ";
                            lastItem.text += p;
                            prevItemContainsForecastTemp = false;
                            prevItemContainsForecastBecoming = false;
                            prevFromFlag = false;
                        }
                        // For a TAF's first ddhh/ddhh group with no change group pending, e.g.
                        // "1212/1318" after the issue time, a forecast-validity item is added as
                        // well.
                        if (showForecast && !isMetar) {
                            temp = TimeHelper.parseTimePeriodLong(token, localFormat, metar);
                            lastItem = addToWeatherItems(true, i, CommonFunctions.getStringResource(R.string.metar_forecast_caption), temp);
                            metarReport += seperator + CommonFunctions.getStringResource(R.string.metar_forecast_caption) + " " + temp + " ";
                            showForecast = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if ((token.indexOf("CAVOK") >= 0) || (token.indexOf("KM") >= 0) || (token.indexOf("SM") >= 0)) {
                    metarReport = "";
                    try {
                        // Handles CAVOK and groups with KM or SM, e.g. "10SM". For "1 1/2SM" the
                        // preceding "1" is passed in through extraSM and extraSMVal; the flag is
                        // cleared after use.
                        temp = VisibilityParser.parseVisibilty2(token, metar, extraSM, extraSMVal);
                        lastItem = addToWeatherItems(i, CommonFunctions.getStringResource(R.string.metar_visibility_caption) + ":", temp);
                        metarReport = "" + temp;
                        extraSM = false;
                    } catch (Exception e) {
                    }
                } else if (Character.isDigit(token.charAt(0)) && token.length() == 4 && visFlg) {
                    // Groups ending in "00" or "99" (e.g. "3000", "9999") are read as visibility;
                    // visFlg stays set, so a later time group can still be matched.
                    if (((token.charAt(2) == '0') && (token.charAt(3) == '0')) || ((token.charAt(2) == '9') && (token.charAt(3) == '9'))) {
                        metarReport = "";
                        try {
                            temp = VisibilityParser.parseVisibilty(token, metar, isMetar, parseForecast);
                            metarReport = "" + temp;
                            lastItem = addToWeatherItems(i, CommonFunctions.getStringResource(R.string.metar_visibility_caption) + ":", temp);
                        } catch (Exception e) {
                        }
                    } else {
                        metarReport = "";
                        try {
                            // Any other four-digit group, e.g. "TEMPO 1418", is read as hhhh and
                            // appended to the pending TEMPO or BECMG item. All pending flags are
                            // then cleared, even after PROB, which sets only visFlg.
                            if (prevItemContainsForecastTemp) {
                                temp = " " + TimeHelper.parseTimePeriod(token, localFormat, metar);
                                metarReport = temp + " ";
                                lastItem.text += temp;
                            }
                            if (prevItemContainsForecastBecoming) {
                                temp = " " + TimeHelper.parseTimePeriod(token, localFormat, metar);
                                metarReport += temp;
                                lastItem.text += temp + " ";
                            }
                            prevItemContainsForecastTemp = false;
                            prevItemContainsForecastBecoming = false;
                            visFlg = false;
                        } catch (Exception e) {
                        }
                    }
                } else if (Character.isDigit(token.charAt(0)) && token.length() == 1) {
                    // Whole miles of a visibility given in the next token
                    try {
                        // Remembers the whole-mile digit; the index stored below limits its use to
                        // the next token.
                        extraSMVal = Character.toString(token.charAt(0));
                        extraSM = true;
                    } catch (Exception e) {
                    }
                    metarReport = "";
                    extraSMIndex = i;
                } else if (Character.isDigit(token.charAt(0)) && (token.length() == 3) && (visFlg)) {
                    metarReport = "";
                    try {
                        if (token.indexOf("SM") >= 0) {
                            //Visibilty is specified in miles
                            temp = VisibilityParser.parseVisibilty2(token, metar, extraSM, extraSMVal);
                            metarReport = "" + temp;
                            lastItem = addToWeatherItems(i, CommonFunctions.getStringResource(R.string.metar_visibility_caption) + ":", temp);
                        } else if (token.charAt(0) > '2') {
                            temp = VisibilityParser.parseVisibilty(token, metar, isMetar, parseForecast);
                            metarReport = "" + temp;
                            lastItem = addToWeatherItems(i, CommonFunctions.getStringResource(R.string.metar_visibility_caption) + ":", temp);
                        }
                    } catch (Exception e) {
                    }
                } else if ((token.indexOf("KT") >= 0 || token.indexOf("MPS") >= 0) && token.indexOf("WS") < 0) {
                    //Parse Wind item
                    metarReport = "";
                    // Wind groups end in KT or MPS; tokens with WS are excluded because wind-shear
                    // groups also contain KT.
                    try {
                        temp = WindParser.parseWind(token, metar, isMETAR, parseForecast);
                        metarReport = temp + " ";
                        lastItem = addToWeatherItems(i, CommonFunctions.getStringResource(R.string.metar_wind_caption) + ":", temp);
                        // A next token with 'V' at index 3, e.g. "180V240", is a variable
                        // direction range: it becomes its own item and is consumed. A next token
                        // shorter than four characters throws here after the wind item is added,
                        // and that token is then processed normally.
                        if (i + 1 < count) {
                            String next = tokenElements.get(i + 1);
                            if (i + 1 < tokenElements.size() && next.charAt(3) == 'V') {
                                String variable = WindParser.parseVariableWind(next, metar);
                                metarReport += variable;
                                lastItem = addToWeatherItems(i, "", variable);
                                i++;
                            }
                        }
                    } catch (Exception e) {
                    }
                } else if ((Character.isDigit(token.charAt(0))) && (token.length() == 4) && (!visFlg)) {
                    //Begin Forecast Section
                    metarReport = "";
                    // A four-digit group at index 1 of a TAF (right after the station) is an
                    // old-style validity period. Elsewhere, e.g. "9999" in a METAR body, it is
                    // visibility.
                    if ((i <= 1) && (!isMetar)) {
                        try {
                            temp = " " + TimeHelper.parseTimePeriod(token, localFormat, metar);
                            metarReport = seperator + CommonFunctions.getStringResource(R.string.metar_forecast_caption) + temp + " ";
                            lastItem = addToWeatherItems(i, CommonFunctions.getStringResource(R.string.metar_forecast_caption), temp);
                            showForecast = false;
                        } catch (Exception e) {
                        }
                    } else {
                        try {
                            temp = VisibilityParser.parseVisibilty(token, metar, isMetar, parseForecast);
                            metarReport = "" + temp;
                            lastItem = addToWeatherItems(i, CommonFunctions.getStringResource(R.string.metar_visibility_caption) + ":", temp);
                        } catch (Exception e) {
                        }
                    }
                } else if (token.indexOf("NCD") >= 0) {
                    temp = CommonFunctions.getStringResource(R.string.metar_cloud_no_clouds_detected);
                    metarReport = seperator + CommonFunctions.getStringResource(R.string.metar_cloud_caption) + temp + " ";
                    lastItem = addToWeatherItems(i, CommonFunctions.getStringResource(R.string.metar_cloud_caption), temp);
                } else if ((token.indexOf("SCT") >= 0) || (token.indexOf("FEW") >= 0) || (token.indexOf("BKN") >= 0) ||
                        (token.indexOf("OVC") >= 0)) {
                    //Parse clouds item
                    metarReport = "";
                    try {
                        temp = CloudParser.parseClouds(token, metar, isMETAR, parseForecast);
                        metarReport = seperator + CommonFunctions.getStringResource(R.string.metar_cloud_caption) + " ";
                        metarReport += temp;
                        lastItem = addToWeatherItems(i, CommonFunctions.getStringResource(R.string.metar_cloud_caption), temp);
                        // Check for multiple cloud entries, at most four layers in one item
                        for (int layer = 1; layer < 4; layer++) {
                            // Moves i to each merged layer, so those tokens aren't parsed again.
                            int next = i + 1;
                            if (next >= tokenElements.size()) {
                                break;
                            }
                            String nextToken = tokenElements.get(next);
                            if (!((nextToken.indexOf("SCT") >= 0) || (nextToken.indexOf("FEW") >= 0) ||
                                    (nextToken.indexOf("BKN") >= 0) || (nextToken.indexOf("OVC") >= 0))) {
                                break;
                            }
                            temp = CloudParser.parseClouds(nextToken, metar, isMETAR, parseForecast);
                            metarReport = metarReport + seperator + temp;
                            lastItem.text = lastItem.text + "<br/>" + temp;
                            i = next;
                        }
                        metarReport += " ";
                    } catch (Exception e) {
                    }
                } else if (token.indexOf("WS") >= 0 && token.length() == 2) {
                    //Windshear on one runway or on all runways
                    metarReport = "";
                    // "WS" followed by "R..." names one runway and consumes it. "WS ALL RWY" is
                    // checked by looking at the token after "ALL" and, if it starts with 'R',
                    // consumes both. Otherwise only "ALL" is skipped, and a trailing "WS" consumes
                    // nothing.
                    int next = i + 1;
                    try {
                        if (next < tokenElements.size()) {
                            String t = tokenElements.get(next);
                            if (t.charAt(0) == 'R') {
                                temp = RunwayParser.parseWindshearRwy(t);
                                metarReport = "" + temp;
                                lastItem = addToWeatherItems(i, CommonFunctions.getStringResource(R.string.metar_windshear_caption), temp);
                                i = next;
                            } else if (t.charAt(0) == 'A') {
                                try {
                                    if (tokenElements.get(next + 1).charAt(0) == 'R') {
                                        temp = RunwayParser.parseWindshearRwy("ALL RWY");
                                        metarReport = "" + temp;
                                        // This item is indexed at the "ALL" token rather than at
                                        // "WS".
                                        lastItem = addToWeatherItems(next, CommonFunctions.getStringResource(R.string.metar_windshear_caption), temp);
                                        i = next + 1;
                                    } else {
                                        i = next;
                                    }
                                } catch (Exception e) {
                                    i = next;
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                } else if (token.indexOf("WS") >= 0 && token.length() > 4) {
                    //Windshear
                    metarReport = "";
                    try {
                        // Longer groups containing WS, e.g. "WS020/05040KT", are handled as a
                        // whole by the wind-shear parser.
                        temp = WindParser.parseWindshear(token);
                        metarReport = "" + temp;
                        lastItem = addToWeatherItems(i, CommonFunctions.getStringResource(R.string.metar_windshear_caption), temp);
                    } catch (Exception e) {
                    }
                } else if (token.charAt(0) >= '0' && token.charAt(0) <= '9' && token.length() == 8) {
                    //RWY Report
                    metarReport = "";
                    try {
                        temp = RunwayParser.parseRunwayReport(token);
                        metarReport = "" + temp;
                        lastItem = addToWeatherItems(i, CommonFunctions.getStringResource(R.string.metar_runway_report_caption), temp);
                    } catch (Exception e) {
                    }
                } else if ((token.indexOf("CLR") >= 0) || (token.indexOf("VV") >= 0) || (token.indexOf("SKC") >= 0)) {
                    //Parse clouds items
                    metarReport = "";
                    try {
                        // CLR, SKC and vertical-visibility groups such as "VV002" use the second
                        // cloud parser and get an uncaptioned item.
                        temp = CloudParser.parseClouds2(token, metar);
                        metarReport = seperator + temp + " ";
                        lastItem = addToWeatherItems(i, "", temp);
                    } catch (Exception e) {
                    }
                } else if (token.indexOf("NSW") >= 0) {
                    // Adds the no-significant-weather item; its text comes from resources.
                    metarReport = "";
                    try {
                        temp = CommonFunctions.getStringResource(R.string.metar_weather_no_significant_weather);
                        metarReport = seperator + CommonFunctions.getStringResource(R.string.metar_weather_caption) + temp + " ";
                        lastItem = addToWeatherItems(i, CommonFunctions.getStringResource(R.string.metar_weather_caption), temp);
                    } catch (Exception e) {
                    }
                } else if (token.indexOf("NSC") >= 0) {
                    metarReport = "";
                    try {
                        temp = CommonFunctions.getStringResource(R.string.metar_cloud_no_significant_cloud);
                        metarReport = seperator + CommonFunctions.getStringResource(R.string.metar_cloud_caption) + temp + " ";
                        lastItem = addToWeatherItems(i, CommonFunctions.getStringResource(R.string.metar_cloud_caption), temp);
                        if (metar != null) {
                            // Unlike NCD, no significant cloud is also stored in the cloud list,
                            // in either mode.
                            metar.Clouds.add(temp);
                        }
                    } catch (Exception e) {
                    }
                } else if (token.indexOf("AMD") >= 0 || token.indexOf("AMDS") >= 0) {
                    // A single amendment marker stops parsing of the remaining tokens
                    if (token.indexOf("AMD") >= 0) {
                        // cor becomes true only when "AMD" occurs once in the token, since its
                        // first and last positions then match.
                        cor = token.indexOf("AMD") == token.lastIndexOf("AMD");
                    } else {
                        cor = token.indexOf("AMDS") == token.lastIndexOf("AMDS");
                    }
                    metarReport = "";
                } else if ((token.charAt(0) == 'Q' || token.charAt(0) == 'A') && (token.length() == 4 || token.length() == 5)) {
                    //Parse pressure item
                    metarReport = "";
                    try {
                        temp = PressureParser.parsePressure(token, metar);
                        metarReport = "" + temp;
                        lastItem = addToWeatherItems(i, CommonFunctions.getStringResource(R.string.metar_pressure_caption), temp);
                    } catch (Exception e) {
                    }
                } else if (token.indexOf("QNH") >= 0 && token.indexOf("INS") >= 0) {
                    //QNH Pressure forecast
                    metarReport = "";
                    try {
                        temp = PressureParser.parsePressureForecast(token);
                        metarReport = "" + temp;
                        lastItem = addToWeatherItems(i, CommonFunctions.getStringResource(R.string.metar_pressure_caption), temp);
                    } catch (Exception e) {
                    }
                } else if ((token.charAt(0) == 'R' && token.indexOf("/") >= 0)) {
                    //RWY Report
                    String report = "";
                    String visibility = "";
                    metarReport = "";
                    try {
                        // A runway-state group of R, two digits, an optional L/R/C, a slash and
                        // six digits or slashes is reduced to the plain form the runway parser
                        // takes, e.g. "R27L/123456" becomes "27L123456". Any other R-group with a
                        // slash is treated as runway visual range.
                        if (token.matches("((R[0-9][0-9][RLC])|(R[0-9][0-9]))[/][0-9/][0-9/][0-9/][0-9/][0-9/][0-9/]")) {
                            token = token.substring(1).replaceFirst("[/]", "");
                            report = RunwayParser.parseRunwayReport(token);
                            metarReport = CommonFunctions.getStringResource(R.string.metar_runway_report_caption) + report;
                            lastItem = addToWeatherItems(i, CommonFunctions.getStringResource(R.string.metar_runway_report_caption), report);
                        } else {
                            visibility = VisualRangeParser.parseTrendRVR(token);
                            metarReport = CommonFunctions.getStringResource(R.string.metar_runway_visual_range_caption) + visibility;
                            lastItem = addToWeatherItems(i, CommonFunctions.getStringResource(R.string.metar_runway_visual_range_caption), visibility);
                        }
                    } catch (Exception e) {
                    }
                } else if (((token.charAt(0) == '5') || (token.charAt(0) == '6')) && (token.length() == 6)) {
                    //Parse Icing/Turbulence data
                    metarReport = "";
                    try {
                        temp = TemperatureParser.parseIcingTurbulence(token, metar);
                        metarReport = CommonFunctions.getStringResource(R.string.metar_turbulence_caption) + temp;
                        // Both codes share the turbulence caption in the returned text, but groups
                        // starting with 6 get the icing caption on their item.
                        if (token.charAt(0) == '5') {
                            lastItem = addToWeatherItems(i, CommonFunctions.getStringResource(R.string.metar_turbulence_caption), temp);
                        } else if (token.charAt(0) == '6') {
                            lastItem = addToWeatherItems(i, CommonFunctions.getStringResource(R.string.metar_icing_caption), temp);
                        }
                    } catch (Exception e) {
                    }
                } else if (token.indexOf("/") >= 0 && (token.charAt(0) == 'T')) {
                    //Go for Forecast temperature
                    metarReport = "";
                    try {
                        int n = token.lastIndexOf("T");
                        // A second 'T' at position 4 or later means two temperature groups are
                        // joined in one token; each half is parsed and added as its own item.
                        if (n >= 4) {
                            String p = token.substring(0, n);
                            temp = TemperatureParser.parseTemperatureForecast(p, metar);
                            metarReport = "" + temp;
                            lastItem = addToWeatherItems(i, CommonFunctions.getStringResource(R.string.metar_temperature_caption), temp);
                            String m = token.substring(n, token.length());
                            temp = TemperatureParser.parseTemperatureForecast(m, metar);
                            metarReport += temp;
                            lastItem = addToWeatherItems(i, CommonFunctions.getStringResource(R.string.metar_temperature_caption), temp);
                        } else {
                            temp = TemperatureParser.parseTemperatureForecast(token, metar);
                            // A single group adds an item only when the parser returns text.
                            if (!temp.equals(""))
                                lastItem = addToWeatherItems(i, CommonFunctions.getStringResource(R.string.metar_temperature_caption), temp);
                        }
                    } catch (Exception e) {
                    }
                } else if (token.indexOf("/") >= 0 && ((token.charAt(0) == 'M') || (token.charAt(0) >= '0' && token.charAt(0) <= '9'))) {
                    //Go for temperature parse
                    metarReport = "";
                    try {
                        // Temperature/dew-point groups such as "12/08" or "M02/M05" reach here.
                        temp = TemperatureParser.parseTemperature(token, metar);
                        metarReport = "" + temp;
                        lastItem = addToWeatherItems(i, CommonFunctions.getStringResource(R.string.metar_temperature_caption), temp);
                    } catch (Exception e) {
                    }
                } else if ((token.charAt(0) >= 'A' || token.charAt(0) == '-' || token.charAt(0) == '+') && (token.length() <= 8) && (token.indexOf("/") == -1)) {
                    metarReport = "";
                    // The first weather token makes a new item and clears parseWeather, and the
                    // second is joined to it with a comma and sets the flag again. So "-RA BR HZ"
                    // gives one item for "-RA, BR" and a new one for "HZ".
                    if (parseWeather) {
                        //Parse Weather
                        try {
                            temp = WeatherParser.parseWeather(token, metar, isMETAR, parseForecast);
                            metarReport = seperator + CommonFunctions.getStringResource(R.string.metar_weather_caption) + temp + " ";
                            try {
                                lastItem = addToWeatherItems(i, CommonFunctions.getStringResource(R.string.metar_weather_caption), temp);
                            } catch (Exception e) {
                            }
                            parseWeather = false;
                        } catch (Exception e) {
                        }
                    } else {
                        //Some weather elements may span across multiple tokens and are concatenated to the previous item
                        try {
                            temp = WeatherParser.parseWeather(token, metar, isMETAR, parseForecast);
                            metarReport = "; " + temp + " ";
                            lastItem.text = lastItem.text + ", " + temp;
                            parseWeather = true;
                        } catch (Exception e) {
                        }
                    }
                } else if (token.indexOf("//") != 0 && token.length() == 7 && token.charAt(6) == 'Z') {
                    //Time Zulu is specified
                    metarReport = "";
                    try {
                        // Reads the ddhhmm digits of a group such as "121225Z"; anything
                        // non-numeric throws, and only the stack trace is printed.
                        int dt = Integer.parseInt(token.substring(0, 2));

                        int hr = Integer.parseInt(token.substring(2, 4));
                        int min = Integer.parseInt(token.substring(4, 6));
                        Calendar c = Calendar.getInstance();
                        c.set(Calendar.AM_PM, 10);
                        // A day later than today's UTC day belongs to the previous month. On the
                        // 2nd, "302350Z" moves the calendar back one month before day 30 is set.
                        if (dt > CommonFunctions.getCurrentUTCDay()) {
                            c.add(Calendar.MONTH, -1);
                        }
                        c.set(Calendar.DAY_OF_MONTH, dt);
                        c.set(Calendar.HOUR_OF_DAY, hr);
                        c.set(Calendar.MINUTE, min);
                        c.set(Calendar.SECOND, 0);
                        c.set(Calendar.MILLISECOND, 0);

                        // The calendar and this formatter both use the default time zone, so the
                        // text shows the group's own hour and minute, e.g. "12:25".
                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                        Log.v(LOG_TAG, "parse (UTC) time : " + c.getTime());
                        String formattedTime = sdf.format(c.getTime());
                        Log.v(LOG_TAG, "parse (UTC formated  time : " + formattedTime);

                        metarReport = seperator + CommonFunctions.getLocalizedString("Loaded Time: ") + " " + formattedTime + " ";
                        if (isMETAR) {
                            // Stored as the localized "at" label, the time, " UTC" and the day,
                            // e.g. ":  12:25 UTC  (12.)"; the Date is kept for later use.
                            metar.MetarTime = CommonFunctions.getStringResource(R.string.at) + ":  " + formattedTime + " UTC ";
                            metar.MetarTime += " (" + dt + ".)";
                            metar.metarIssueTime = c.getTime();
                        } else {
                            taf.issueTime = CommonFunctions.getStringResource(R.string.issued_at) + ": " + formattedTime + " UTC ";
                            taf.issueTime += " (" + dt + ".)";
                            taf.tafIssueTime = c.getTime();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Unrecognized token
                    metarReport = "";
                }
            }
            // Runs after every branch; branches that consume lookahead tokens have already moved i
            // to the last token they used.
            i++;
        }
        //Calculate Flight Rule
        if (isMETAR) {
            // The category is derived from the raw text again rather than from the parsed items;
            // TAFs leave FlightRule unchanged.
            metar.FlightRule = parseFlightRules(strMetar);
        }
        // Holds only the text of the last handled element (after RMK, the remarks), and is often
        // empty when the final token adds nothing.
        return metarReport;
    }

    /* Derives the flight rule category from ceiling and visibility */
    private String parseFlightRules(String strMetar) {
        //indexofblank
        int iBlank = strMetar.indexOf(" ");
        // Drops the first group (the station) by cutting after the first space.
        String strReport = strMetar.substring(iBlank + 1, strMetar.length());
        int stop = strReport.length();
        //indexof BECMG
        int iBECMG = strReport.indexOf("BECMG");
        // The body ends at the first of BECMG, TEMPO, FM, INTER or RMK found after position 0, so
        // trend and remark groups don't affect the category.
        if (iBECMG > 0)
            stop = iBECMG;
        //indexof TEMPO
        int iTEMPO = strReport.indexOf("TEMPO");
        if ((iTEMPO > 0) && (iTEMPO < stop))
            stop = iTEMPO;
        //indexof FM
        int iFM = strReport.indexOf("FM");
        if ((iFM > 0) && (iFM < stop))
            stop = iFM;
        //indexof INTER
        int iINTER = strReport.indexOf("INTER");
        if ((iINTER > 0) && (iINTER < stop))
            stop = iINTER;
        //if RMK
        int iRMK = strReport.indexOf("RMK");
        if ((iRMK > 0) && (iRMK < stop))
            stop = iRMK;
        //substring
        String strRule = strReport.substring(0, stop);
        //if length <12 then return "" as minimum part not available for flight rule calculation
        if (strRule.length() < 12)
            return "";
        // With no BKN or OVC layer the ceiling stays at 5000 ft, and visibility defaults to 6
        // miles further down.
        int ceiling = 5000;
        double visibility = 0.0;
        try {
            int i1;
            int i2;
            if ((strRule.indexOf("CAVOK") >= 0) || (strRule.indexOf("CLR ") >= 0) || (strRule.indexOf("SKC") >= 0) || (strRule.indexOf("NSC") >= 0) || (strRule.indexOf("NCD") >= 0))
                ceiling = 5000;
            else {
                // Only the first BKN and the first OVC are read. Their three digits are hundreds
                // of feet, so "BKN012" gives 1200.
                i1 = strRule.indexOf("BKN");
                if (i1 >= 0)
                    try {
                        i1 += 3;
                        ceiling = Integer.valueOf(strRule.substring(i1, i1 + 3).trim(), 10) * 100;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                i2 = strRule.indexOf("OVC");
                if (i2 >= 0) {
                    i2 += 3;
                    int i = 0;
                    try {
                        // If the three characters after OVC don't parse, i stays 0, and the
                        // lower-wins comparison below then sets the ceiling to 0.
                        i = Integer.valueOf(strRule.substring(i2, i2 + 3).trim(), 10) * 100;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // The lower of the BKN and OVC heights wins, e.g. BKN030 with OVC012 gives
                    // 1200.
                    if (i < ceiling)
                        ceiling = i;
                }
            }
            // default when no visibility group is found
            visibility = 6;
            // "9999" or "10SM" anywhere in the body keeps the 6-mile default.
            if ((strRule.indexOf("9999") < 0) && (strRule.indexOf("10SM") < 0)) {
                // Statute miles are read from the group before the first "SM ".
                i1 = strRule.indexOf("SM ");
                if (i1 > 0) {
                    double v = 0.0;
                    //if number/number   1/4 1/8
                    i2 = strRule.indexOf("/");
                    if ((i2 > 0) && (i2 < i1)) {
                        // A fraction uses the single digits on each side of the first slash, so
                        // "1/2SM" gives 0.5. For " 1 1/2SM" the characters two and four before the
                        // slash are spaces with a digit between them, so 1 is added, giving 1.5.
                        v = (double) Integer.valueOf(strRule.substring(i2 - 1, i2), 10) / Integer.valueOf(strRule.substring(i2 + 1, i2 + 2), 10);
                        if (((i2 - 2) >= 0) && ((i2 - 4) >= 0)) {
                            if ((strRule.charAt(i2 - 2) == ' ') && (strRule.charAt(i2 - 4) == ' ')) {
                                char c = strRule.charAt(i2 - 3);
                                if ((c >= '0') && (c <= '9'))
                                    v += Integer.valueOf(Character.toString(strRule.charAt(i2 - 3)), 10);
                            }
                        }
                    } else {
                        int idx = i1;
                        // A whole value is read from the preceding space up to "SM", e.g. "3SM"
                        // gives 3.
                        i1 = strRule.lastIndexOf(" ", i1);
                        v = Integer.valueOf(strRule.substring(i1 + 1, idx), 10);
                    }
                    visibility = v;
                } else {
                    // For metric visibility the search starts at the wind group's "KT ".
                    i1 = strRule.indexOf("KT ");
                    if (i1 > 0) {
                        int idx = i1;
                        // In "27010KT 240V300 " the character six after "KT" is the 'V' of the
                        // variable-direction group, and skipping ten characters moves past that
                        // group.
                        if (strRule.charAt(idx + 6) == 'V')
                            idx = idx + 10;
                        // The first "0 " after that point, with a space four characters before it,
                        // marks a four-digit group ending in 0. It is converted to miles: 8000 m
                        // gives 8000 / 1.609344 / 1000 ≈ 4.97.
                        i1 = strRule.indexOf("0 ", idx);
                        if (((i1 - 4) >= 0) && (strRule.charAt(i1 - 4) == ' ')) {
                            i1 = i1 - 3;
                            visibility = Integer.valueOf(strRule.substring(i1, i1 + 4), 10) / 1.609344 / 1000;
                        }
                    } else {
                        i1 = strRule.indexOf("MPS ");
                        if (i1 > 0) {
                            int idx = i1;
                            // Same as the KT case, but "MPS" is one character longer. 4000 metres
                            // gives about 2.49.
                            if (strRule.charAt(idx + 7) == 'V')
                                idx = idx + 11;
                            // If no such group is found, visibility keeps its 6-mile default.
                            i1 = strRule.indexOf("0 ", idx);
                            if (((i1 - 4) >= 0) && (strRule.charAt(i1 - 4) == ' ')) {
                                i1 = i1 - 3;
                                visibility = Integer.valueOf(strRule.substring(i1, i1 + 4), 10) / 1.609344 / 1000;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while reading the groups, such as too short a string after "KT", sets
            // visibility to 0, and the checks below then give IMC or LIFR.
            visibility = 0.0;
        }

        // ICAO needs a ceiling of at least 1500 ft and visibility of at least 3.1 miles for VMC,
        // so 4000 m (about 2.49 miles) gives IMC. Any other preference value takes the FAA branch.
        if (PreferenceLoader.getInstance().getFlightRule().equals("ICAO")) {
            if ((ceiling >= 1500) && (!(visibility < 3.1)))
                return "VMC";
            else
                return "IMC";
        } else // FAA
        {
            // Below 500 ft or 1 mile gives LIFR, 500-999 ft or 1 to under 3 miles gives IFR,
            // 1000-2999 ft or 3 to under 5 miles gives MVFR, and otherwise VFR. For example,
            // BKN008 with 9999 gives ceiling 800 and IFR, and the defaults of 5000 ft and 6 miles
            // give VFR.
            if ((ceiling >= 500) && (!(visibility < 1)))
                if (((ceiling >= 500 && ceiling < 1000) || (visibility >= 1 && visibility < 3)))
                    return "IFR";
                else if (((ceiling >= 1000 && ceiling < 3000) || (visibility >= 3 && visibility < 5)))
                    return "MVFR";
                else if ((ceiling >= 3000) && (visibility >= 5))
                    return "VFR";
                else
                    return "";
            else
                return "LIFR";
        }
    }

}
