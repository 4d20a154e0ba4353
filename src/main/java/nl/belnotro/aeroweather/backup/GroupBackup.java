/*
 * Captures one group row for a serialized backup. The first four columns are read by position and
 * an optional sequence column by name.
 */
package nl.belnotro.aeroweather.backup;

import android.database.Cursor;

import java.io.Serializable;

public class GroupBackup implements Serializable {

    public int id;
    public String name;
    public String last_update = "";
    public int stationCount = 0;
    public int orderBy;
    public int sequenceOrder = 0;

    public GroupBackup() {}


    public GroupBackup(Cursor cursor) {

        if (cursor != null) {
            // 0th column = _id
            this.id = cursor.getInt(0);
            // 1st column = name
            this.name = cursor.getString(1);
            // 2nd column = last_update
            this.last_update = cursor.getString(2);
            // 3rd column = orderby
            this.orderBy = cursor.getInt(3);
            
            // getColumnIndex returns -1 when the query has no sequence column, so sequenceOrder
            // keeps its default of 0.
            int sequenceIndex = cursor.getColumnIndex("sequence");
            if(sequenceIndex >= 0) {
                this.sequenceOrder = cursor.getInt(sequenceIndex);
            }
                
        }
    }
}
