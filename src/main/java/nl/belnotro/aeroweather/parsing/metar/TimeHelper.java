package nl.belnotro.aeroweather.parsing.metar;

import android.util.Log;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.entity.Metar;
import nl.belnotro.aeroweather.entity.Station;
import nl.belnotro.aeroweather.utils.CommonFunctions;

/**
 * Helper for METAR time calculations.
 */
public class TimeHelper {

    /**
     * All methods are static. Conversions read the station's TimeDifferenceInHours and
     * SummerTimeType. Summer time is judged by the device's current date, not by the report's
     * date.
     */
    private static String LOG_TAG = "TimeHelper : ";

    /**
     * Parse a time period and return it as a string with relative points in time.
     *
     * @param timePeriod string token to be parsed
     * @param local      if the string should be returned with local time or UTC
     * @param metar      Metar object for parsing
     * @return parsed string
     * @throws ParseException
     */
    public static String parseTimePeriod(String timePeriod, boolean local, Metar metar) throws ParseException {
        // Accepts 4 characters (begin and end hour), or 6 characters whose first two are skipped.
        // For example, "0912" gives "09:00" and "12:00". Any other length leaves both hours empty.
        // The UTC branch then prints blank hours, and the local branch throws
        // StringIndexOutOfBoundsException because the conversion needs at least "HH:mm".
        String hourBegin = "", hourEnd = "";
        if (timePeriod.length() == 4) {
            hourBegin = timePeriod.substring(0, 2) + ":00";
            hourEnd = timePeriod.substring(2, 4) + ":00";
        }
        if (timePeriod.length() == 6) {
            hourBegin = timePeriod.substring(2, 4) + ":00";
            hourEnd = timePeriod.substring(4, 6) + ":00";
        }
        // Each end is converted on its own, so the local text shows no day and adds no UTC suffix.
        return local ? (convertUTCtoLocalTime(hourBegin, metar) + " " + CommonFunctions.getStringResource(R.string.to)
                + " " + convertUTCtoLocalTime(hourEnd, metar))
                : hourBegin + " " + CommonFunctions.getStringResource(R.string.to) + " " + hourEnd
                + " " + CommonFunctions.getLocalizedString("UTC");
    }

    /**
     * Parse a long time period and return it as a string with relative points in time.
     *
     * @param timePeriodLong string token to be parsed
     * @param local          if the string should be returned with local time or UTC
     * @param metar          Metar object for parsing
     * @return parsed string
     * @throws ParseException
     */
    public static String parseTimePeriodLong(String timePeriodLong, boolean local, Metar metar) throws ParseException {
        // Expects 9 characters: begin day and hour at 0-3, a skipped separator at 4, and end day
        // and hour at 5-8. For "1218/1306" this gives day 12 at "12:00" and day 13 at "06:00".
        String hourBegin = "", hourEnd = "";
        int dayBegin = 0, dayEnd = 0;
        String dayBeginString = "";
        String dayEndString = "";
        if (timePeriodLong.length() == 9) {
            hourBegin = timePeriodLong.substring(2, 4) + ":00";
            hourEnd = timePeriodLong.substring(7, 9) + ":00";
            dayEnd = Integer.parseInt(timePeriodLong.substring(5, 7), 10);
            dayBegin = Integer.parseInt(timePeriodLong.substring(0, 2));
            // This label holds the end day (characters 5-6). The UTC branch prints the begin day
            // inline and this label after "UTC".
            dayBeginString = " (" + timePeriodLong.substring(5, 7) + ".)";
        }
        // Local mode replaces both labels with days shifted by the station offset, each based on
        // its own UTC hour. Tokens that are not 9 characters throw here, because the empty hour
        // strings cannot be cut.
        if (local) {
            dayEndString = " (" + adjustLocalTimeDay(dayEnd, Integer.parseInt(hourEnd.substring(0, 2), 10), metar) + ".) ";
            dayBeginString = " (" + adjustLocalTimeDay(dayBegin, Integer.parseInt(hourBegin.substring(0, 2), 10), metar) + ".) ";
        }
        return local
                ? (" " + convertUTCtoLocalTime(hourBegin, metar) + dayBeginString + CommonFunctions.getStringResource(R.string.to)
                + " " + convertUTCtoLocalTime(hourEnd, metar) + dayEndString + " LT")
                : (" " + hourBegin + "(" + dayBegin + ".) " + CommonFunctions.getStringResource(R.string.to) + " "
                + hourEnd + " " + CommonFunctions.getLocalizedString("UTC") + dayBeginString);
    }

