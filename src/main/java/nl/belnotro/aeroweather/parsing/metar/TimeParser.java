package nl.belnotro.aeroweather.parsing.metar;

import java.text.ParseException;

import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.entity.Metar;
import nl.belnotro.aeroweather.utils.CommonFunctions;

/**
 * Parser for metar time words.
 */
public class TimeParser {

    /**
     * Parses a time token possible containing a from-to relation.
     * @param toBeParsed input string token
     * @param local if the string is to be parsed as local time
     * @param metar Metar object for parsing
     * @return string containing a valid from-word
     * @throws ParseException
     */
    public static String parseFrom(String toBeParsed, boolean local, Metar metar) throws ParseException {
        // Tokens of 7 characters ending in 'Z', or of 6 characters, give "HH:mm" from characters
        // 2-5. Tokens of 4 characters give "HH:00". Tokens of 8 characters skip two, take the day
        // from 2-3 and "HH:mm" from 4-7. Other lengths leave from empty, which local mode cannot
        // convert.
        String from = "";
        int dayOfMonthOut = 0;
        String dayOfMonthOutString = "";
        if (toBeParsed.length() == 7 && toBeParsed.charAt(6) == 'Z') {
            from = toBeParsed.substring(2, 4) + ":" + toBeParsed.substring(4, 6);
        }
        if (toBeParsed.length() == 6) {
            from = toBeParsed.substring(2, 4) + ":" + toBeParsed.substring(4, 6);
        }
        if (toBeParsed.length() == 4) {
            from = toBeParsed.substring(2, 4) + ":00";
        }
        if (toBeParsed.length() == 8) {
            from = toBeParsed.substring(4, 6) + ":" + toBeParsed.substring(6, 8);
            dayOfMonthOutString = " (" + toBeParsed.substring(2, 4) + ".)";
            dayOfMonthOut = Integer.parseInt(toBeParsed.substring(2, 4), 10);
        }
        if (local) {
            // Only the 8-character form carries a day. A day of 00 keeps its UTC label unshifted.
            if (dayOfMonthOut > 0) {
                // The UTC hour decides whether the day shifts.
                int startUpTime = Integer.parseInt(from.substring(0, 2), 10); // shift the day to the local time zone
                int dayOfMonth = TimeHelper.adjustLocalTimeDay(dayOfMonthOut, startUpTime, metar);
                dayOfMonthOutString = " (" + dayOfMonth + ".)";
            }
            return CommonFunctions.getStringResource(R.string.from) + " "
                    + TimeHelper.convertUTCtoLocalTime(from, metar) + dayOfMonthOutString;
        } else {
            return CommonFunctions.getStringResource(R.string.from) + " "
                    + from + " " + CommonFunctions.getLocalizedString("UTC") + dayOfMonthOutString;
        }
    }

    /**
     * Parses a time token possible containing a from-to relation.
     * @param toBeParsed input string token
     * @param local if the string is to be parsed as local time
     * @param metar object for parsing
     * @return string containing a valid to-word
     * @throws ParseException
     */
    public static String parseUntil(String toBeParsed, boolean local, Metar metar) throws ParseException {
        // Only 6 characters are accepted, with the first two skipped. Any other length yields an
        // empty string without the until label.
        if (toBeParsed.length() == 6) {
            String until = toBeParsed.substring(2, 4) + ":" + toBeParsed.substring(4, 6);
            return local ? CommonFunctions.getStringResource(R.string.until) + " " + TimeHelper.convertUTCtoLocalTime(until, metar)
                    : CommonFunctions.getStringResource(R.string.until) + " " + until + " " + CommonFunctions.getLocalizedString("UTC");
        } else {
            return "";
        }
    }
}
