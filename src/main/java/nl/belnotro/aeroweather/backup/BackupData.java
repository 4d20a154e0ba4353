/*
 * Collects groups, their stations, weather entries and notes from the database into four lists,
 * then writes the whole object to one Java-serialized file. generateFileFromUserData drives the
 * process. Each query's cursor is drained into the matching list by one of the add methods and
 * then closed. The object then serializes itself into a timestamped file in the application
 * directory. The getters and setters hand out and replace the list fields themselves, not copies.
 */
package nl.belnotro.aeroweather.backup;

import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import nl.belnotro.aeroweather.AeroweatherApplication;
import nl.belnotro.aeroweather.entity.Group;
import nl.belnotro.aeroweather.entity.Station;
import nl.belnotro.aeroweather.entity.StationWeather;
import nl.belnotro.aeroweather.utils.CommonFunctions;

public class BackupData implements Serializable {

    private static String LOG_TAG = BackupData.class.getSimpleName();
    
    /**
     * These four lists are the serialized content of the backup file. LOG_TAG is static, so it is
     * not written.
     */
    ArrayList<GroupBackup> groupList = new ArrayList<>();
    ArrayList<StationBackup> stationList = new ArrayList<>();
    ArrayList<WeatherBackup> weatherList = new ArrayList<>();
    ArrayList<NotesBackup> notesList = new ArrayList<>();


    public BackupData() {}
    
    /**
     * isGroup picks the row type: true builds GroupBackup entries, false builds StationBackup
     * entries. Reading starts from the cursor's current position, so a fresh cursor yields every
     * row. A null cursor adds nothing.
     */
    public void addData(Cursor cursor, boolean isGroup) {
        
        if (isGroup) {
            if (cursor != null) {
                while(cursor.moveToNext()) {
                    GroupBackup groupBackup = new GroupBackup(cursor);
                    groupList.add(groupBackup);
                }
            }
        }
        else {
            if(cursor != null) {
                while (cursor.moveToNext()) {
                    StationBackup stationBackup = new StationBackup(cursor);
                    stationList.add(stationBackup);
                }
            }
        }
    }


    public void addWeatherData(Cursor cursor) {
        
        if(cursor != null) {
            while (cursor.moveToNext()) {
                WeatherBackup weatherBackup = new WeatherBackup(cursor);
                weatherList.add(weatherBackup);
            }
        }
    }


    public void addNotesData(Cursor cursor) {

        if (cursor != null) {
            while (cursor.moveToNext()) {
                NotesBackup notesBackup = new NotesBackup(cursor);
                notesList.add(notesBackup);
            }
        }
    }


    /**
     * Lists are never cleared, so a second call on the same object appends every row again. On any
     * exception this returns null.
     */
    public Uri generateFileFromUserData() {

        try {

            // The four sources are read in a fixed order: groups, stations in groups, weather for
            // grouped stations, then notes. Each cursor is closed before the next query is opened.
            Cursor cursor = new Group().retrieveAll();
            addData(cursor, true);
            closeCursor(cursor);
            Log.v(LOG_TAG, "Backup Group Count : " + getGroupList().size());
            cursor = new StationWeather().retrieveAllStationsFromGroups();
            addData(cursor, false);
            closeCursor(cursor);
            Log.v(LOG_TAG, "Backup Station Count : " + getStationList().size());
            cursor = new StationWeather().retrieveAllWeatherFromGroups();
            addWeatherData(cursor);
            closeCursor(cursor);
            Log.v(LOG_TAG, "Backup Weather Count : " + getWeatherList().size());
            cursor = new Station().retrieveAllNotes();
            addNotesData(cursor);
            closeCursor(cursor);
            Log.v(LOG_TAG, "Backup Notes Count : " + getNotesList().size());

            // The name has minute precision, so a second backup in the same minute reuses the name
            // and overwrites the earlier file. The month abbreviation follows the device's default
            // locale.
            String filename = "Backup_" +
                    new SimpleDateFormat("dd-MMM-yyyy_HHmm").format(new Date()) +
                    "_Android.aaw";
            File fileObj = new File(AeroweatherApplication.getDirectory(), filename);

            Uri filePath = Uri.fromFile(fileObj);
            Log.v(LOG_TAG, "Uri : " + filePath);

            // If creating the stream fails, the outer catch returns null. If the write fails, the
            // stream is closed and the partial file is deleted before the error is rethrown to
            // that same catch.
            FileOutputStream fos = new FileOutputStream(fileObj);
            try {
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.writeObject(this);
                oos.close();
            } catch (Exception writeError) {
                fos.close();
                fileObj.delete();
                throw writeError;
            }

            // The shared static path is set only after a successful write. The method returns that
            // static value rather than the local one.
            CommonFunctions.createdBackupFilePath = filePath;

        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return CommonFunctions.createdBackupFilePath;

    }


    /**
     * Guards against the null cursors that the add methods also tolerate.
     */
    private static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    public ArrayList<GroupBackup> getGroupList() {
        return groupList;
    }

    public void setGroupList(ArrayList<GroupBackup> groupList) {
        this.groupList = groupList;
    }

    public ArrayList<StationBackup> getStationList() {
        return stationList;
    }

    public void setStationList(ArrayList<StationBackup> stationList) {
        this.stationList = stationList;
    }

    public ArrayList<WeatherBackup> getWeatherList() {
        return weatherList;
    }

    public void setWeatherList(ArrayList<WeatherBackup> weatherList) {
        this.weatherList = weatherList;
    }

    public ArrayList<NotesBackup> getNotesList() {
        return notesList;
    }

    public void setNotesList(ArrayList<NotesBackup> notesList) {
        this.notesList = notesList;
    }
}