    /**
     * Adjust the day according to the time difference to UTC.
     *
     * @param day   of date
     * @param hour  of date
     * @param metar Metar object whose station gives the time difference
     * @return correct day of local time
     */
    public static int adjustLocalTimeDay(int day, int hour, Metar metar) {
        // The offset is kept in whole minutes, and the cast truncates toward zero. So 5.5 hours
        // becomes 330 and 5.75 becomes 345.
        int timeDifferenceInMinutes = (int) (metar.Station.TimeDifferenceInHours * 60);
        int adjustSummerTime = metar.Station.SummerTimeType;
        Calendar current = Calendar.getInstance();
        // Instantiate a Date object
        current.setTime(new Date());
        long before = current.getTimeInMillis();
        adjustSummertime(current, false, adjustSummerTime);
        boolean isObserved = current.getTimeInMillis() != before;
        int double_sum = 0;
        if (isObserved) {
            double_sum += 1;
        }

        // Only the sign of the overflow matters. Hour 22 with offset 3.0 gives 25, moving to the
        // next day. Hour 2 with offset -5.0 gives -3, moving to the previous day. At most one day
        // is shifted.
        double resultingHour = hour + double_sum + ((double) timeDifferenceInMinutes / 60);
        if (resultingHour >= 24) {
            day++;
        } else if (resultingHour < 0) {
            day--;
        }
        // Wraps by the length of the month nearest to the current date that holds the given day,
        // so 0 becomes the last day of the previous month and a day past the month's end becomes 1.
        Calendar dayCal = (Calendar) current.clone();
        int today = dayCal.get(Calendar.DAY_OF_MONTH);
        if (day - today > 15) {
            dayCal.add(Calendar.MONTH, -1);
        } else if (today - day > 15) {
            dayCal.add(Calendar.MONTH, 1);
        }
        dayCal.set(Calendar.DAY_OF_MONTH, day);
        day = dayCal.get(Calendar.DAY_OF_MONTH);
        return day;
    }

    /**
     * Converts the UTC token to local time.
     *
     * @param datumUTC string token to be parsed
     * @param metar    Metar object for parsing
     * @return string containing parsed token in local time.
     */
    public static String convertUTCtoLocalTime(String datumUTC, Metar metar)
            throws ParseException {
        // Only the metar's station is used, so metar.Station must be non-null.
        return convertUTCtoLocalTime(datumUTC, metar.Station);
    }

    /**
     * Converts the UTC token to local time.
     *
     * @param datumUTC string token to be parsed
     * @param station  Station object for parsing
     * @return string containing parsed token in local time.
     */
    public static String convertUTCtoLocalTime(String datumUTC, Station station)
            throws ParseException {

        // The offset is kept in whole minutes, truncated toward zero as in adjustLocalTimeDay.
        int timeDifferenceInMinutes = (int) (station.TimeDifferenceInHours * 60);
        // Starts from the current date and time. Only hour and minute are replaced, so the date
        // stays today's and decides y1 and y2 in adjustSummertime.
        Calendar cYear = new GregorianCalendar();
        Calendar cFraktY;

        // Expects "HH:mm": hour at 0-1, minute at 3-4, character 2 skipped. Shorter input throws
        // StringIndexOutOfBoundsException, and non-digits throw NumberFormatException.
        int hour = Integer.parseInt(datumUTC.substring(0, 2));
        int minute = Integer.parseInt(datumUTC.substring(3, 5));
        cYear.set(Calendar.HOUR_OF_DAY, hour);
        cYear.set(Calendar.MINUTE, minute);
        // Adding minutes rolls hours and days over. Only hour and minute are read back, so "22:00"
        // with offset 5.5 becomes "03:30" and the day change is dropped.
        cYear.add(Calendar.MINUTE, timeDifferenceInMinutes);
        int adjustSummerTime = station.SummerTimeType;
        Log.v(LOG_TAG, "timedst  before dst" + cYear.getTime());
        // With isRet false the same calendar comes back, one hour later if summer time applies.
        cFraktY = (Calendar) adjustSummertime(cYear, false, adjustSummerTime);
        Log.v(LOG_TAG, "timedst after dst" + cFraktY.getTime());

        int hr = cFraktY.get(Calendar.HOUR_OF_DAY);
        int min = cFraktY.get(Calendar.MINUTE);
        // Pads both fields to two digits; 3 and 5 give "03:05".
        return (hr < 10 ? "0" + hr : hr) + ":"
                + (min < 10 ? "0" + min : min);
    }

