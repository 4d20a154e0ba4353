/*
 * Holds an icao value and its notes text, read from columns 0 and 1 of the cursor's current row.
 */
package nl.belnotro.aeroweather.backup;

import android.database.Cursor;

import java.io.Serializable;

public class NotesBackup implements Serializable {

    public String icao;
    public String notes;

    public NotesBackup() {
    }

    public NotesBackup(Cursor cursor) {

        if (cursor != null) {
            icao = cursor.getString(0);
            notes = cursor.getString(1);
        }
    }
}
