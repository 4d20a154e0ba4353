package nl.belnotro.aeroweather.backup;

import android.database.Cursor;

import java.io.Serializable;

public class WeatherBackup implements Serializable {

    public int id, stationId;
    public String code, name;
    public String metarRawString, tafRawString;
    public int timeDiff;
    public String prevMetarRawString;

    public WeatherBackup() {
    }

    /**
     * Reads columns 0 to 3 and 6 by position, matching the stationweather layout. The raw report
     * columns 4, 5 and 7 are never read.
     */
    public WeatherBackup(Cursor cursor) {

        if (cursor != null) {
            // 0th column = _id
            this.id = cursor.getInt(0);
            // 1st column = s_id
            this.stationId = cursor.getInt(1);
            // 2nd column = code
            this.code = cursor.getString(2);
            // 3rd column = name
            this.name = cursor.getString(3);
            // raw weather reports are not kept in the backup
            this.metarRawString = "";
            this.tafRawString = "";
            // 6th column = t_diff_hour
            this.timeDiff = cursor.getInt(6);
            // The previous report is blanked as well.
            this.prevMetarRawString = "";
        }
    }
}