    /**
     * Determines the daylight saving period for the given adjust type and, if the current date lies
     * within it, moves the given calendar one hour forward.
     *
     * @param day        calendar to adjust
     * @param isRet      Returns as String
     * @param adjustType summer time rule to apply
     * @return Calendar or String according to parameter isRet
     */
    public static Object adjustSummertime(Calendar day, boolean isRet, int adjustType) {
        // start stays null only for type 0 and unlisted types. Every listed case sets start and
        // end together, which the isRet branch relies on.
        Calendar start = null;
        Calendar end = null;
        String summertimeString = "";
        boolean isOK = false;
        int y1 = day.get(Calendar.YEAR); // actual year
        int y2 = day.get(Calendar.YEAR); // actual year
        int dayOfMonth;

        // Calendar.MONTH is zero-based, so this tests January to May. For ranges crossing the year
        // end, a date in those months belongs to the period that began the year before (y1 = year
        // - 1, y2 = year). Later dates belong to the period starting this year (y1 = year, y2 =
        // year + 1).
        if (day.get(Calendar.MONTH) < 5)
            y1--;
        else
            y2++;
        // The range is tested against the current moment, not against the given calendar. The
        // given calendar only supplies y1 and y2 and receives the extra hour.
        Calendar current = Calendar.getInstance();
        // Instantiate a Date object
        current.setTime(new Date());

        // Bounds are midnights in the default time zone, and both comparisons are strict. So the
        // start day counts only after 00:00, and the whole end day already counts as outside.
        // Unlisted types, such as 2, 5 and 14, fall to default and leave the calendar unchanged.
        switch (adjustType) {
            // **************************************************************************************************************
            case 22: // third Sunday of October y1 until third Sunday of March y2
                // This range crosses the year end, so the start uses y1 and the end uses y2.
                dayOfMonth = getNWeekDay(y1, Calendar.OCTOBER, Calendar.SUNDAY, 3);
                start = new GregorianCalendar(y1, Calendar.OCTOBER, dayOfMonth);
                dayOfMonth = getNWeekDay(y2, Calendar.MARCH, Calendar.SUNDAY, 3);
                end = new GregorianCalendar(y2, Calendar.MARCH, dayOfMonth);
                if (current.compareTo(start) > 0 && current.compareTo(end) < 0) {
                    day.add(Calendar.HOUR_OF_DAY, 1);
                    isOK = true;
                }
                break;
            // **************************************************************************************************************
            case 21: // first Sunday of April until last Sunday of October of the current year
                // Ranges within one year take the year from the current date, not from the given
                // calendar.
                dayOfMonth = getNWeekDay(current.get(Calendar.YEAR), Calendar.APRIL, Calendar.SUNDAY, 1);
                start = new GregorianCalendar(current.get(Calendar.YEAR), Calendar.APRIL, dayOfMonth);
                dayOfMonth = getLastWeekDay(current.get(Calendar.YEAR), Calendar.OCTOBER, Calendar.SUNDAY);
                end = new GregorianCalendar(current.get(Calendar.YEAR), Calendar.OCTOBER, dayOfMonth);
                if (current.compareTo(start) > 0 && current.compareTo(end) < 0) {
                    day.add(Calendar.HOUR_OF_DAY, 1);
                    isOK = true;
                }
                break;
            // **************************************************************************************************************
            case 20: // third Sunday of October y1 until second Sunday of March y2
                dayOfMonth = getNWeekDay(y1, Calendar.OCTOBER, Calendar.SUNDAY, 3);
                start = new GregorianCalendar(y1, Calendar.OCTOBER, dayOfMonth);
                dayOfMonth = getNWeekDay(y2, Calendar.MARCH, Calendar.SUNDAY, 2);
                end = new GregorianCalendar(y2, Calendar.MARCH, dayOfMonth);

                if (current.compareTo(start) > 0 && current.compareTo(end) < 0) {
                    day.add(Calendar.HOUR_OF_DAY, 1);
                    isOK = true;
                }
                break;
            // **************************************************************************************************************
            case 19: // first Sunday of September y1 until third Sunday of April y2
                dayOfMonth = getNWeekDay(y1, Calendar.SEPTEMBER, Calendar.SUNDAY, 1);
                start = new GregorianCalendar(y1, Calendar.SEPTEMBER, dayOfMonth);
                dayOfMonth = getNWeekDay(y2, Calendar.APRIL, Calendar.SUNDAY, 3);
                end = new GregorianCalendar(y2, Calendar.APRIL, dayOfMonth);

                if (current.compareTo(start) > 0 && current.compareTo(end) < 0) {
                    day.add(Calendar.HOUR_OF_DAY, 1);
                    isOK = true;
                }
                break;
            // **************************************************************************************************************
            case 18: // last Thursday of March until last Friday of September of the current year
                dayOfMonth = getLastWeekDay(current.get(Calendar.YEAR), Calendar.MARCH, Calendar.THURSDAY);
                start = new GregorianCalendar(current.get(Calendar.YEAR), Calendar.MARCH, dayOfMonth);
                dayOfMonth = getLastWeekDay(current.get(Calendar.YEAR), Calendar.SEPTEMBER, Calendar.FRIDAY);
                end = new GregorianCalendar(current.get(Calendar.YEAR), Calendar.SEPTEMBER, dayOfMonth);

                if (current.compareTo(start) > 0 && current.compareTo(end) < 0) {
                    day.add(Calendar.HOUR_OF_DAY, 1);
                    isOK = true;
                }
                break;
            // **************************************************************************************************************
            case 17: // first Sunday of September y1 until first Sunday of April y2
                dayOfMonth = getNWeekDay(y1, Calendar.SEPTEMBER, Calendar.SUNDAY, 1);
                start = new GregorianCalendar(y1, Calendar.SEPTEMBER, dayOfMonth);
                dayOfMonth = getNWeekDay(y2, Calendar.APRIL, Calendar.SUNDAY, 1);
                end = new GregorianCalendar(y2, Calendar.APRIL, dayOfMonth);

                if (current.compareTo(start) > 0 && current.compareTo(end) < 0) {
                    day.add(Calendar.HOUR_OF_DAY, 1);
                    isOK = true;
                }
                break;
            // **************************************************************************************************************
            case 16: // 1st April until 30th September of the current year
                start = new GregorianCalendar(current.get(Calendar.YEAR), Calendar.APRIL, 1);
                end = new GregorianCalendar(current.get(Calendar.YEAR), Calendar.SEPTEMBER, 30);

                if (current.compareTo(start) > 0 && current.compareTo(end) < 0) {
                    day.add(Calendar.HOUR_OF_DAY, 1);
                    isOK = true;
                }
                break;
            // **************************************************************************************************************
            case 15: // second Sunday of March until second Sunday of October of the current year
                dayOfMonth = getNWeekDay(current.get(Calendar.YEAR), Calendar.MARCH, Calendar.SUNDAY, 2);
                start = new GregorianCalendar(current.get(Calendar.YEAR), Calendar.MARCH, dayOfMonth);
                dayOfMonth = getNWeekDay(current.get(Calendar.YEAR), Calendar.OCTOBER, Calendar.SUNDAY, 2);
                end = new GregorianCalendar(current.get(Calendar.YEAR), Calendar.OCTOBER, dayOfMonth);

                if (current.compareTo(start) > 0 && current.compareTo(end) < 0) {
                    day.add(Calendar.HOUR_OF_DAY, 1);
                    isOK = true;
                }
                break;
            // **************************************************************************************************************
            case 13: // last Friday of April until last Thursday of September of the current year
                dayOfMonth = getLastWeekDay(current.get(Calendar.YEAR), Calendar.APRIL, Calendar.FRIDAY);
                start = new GregorianCalendar(current.get(Calendar.YEAR), Calendar.APRIL, dayOfMonth);
                dayOfMonth = getLastWeekDay(current.get(Calendar.YEAR), Calendar.SEPTEMBER, Calendar.THURSDAY);
                end = new GregorianCalendar(current.get(Calendar.YEAR), Calendar.SEPTEMBER, dayOfMonth);

                if (current.compareTo(start) > 0 && current.compareTo(end) < 0) {
                    day.add(Calendar.HOUR_OF_DAY, 1);
                    isOK = true;
                }
                break;
            // **************************************************************************************************************
            case 12: // fixed dates per year
                if (current.get(Calendar.YEAR) == 2008) {
                    start = new GregorianCalendar(current.get(Calendar.YEAR), Calendar.MARCH, 28);
                    end = new GregorianCalendar(current.get(Calendar.YEAR), Calendar.OCTOBER, 5);
                } else if (current.get(Calendar.YEAR) == 2009) {
                    start = new GregorianCalendar(current.get(Calendar.YEAR), Calendar.MARCH, 27);
                    end = new GregorianCalendar(current.get(Calendar.YEAR), Calendar.OCTOBER, 27);
                } else {
                    start = new GregorianCalendar(current.get(Calendar.YEAR), Calendar.MARCH, 31);
                    end = new GregorianCalendar(current.get(Calendar.YEAR), Calendar.OCTOBER, 1);
                }
                if (current.compareTo(start) > 0 && current.compareTo(end) < 0) {
                    day.add(Calendar.HOUR_OF_DAY, 1);
                    isOK = true;
                }
                break;
            // **************************************************************************************************************
            case 11: // 22nd March until 22nd September of the current year
                start = new GregorianCalendar(current.get(Calendar.YEAR), Calendar.MARCH, 22);
                end = new GregorianCalendar(current.get(Calendar.YEAR), Calendar.SEPTEMBER, 22);

                if (current.compareTo(start) > 0 && current.compareTo(end) < 0) {
                    day.add(Calendar.HOUR_OF_DAY, 1);
                    isOK = true;
                }
                break;
            // **************************************************************************************************************
            case 10: // last Sunday of September y1 until first Sunday of April y2
                dayOfMonth = getLastWeekDay(y1, Calendar.SEPTEMBER, Calendar.SUNDAY);
                start = new GregorianCalendar(y1, Calendar.SEPTEMBER, dayOfMonth);
                dayOfMonth = getNWeekDay(y2, Calendar.APRIL, Calendar.SUNDAY, 1);
                end = new GregorianCalendar(y2, Calendar.APRIL, dayOfMonth);

                if (current.compareTo(start) > 0 && current.compareTo(end) < 0) {
                    day.add(Calendar.HOUR_OF_DAY, 1);
                    isOK = true;
                }
                break;
            // **************************************************************************************************************
            case 9: // last Sunday of October y1 until last Sunday of March y2
                dayOfMonth = getLastWeekDay(y1, Calendar.OCTOBER, Calendar.SUNDAY);
                start = new GregorianCalendar(y1, Calendar.OCTOBER, dayOfMonth);
                dayOfMonth = getLastWeekDay(y2, Calendar.MARCH, Calendar.SUNDAY);
                end = new GregorianCalendar(y2, Calendar.MARCH, dayOfMonth);

                if (current.compareTo(start) > 0 && current.compareTo(end) < 0) {
                    day.add(Calendar.HOUR_OF_DAY, 1);
                    isOK = true;
                }
                break;
            // **************************************************************************************************************
            case 8: // first Sunday of October y1 until first Sunday of April y2
                dayOfMonth = getNWeekDay(y1, Calendar.OCTOBER, Calendar.SUNDAY, 1);
                start = new GregorianCalendar(y1, Calendar.OCTOBER, dayOfMonth);
                dayOfMonth = getNWeekDay(y2, Calendar.APRIL, Calendar.SUNDAY, 1);
                end = new GregorianCalendar(y2, Calendar.APRIL, dayOfMonth);

                if (current.compareTo(start) > 0 && current.compareTo(end) < 0) {
                    day.add(Calendar.HOUR_OF_DAY, 1);
                    isOK = true;
                }
                break;
            // **************************************************************************************************************
            case 7: // fixed dates in October y1 and February y2
                if (y1 == 2008) {
                    start = new GregorianCalendar(y1, Calendar.OCTOBER, 21);
                    end = new GregorianCalendar(y2, Calendar.FEBRUARY, 16);
                } else if (y1 == 2009) {
                    start = new GregorianCalendar(y1, Calendar.OCTOBER, 19);
                    end = new GregorianCalendar(y2, Calendar.FEBRUARY, 14);
                } else {
                    start = new GregorianCalendar(y1, Calendar.OCTOBER, 21);
                    end = new GregorianCalendar(y2, Calendar.FEBRUARY, 16);
                }

                if (current.compareTo(start) > 0 && current.compareTo(end) < 0) {
                    day.add(Calendar.HOUR_OF_DAY, 1);
                    isOK = true;
                }
                break;
            // **************************************************************************************************************
            case 6: // second Sunday of October y1 until second Sunday of March y2
                // End is built before start here, which has no effect because each bound is
                // computed independently.
                dayOfMonth = getNWeekDay(y2, Calendar.MARCH, Calendar.SUNDAY, 2); // second Sunday of March y2
                end = new GregorianCalendar(y2, Calendar.MARCH, dayOfMonth);
                dayOfMonth = getNWeekDay(y1, Calendar.OCTOBER, Calendar.SUNDAY, 2); // second Sunday of October y1
                start = new GregorianCalendar(y1, Calendar.OCTOBER, dayOfMonth);

                if (current.compareTo(start) > 0 && current.compareTo(end) < 0) {
                    day.add(Calendar.HOUR_OF_DAY, 1);
                    isOK = true;
                }
                break;
            // **************************************************************************************************************
            case 4: // second Sunday of March until first Sunday of November of the current year
                dayOfMonth = getNWeekDay(current.get(Calendar.YEAR), Calendar.MARCH, Calendar.SUNDAY, 2);
                start = new GregorianCalendar(current.get(Calendar.YEAR), Calendar.MARCH, dayOfMonth);
                dayOfMonth = getNWeekDay(current.get(Calendar.YEAR), Calendar.NOVEMBER, Calendar.SUNDAY, 1);
                end = new GregorianCalendar(current.get(Calendar.YEAR), Calendar.NOVEMBER, dayOfMonth);

                if (current.compareTo(start) > 0 && current.compareTo(end) < 0) {
                    day.add(Calendar.HOUR_OF_DAY, 1);
                    isOK = true;
                }
                break;
            // **************************************************************************************************************
            case 3: // second Sunday of March until first Sunday of November of the current year
                // Same range as type 4.
                dayOfMonth = getNWeekDay(current.get(Calendar.YEAR), Calendar.MARCH, Calendar.SUNDAY, 2);
                start = new GregorianCalendar(current.get(Calendar.YEAR), Calendar.MARCH, dayOfMonth);
                dayOfMonth = getNWeekDay(current.get(Calendar.YEAR), Calendar.NOVEMBER, Calendar.SUNDAY, 1);
                end = new GregorianCalendar(current.get(Calendar.YEAR), Calendar.NOVEMBER, dayOfMonth);

                if (current.compareTo(start) > 0 && current.compareTo(end) < 0) {
                    day.add(Calendar.HOUR_OF_DAY, 1);
                    isOK = true;
                }
                break;
            // **************************************************************************************************************
            case 1: // last Sunday of March until last Sunday of October of the current year
                dayOfMonth = getLastWeekDay(current.get(Calendar.YEAR), Calendar.MARCH, Calendar.SUNDAY);
                start = new GregorianCalendar(current.get(Calendar.YEAR), Calendar.MARCH, dayOfMonth);
                dayOfMonth = getLastWeekDay(current.get(Calendar.YEAR), Calendar.OCTOBER, Calendar.SUNDAY);
                end = new GregorianCalendar(current.get(Calendar.YEAR), Calendar.OCTOBER, dayOfMonth);

                if (current.compareTo(start) > 0 && current.compareTo(end) < 0) {
                    day.add(Calendar.HOUR_OF_DAY, 1);
                    isOK = true;
                }
                break;
            // **************************************************************************************************************
            case 0: // unchanged
            default:
                isOK = false;
                break;
            // **************************************************************************************************************
        }
        // With isRet true a String is returned instead of the calendar: "d.M.yyyy - d.M.yyyy",
        // then ",<br>" and the localized observed text. MONTH gets +1 because it is zero-based.
        // The calendar has still been moved an hour if the range applied.
        if (isRet) {
            summertimeString = isOK ? "," + "<br>" + CommonFunctions.getLocalizedString("currently observed") : "," + "<br>" + CommonFunctions.getLocalizedString("currently not observed");
            if (start != null) {
                summertimeString = start.get(Calendar.DATE) + "." + (start.get(Calendar.MONTH) + 1) + "." + start.get(Calendar.YEAR)
                        + " - " + end.get(Calendar.DATE) + "." + (end.get(Calendar.MONTH) + 1) + "." + end.get(Calendar.YEAR)
                        + summertimeString;
            } else {
                // Type 0 and unlisted types report only that there is no summer time, without the
                // observed text.
                summertimeString = CommonFunctions.getLocalizedString("no Summertime");
            }
            return summertimeString;
        } else {
            // Returns the same instance that was passed in, adjusted in place.
            return day;
        }
    }

