/*
 * Backup and restore are driven through the app's own screens and a restore activity that opens
 * `.aaw` files. The first test builds groups, a station order and a note. It sends them out as a
 * mail attachment, deletes every group, then opens the attachment so the restore brings everything
 * back. The second test writes serialized `BackupData` files directly and checks the restore
 * activity. It must refuse a file holding a foreign class, and it must leave stored data unchanged
 * when a restore fails partway.
 */
package nl.belnotro.aeroweather.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.List;

import nl.belnotro.aeroweather.AeroweatherApplication;
import nl.belnotro.aeroweather.AeroweatherGroups;
import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.activity.BackupRestore;
import nl.belnotro.aeroweather.entity.Group;
import nl.belnotro.aeroweather.entity.Station;
import nl.belnotro.aeroweather.host.AppHost;
import nl.belnotro.aeroweather.loaders.PreferenceLoader;

/** Backup to a file shared by mail, and restore from that file. */
@RunWith(RobolectricTestRunner.class)
public class FileBackupTest {

    @Test
    public void aMailedBackupBringsBackGroupsStationsOrderAndNote() throws Exception {
        // Premium mode makes the launcher end on the groups list (`AeroweatherGroups`), which is
        // where the restore later returns.
        new PreferenceLoader(AppHost.app()).setPremiumModeEnabled(true);
        AppHost host = new AppHost();
        Activity groupList = host.launchMain();
        AppHost.group("Home", 2, "EHRD", "EHAM");
        AppHost.group("Alps", 1, "LSZH", "LSGG");
        // Home was saved with EHRD before EHAM. These two sequence updates reverse that, so the
        // expected row reads "Home: EHAM EHRD".
        new Group().updateStationSequence("EHAM", 1); // the user moved EHAM to the top
        new Group().updateStationSequence("EHRD", 2);
        new Station().getStationBasedOnId("EHAM").saveNotes("Slot 0900Z, stand D7");
        List<String> before = BackupHost.groups();
        // Alps has sequence 1 and Home 2, so Alps comes first in the list.
        assertEquals(Arrays.asList("Alps: LSZH LSGG", "Home: EHAM EHRD"), before);

        Activity settingsScreen = BackupHost.openBackupScreen(groupList).get();
        View settings = settingsScreen.getWindow().getDecorView();
        // Without the storage permission, the first click only requests it and does not start the
        // backup.
        AppHost.click(settings, R.id.email_backup_Panel); // the storage permission is asked first
        // Drains anything the first click started, so that the next started intent read comes from
        // the second click.
        shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(settingsScreen).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE); // the user allows it
        AppHost.click(settings, R.id.email_backup_Panel);
        Intent backup = shadowOf(AppHost.app()).getNextStartedActivity();
        // The same screen serves both backup and restore; the `isBackup` extra tells it which one
        // to do.
        assertTrue(backup.getBooleanExtra("isBackup", false));
        host.start(backup);
        // The started intent is a chooser-style wrapper, and the mail intent itself sits in its
        // `EXTRA_INTENT` extra.
        Intent mail = shadowOf(AppHost.app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        Uri attachment = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        File file = new File(attachment.getPath());
        assertEquals(AeroweatherApplication.getDirectory(), file.getParentFile());
        // The name must be Backup_, two digits, a word, four digits, an underscore, four digits,
        // then _Android.aaw.
        assertTrue(file.getName(), file.getName().matches("Backup_\\d\\d-\\w+-\\d{4}_\\d{4}_Android\\.aaw"));

        // With every group gone, only the restore can bring the asserted groups and note back.
        new Group().deleteallGroups();
        assertEquals(0, BackupHost.groups().size());

        // the user opens the mailed attachment: the system picks the app's handler of .aaw files
        Intent open = new Intent(Intent.ACTION_VIEW).setDataAndType(attachment, "application/octet-stream");
        // The activity that the manifest registers for this data and type is looked up and set
        // explicitly, so `host.start` can build it as the system would.
        open.setClassName(AppHost.app(), AppHost.app().getPackageManager().resolveActivity(open, 0).activityInfo.name);
        Activity restore = host.start(open);
        assertTrue(restore instanceof BackupRestore);
        AppHost.answer(DialogInterface.BUTTON_POSITIVE);
        // A successful restore restarts the app, and `follow` ends on the groups screen.
        assertTrue(host.follow() instanceof AeroweatherGroups); // the app starts again
        assertEquals(before, BackupHost.groups());
        assertEquals("Slot 0900Z, stand D7", new Station().getStationBasedOnId("EHAM").getNotes());
    }

    @Test
    public void aBackupThatCannotBeRestoredLeavesTheStoredDataAsItWas() throws Exception {
        // Here the free mode is left on; only stored data matters for these checks.
        AppHost host = new AppHost();
        AppHost.group("Home", 1, "EHAM");
        new Station().getStationBasedOnId("EHAM").saveNotes("Slot 0900Z");
        List<String> before = BackupHost.groups();
        GroupBackup alps = new GroupBackup();
        alps.id = 7;
        alps.name = "Alps";

        // a file that holds more than a backup's own classes is refused before the question
        BackupData foreign = new BackupData();
        ((List<Object>) (List<?>) foreign.notesList).add(new java.util.Date());
        Activity refused = host.start(new Intent(AppHost.app(), BackupRestore.class).setData(write(foreign)));
        // No dialog is answered: the file is rejected as it is read, before the confirmation is
        // asked.
        assertEquals("The backup file could not be read", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(refused).getResultCode());

        // one that fails partway (its notes list is missing) leaves groups, stations and notes as they were
        BackupData partial = new BackupData();
        partial.groupList.add(alps);
        // A null notes list lets the restore begin with the Alps group and then fail. The asserts
        // below show that nothing it wrote is kept.
        partial.notesList = null;
        Activity failed = host.start(new Intent(AppHost.app(), BackupRestore.class).setData(write(partial)));
        AppHost.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Something failed while restoring the backup", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(failed).getResultCode());
        assertEquals(before, BackupHost.groups());
        assertEquals("Slot 0900Z", new Station().getStationBasedOnId("EHAM").getNotes());
    }

    /**
     * Serializes the object with Java serialization into the cache directory, under one fixed name
     * that each call overwrites, and returns its file Uri.
     */
    private static Uri write(BackupData data) throws Exception {
        File file = new File(AppHost.app().getCacheDir(), "test.aaw");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(data);
        }
        return Uri.fromFile(file);
    }
}
