package nl.belnotro.aeroweather.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.belnotro.aeroweather.AeroweatherApplication;
import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.backup.BackupData;
import nl.belnotro.aeroweather.backup.GroupBackup;
import nl.belnotro.aeroweather.backup.NotesBackup;
import nl.belnotro.aeroweather.backup.StationBackup;
import nl.belnotro.aeroweather.backup.WeatherBackup;
import nl.belnotro.aeroweather.db.AeroweatherDatabaseAdapter;
import nl.belnotro.aeroweather.db.StationDatabaseAdapter;
import nl.belnotro.aeroweather.entity.Group;
import nl.belnotro.aeroweather.entity.Station;
import nl.belnotro.aeroweather.entity.StationWeather;
import nl.belnotro.aeroweather.utils.CommonFunctions;

/**
 * Backs the user's groups, stations, weather and notes up to a .aaw file and hands it to a mail
 * app (extra "isBackup"), or restores them from the .aaw file given as the intent's data
 * ("isFromApp" when the app itself opened it, e.g. after a Dropbox download). A restore returns
 * RESULT_OK, RESULT_CANCELED when the user declines, or RESULT_FIRST_USER when it failed.
 *
 * The database context is set by AeroweatherApplication.onCreate, which runs before this screen
 * even when another app opens a mailed file in a new process.
 */
public class BackupRestore extends Activity {

    private static final String LOG_TAG = BackupRestore.class.getSimpleName();

    private static final List<String> BACKUP_CLASSES = Arrays.asList(BackupData.class.getName(),
            ArrayList.class.getName(), GroupBackup.class.getName(), StationBackup.class.getName(),
            WeatherBackup.class.getName(), NotesBackup.class.getName());

    private boolean isFromApp = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        isFromApp = intent.getBooleanExtra("isFromApp", false);

        if (intent.getBooleanExtra("isBackup", false)) {
            sendBackup();
        } else if (intent.getData() != null) {
            BackupData backupData = readBackup(intent.getData());
            if (backupData == null) {
                Toast.makeText(this, "The backup file could not be read", Toast.LENGTH_SHORT).show();
                setResult(RESULT_FIRST_USER);
                finish();
            } else {
                confirmRestore(backupData);
            }
        } else {
            finish();
        }
    }

    /**
     * Writes the backup file and offers it to a mail app as an attachment.
     */
    private void sendBackup() {
        Uri fileUri = new BackupData().generateFileFromUserData();
        if (fileUri == null) {
            Toast.makeText(this, "Something failed while creating the backup", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        Intent mailIntent = new Intent(Intent.ACTION_SEND);
        mailIntent.setType("application/octet-stream");
        mailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " backup");
        mailIntent.putExtra(Intent.EXTRA_TEXT, "Attached is a backup of your groups, stations and notes. "
                + "To restore it, open the attachment on your device with " + getString(R.string.app_name) + ".");
        mailIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        try {
            startActivity(Intent.createChooser(mailIntent, "Send backup"));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "No application found to send the backup", Toast.LENGTH_SHORT).show();
        }
        finish();
    }

    /**
     * Reads the whole backup from a file or content Uri; null when it cannot be read.
     */
    private BackupData readBackup(Uri uri) {
        InputStream inputStream = null;
        try {
            inputStream = getContentResolver().openInputStream(uri);
            ObjectInputStream ois = new ObjectInputStream(inputStream) {
                // Only the classes that a backup is made of are read; any other class stops the read.
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    if (!BACKUP_CLASSES.contains(desc.getName()))
                        throw new InvalidClassException(desc.getName(), "not part of a backup");
                    return super.resolveClass(desc);
                }
            };
            BackupData backupData = (BackupData) ois.readObject();
            ois.close();
            Log.v(LOG_TAG, "Restore Group Count : " + backupData.getGroupList().size());
            return backupData;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * The restore replaces everything, so the user confirms it first. Declining cancels.
     */
    private void confirmRestore(final BackupData backupData) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("This will replace all your groups, stations and notes with the backup, are you sure?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                restore(backupData);
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        builder.show();
    }

    /**
     * Wipes the stored data and writes the backup back with its own row ids, then returns to the
     * caller or, when another app opened the file, starts the app again. Both databases take the
     * wipe and the writes as one transaction, so a restore that fails partway changes nothing.
     */
    private void restore(BackupData backupData) {
        SQLiteDatabase weatherDb = AeroweatherDatabaseAdapter.getInstance(CommonFunctions.getContext()).getDatabase();
        SQLiteDatabase stationDb = StationDatabaseAdapter.getInstance(CommonFunctions.getContext()).getDatabase();
        weatherDb.beginTransaction();
        stationDb.beginTransaction();
        try {
            new Group().deleteallGroups();

            for (GroupBackup groupBackup : backupData.getGroupList()) {
                Group group = new Group();
                group.id = groupBackup.id;
                group.name = groupBackup.name;
                group.last_update = groupBackup.last_update;
                group.orderBy = groupBackup.orderBy;
                group.sequenceOrder = groupBackup.sequenceOrder;
                group.saveFromBackup();
            }
            for (StationBackup stationBackup : backupData.getStationList()) {
                StationWeather stationWeather = new StationWeather();
                stationWeather.PrimaryKey = stationBackup.id;
                stationWeather.StationCode = stationBackup.code;
                stationWeather.Mygroupid = stationBackup.gid;
                stationWeather.sequence = stationBackup.sequence;
                stationWeather.saveStationFromBackup();
            }
            for (WeatherBackup weatherBackup : backupData.getWeatherList()) {
                StationWeather stationWeather = new StationWeather();
                stationWeather.PrimaryKey = weatherBackup.id;
                stationWeather.StationId = weatherBackup.stationId;
                stationWeather.StationCode = weatherBackup.code;
                stationWeather.StationName = weatherBackup.name;
                stationWeather.MetarRawString = weatherBackup.metarRawString;
                stationWeather.TafRawString = weatherBackup.tafRawString;
                stationWeather.TimeDifferenceInHours = weatherBackup.timeDiff;
                stationWeather.metarRawStringPrevious = weatherBackup.prevMetarRawString;
                stationWeather.saveWeatherFromBackup();
            }
            for (NotesBackup notesBackup : backupData.getNotesList()) {
                new Station().saveNotesFromBackup(notesBackup.icao, notesBackup.notes);
            }
            weatherDb.setTransactionSuccessful();
            stationDb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Something failed while restoring the backup", Toast.LENGTH_SHORT).show();
            setResult(RESULT_FIRST_USER);
            finish();
            return;
        } finally {
            stationDb.endTransaction();
            weatherDb.endTransaction();
        }

        if (isFromApp) {
            setResult(RESULT_OK);
        } else {
            AeroweatherApplication.restartApplication();
        }
        finish();
    }
}