    /**
     * Get the day of month of the last given weekday in a month.
     *
     * @param year        year
     * @param month       month (Calendar constant)
     * @param day_of_week weekday (Calendar constant)
     * @return day of month
     */
    public static int getLastWeekDay(int year, int month, int day_of_week) {
        Calendar cal = Calendar.getInstance();
        cal.set(year, month, 1, 0, 0, 0); // get first day of month
        cal.set(Calendar.DAY_OF_WEEK, day_of_week);
        // DAY_OF_WEEK together with DAY_OF_WEEK_IN_MONTH -1 selects the last such weekday, and the
        // fields resolve on the get below. For example, a 31-day month starting on a Tuesday has
        // its last Sunday on the 27th.
        cal.set(Calendar.DAY_OF_WEEK_IN_MONTH, -1);
        return cal.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Get the day of month of the nth given weekday in a month.
     *
     * @param year        year
     * @param month       month (Calendar constant)
     * @param day_of_week weekday (Calendar constant)
     * @param nWeek       occurrence of the weekday within the month
     * @return day of month
     */
    public static int getNWeekDay(int year, int month, int day_of_week, int nWeek) {
        Calendar cal = Calendar.getInstance();
        cal.set(year, month, 1, 0, 0, 0); // get first day of month

        cal.set(Calendar.DAY_OF_WEEK, day_of_week);

        // nWeek counts from 1; in a month starting on a Friday, the second Sunday is the 10th. An
        // occurrence the month lacks, such as a fifth, rolls into the next month under the lenient
        // default calendar and returns that month's day.
        cal.set(Calendar.DAY_OF_WEEK_IN_MONTH, nWeek);
        return cal.get(Calendar.DAY_OF_MONTH);
    }
}
