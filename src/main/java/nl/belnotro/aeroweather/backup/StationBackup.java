package nl.belnotro.aeroweather.backup;

import android.database.Cursor;

import java.io.Serializable;

public class StationBackup implements Serializable{

    public int id, gid, sequence = 0;
    public String code;

    public StationBackup() {}

    /**
     * Columns are read by position: _id, code, gid, then sequence. A null cursor leaves the ints
     * at 0 and code null.
     */
    public StationBackup(Cursor cursor) {

        if (cursor != null) {
            // 0th column = _id
            this.id = cursor.getInt(0);
            // 1st column = code
            this.code = cursor.getString(1);
            // 2nd column = gid
            this.gid = cursor.getInt(2);
            // 3rd column = user sequence
            this.sequence = cursor.getInt(3);
        }
    }
}
