/*
 * Holds the fields of one decoded METAR or SPECI report, which MetarParser fills in place and then
 * finishes with parseData. Cloud layers go through addClouds into two parallel ten-slot arrays
 * counted by sky_clouds_cnt, and the getters return -1 outside that count. parseData derives the
 * packed time and the heaviest cloud cover, and toString renders all fields as text lines for
 * logging.
 */
package nl.belnotro.aeroweather.parsing;

import java.util.Calendar;

class MetarData


{

    final int METAR = 0;
    final int SPECI = 1;

    /**
     * Each flag is a distinct single bit, so several kinds of precipitation can be OR-ed together;
     * RA and SN give 0x0006.
     */
    static final int DZ = 0x0001;
    static final int RA = 0x0002;
    static final int SN = 0x0004;
    static final int SG = 0x0008;
    static final int IC = 0x0010;
    static final int PE = 0x0020;
    static final int GR = 0x0040;
    static final int GS = 0x0080;
    static final int UP = 0x0100;

    /**
     * Ordered from least to most cover, which parseData relies on when it keeps the largest code.
     */
    final int FEW = 0;
    final int SCT = 1;
    final int BKN = 2;
    final int OVC = 3;
    String metar_line;  /* the whole metar line from which this data is taken */

    int type;  	    /* type of report, METAR or SPECI */
    String ICAO;
    int day, hours, minutes;
    boolean zulu;
    String modifier;
    int wind_direction;     /* in degree */
    String wind_speed_unit; /* unit used for wind speed */
    int wind_speed;         /* wind speed (in unit used) */

    int visibility;         /* visibility in meter */

    boolean sky_clear;      /* CAVOK or clear sky */

    /**
     * Parallel arrays: slot i of each describes the same layer.
     */
    int[] sky_clouds_type = new int[10];
    int[] sky_clouds_height = new int[10];
    int sky_clouds_cnt;
    int sky_clouds;
    int sky_vertical_visibility; /* value of the VV group */
    int precipitation; 		/* bitmask of the DZ ... UP flags */

    int temperature;
    int dew_point;


    int year, month;
    long coded_time; /* month, day, hours and minutes packed as MMDDhhmm */

    public MetarData(String line)

    {
        metar_line = line;
        sky_clouds_cnt = 0;
    }

    @Override
    public String toString()

    {
        int ct;
        String rv = "Metar Data: ";

        rv += "\n METAR=" + metar_line;
        rv += "\n type = " + type;
        rv += "\n ICAO = " + ICAO;
        rv += "\n day = " + day;
        rv += "\n hours = " + hours;
        rv += "\n minutes = " + minutes;
        rv += "\n zulu = " + zulu;
        rv += "\n modifier = " + modifier;
        rv += "\n wind_direction = " + wind_direction;
        rv += "\n wind_speed = " + wind_speed;
        rv += "\n visibility = " + visibility;
        rv += "\n sky_clear = " + sky_clear;
        rv += "\n vertical visibility = " + sky_vertical_visibility;
        rv += "\n number of cloud layers = " + sky_clouds_cnt;
        for (int i = 0; i < sky_clouds_cnt; i++)
        {
            ct = sky_clouds_type[i];
            // Codes outside FEW to OVC add no label but still get the height text.
            switch(ct)

            {
                case FEW:
                    rv += "\n A few clouds ";
                    break;
                case SCT:
                    rv += "\n Scattered clouds ";
                    break;
                case BKN:
                    rv += "\n Broken clouds  ";
                    break;
                case OVC:
                    rv += "\n An overcast cloudlayer ";
                    break;

            }
            rv += "at " + sky_clouds_height[i] + " feet";
        }
        rv += "\n precipitation = " + precipitation;
        rv += "\n temperature = " + temperature;
        rv += "\n dew point = " + dew_point;
        return rv;
    }

    public void addClouds(int c_type, int c_height)

    {
        sky_clouds_type[sky_clouds_cnt] = c_type;
        // Heights arrive in hundreds of feet, so 025 is stored as 2500.
        sky_clouds_height[sky_clouds_cnt] = c_height * 100;
        sky_clouds_cnt++;
        // When the tenth layer fills the arrays the count wraps to 0, so the getters then report
        // no layers and the next layer overwrites slot 0.
        if (sky_clouds_cnt >= sky_clouds_type.length)
            sky_clouds_cnt = 0;
    }

    public int getCloudsType(int i)

    {
        if (i < sky_clouds_cnt && i >= 0)
            return sky_clouds_type[i];
        return -1;
    }

    public int getCloudsHeight(int i)

    {
        if (i < sky_clouds_cnt && i >= 0)
            return sky_clouds_height[i];
        return -1;
    }

    public void parseData()

    {
        int i, type;

        // Year and month come from the system clock, not from the report, which carries only day
        // and time; Calendar.MONTH counts from 0, hence the + 1.
        year = Calendar.getInstance().get(Calendar.YEAR);
        month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        // For example, month 3, day 14 and 12:30 give 3141230.
        coded_time = minutes + hours * 100 + day * 10000 + month * 1000000;

        i = 0;
        sky_clouds = 0;
        // Walks the layers until getCloudsType returns -1 and keeps the highest code, so FEW plus
        // BKN gives 2. With no layers sky_clouds stays 0, the same value as FEW.
        while ((type = getCloudsType(i)) != -1)

        {
            i++;
            if (type > sky_clouds)
                sky_clouds = type;

        }

    }

}
