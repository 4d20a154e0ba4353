/*
 * End-to-end Robolectric tests of the Dropbox backup screen, run against the local server that
 * BackupHost.signIn routes the Dropbox client to. Each test launches the group list, builds
 * groups, opens the backup screen, and links an account by calling signIn and then pausing and
 * resuming the settings controller. Listing, upload and restore run off the main thread, so each
 * step polls with AppHost.waitUntil before it asserts. The first test goes through backup, restore
 * and unlink; the second checks that a declined restore and an unreadable backup both leave the
 * groups as they were.
 */
package nl.belnotro.aeroweather.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dropbox.core.InvalidAccessTokenException;
import com.dropbox.core.android.AuthActivity;
import com.dropbox.core.v2.DbxClientV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.belnotro.aeroweather.AeroweatherGroups;
import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.activity.BackupRestore;
import nl.belnotro.aeroweather.activity.PreferencesScreenActivity;
import nl.belnotro.aeroweather.entity.Group;
import nl.belnotro.aeroweather.entity.Station;
import nl.belnotro.aeroweather.host.AppHost;
import nl.belnotro.aeroweather.loaders.PreferenceLoader;

/** Dropbox backup through the Dropbox replacement: link, list, upload, download and restore, unlink. */
@RunWith(RobolectricTestRunner.class)
public class DropboxBackupTest {

    /**
     * The only file the folder listing holds before any upload; both tests find it by this name.
     */
    private static final String OLD_BACKUP = "Backup_14-Mar-2023_0815_Android.aaw";

    @Test
    public void aBackupIsUploadedListedDownloadedAndRestoredAndUnlinkingForgetsTheAccount() throws Exception {
        new PreferenceLoader(AppHost.app()).setPremiumModeEnabled(true);
        AppHost host = new AppHost();
        Activity groupList = host.launchMain();
        AppHost.group("Home", 2, "EHRD", "EHAM");
        AppHost.group("Alps", 1, "LSZH");
        new Station().getStationBasedOnId("LSZH").saveNotes("Customs on request");
        // Snapshot taken before any backup, so the restored groups can be compared with it after
        // all groups are deleted.
        List<String> before = BackupHost.groups();

        ActivityController<PreferencesScreenActivity> settings = BackupHost.openBackupScreen(groupList);
        View screen = settings.get().getWindow().getDecorView();
        assertTrue(AppHost.texts(screen).contains("Link your Dropbox account"));
        AppHost.click(screen, R.id.dropbox_backup_Panel);
        Intent signIn = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), signIn.getComponent().getClassName());
        BackupHost.signIn("sl.token-linked-1");
        // Pausing and resuming plays the return from the sign-in activity, so signIn must run
        // before it for the screen to find the token.
        settings.pause().resume(); // back from the sign-in
        AppHost.idle(1);

        TextView account = screen.findViewById(R.id.txtAccountName);
        // The account name arrives from a background request, so the test polls for it instead of
        // reading it at once.
        AppHost.waitUntil(() -> account.getText().length() > 0, 20);
        assertEquals("Anne de Vries", account.getText().toString());
        ListView files = screen.findViewById(R.id.lstDropboxFileList);
        assertEquals(Arrays.asList(OLD_BACKUP), names(files)); // moved from /AeroWeather to /PilotWeather

        AppHost.click(screen, R.id.dropbox_backup_button);
        // A count of 2 means the new upload sits next to OLD_BACKUP; the idle that follows lets
        // the list finish updating before names are read.
        AppHost.waitUntil(() -> files.getCount() == 2, 20);
        AppHost.idle(1);
        String uploaded = names(files).get(0); // newest first
        // Expected name form: two-digit day, month word, four-digit year, four-digit time, then
        // _Android.aaw.
        assertTrue(uploaded, uploaded.matches("Backup_\\d\\d-\\w+-\\d{4}_\\d{4}_Android\\.aaw"));
        assertTrue(AppHost.texts(screen).containsAll(Arrays.asList(uploaded, OLD_BACKUP)));

        // Groups are removed locally, so only the restore can make them match the snapshot again.
        new Group().deleteallGroups();
        // Row 0 is the file just uploaded, because the list is newest first.
        files.performItemClick(files.getAdapter().getView(0, null, files), 0, 0);
        AppHost.click(screen, R.id.dropbox_restore_button);
        // peekNextStartedActivity waits without taking the intent; getNextStartedActivity on the
        // next line takes it.
        AppHost.waitUntil(() -> shadowOf(AppHost.app()).peekNextStartedActivity() != null, 20);
        Activity restore = host.start(shadowOf(AppHost.app()).getNextStartedActivity());
        assertTrue(restore instanceof BackupRestore);
        AppHost.answer(DialogInterface.BUTTON_POSITIVE);
        // Handing the accepted result back makes settings finish and the app restart at the group
        // list, which host.follow picks up.
        BackupHost.returnResult(settings.get(), restore);
        assertTrue(settings.get().isFinishing());
        Activity restarted = host.follow();
        assertTrue(restarted instanceof AeroweatherGroups);
        assertEquals(before, BackupHost.groups());
        assertEquals("Customs on request", new Station().getStationBasedOnId("LSZH").getNotes());

        // later: settings, Dropbox (still linked), unlink
        settings = BackupHost.openBackupScreen(restarted);
        View again = settings.get().getWindow().getDecorView();
        assertTrue(AppHost.texts(again).contains("Dropbox backup"));
        AppHost.click(again, R.id.dropbox_backup_Panel);
        ListView filesAgain = again.findViewById(R.id.lstDropboxFileList);
        // The listing has to finish before unlinking, so that no background request overlaps the
        // unlink.
        AppHost.waitUntil(() -> filesAgain.getAdapter() != null && filesAgain.getAdapter().getCount() > 0, 20); // listing done
        // Client kept from before the unlink, so the next lines can show that its token was
        // revoked on the server.
        DbxClientV2 linked = DropboxClientFactory.getClient();
        AppHost.click(again, R.id.dropbox_unlink_button);
        assertThrows(InvalidAccessTokenException.class, () -> linked.users().getCurrentAccount()); // revoked
        SharedPreferences prefs = AppHost.app().getSharedPreferences("aero_weather_prefs", Context.MODE_PRIVATE);
        // Unlinking stores empty strings instead of removing the keys; a removed key would read as
        // null here.
        assertEquals("", prefs.getString("dropbox_access_token", null));
        assertEquals("", prefs.getString("dropbox_name", null));
        assertThrows(IllegalStateException.class, DropboxClientFactory::getClient);
        settings.pause().resume();
        AppHost.idle(1);
        // signIn's AuthActivity.result is still set, yet resuming does not link the account again.
        assertEquals("", prefs.getString("dropbox_access_token", null)); // the old sign-in does not link again
        // The file list is gone from the view tree, so the screen shows its unlinked form.
        assertNull(again.findViewById(R.id.lstDropboxFileList));
        assertTrue(AppHost.texts(again).contains("Link your Dropbox account"));
    }

    @Test
    public void aDeclinedRestoreIsCancelledAndABrokenBackupFails() throws Exception {
        new PreferenceLoader(AppHost.app()).setPremiumModeEnabled(true);
        AppHost host = new AppHost();
        Activity groupList = host.launchMain();
        AppHost.group("Home", 1, "EHAM");
        BackupHost.signIn("sl.token-linked-2");
        // another device put a backup that can't be read into the folder
        DropboxClientFactory.getClient().files().uploadBuilder("/PilotWeather/Backup_01-Jan-2020_0000_Android.aaw")
                .uploadAndFinish(new ByteArrayInputStream("not a backup".getBytes(StandardCharsets.UTF_8)));

        ActivityController<PreferencesScreenActivity> settings = BackupHost.openBackupScreen(groupList);
        View screen = settings.get().getWindow().getDecorView();
        AppHost.click(screen, R.id.dropbox_backup_Panel);
        // Takes the sign-in intent, so later peekNextStartedActivity calls only see the restore
        // activity.
        shadowOf(AppHost.app()).getNextStartedActivity();
        settings.pause().resume();
        AppHost.idle(1);
        ListView files = screen.findViewById(R.id.lstDropboxFileList);
        AppHost.waitUntil(() -> files.getCount() == 2, 20);

        // OLD_BACKUP is declined with the negative button; the unreadable file gets no answer and
        // must fail on its own.
        for (String name : Arrays.asList(OLD_BACKUP, "Backup_01-Jan-2020_0000_Android.aaw")) {
            int position = names(files).indexOf(name);
            files.performItemClick(files.getAdapter().getView(position, null, files), position, 0);
            AppHost.click(screen, R.id.dropbox_restore_button);
            AppHost.waitUntil(() -> shadowOf(AppHost.app()).peekNextStartedActivity() != null, 20);
            Activity restore = host.start(shadowOf(AppHost.app()).getNextStartedActivity());
            if (name.equals(OLD_BACKUP)) {
                AppHost.answer(DialogInterface.BUTTON_NEGATIVE);
            }
            // Clears earlier toasts, so the check below sees only this round's toast.
            ShadowToast.reset();
            BackupHost.returnResult(settings.get(), restore);
            // Neither case finishes settings, unlike the accepted restore in the first test.
            assertFalse(settings.get().isFinishing());
            assertEquals(name.equals(OLD_BACKUP) ? "Restore cancelled" : null, ShadowToast.getTextOfLatestToast());
            assertEquals(!name.equals(OLD_BACKUP), ShadowLog.getLogsForTag("DropboxFragment").stream()
                    .anyMatch(log -> log.msg.equals("Restore failed")));
        }
        // The groups are unchanged after both rounds.
        assertEquals(Arrays.asList("Home: EHAM"), BackupHost.groups());
    }

    private static List<String> names(ListView files) {
        List<String> names = new ArrayList<>();
        // Rows are DropboxItem objects; their names come back in list order, which the index
        // lookups above rely on.
        for (int i = 0; i < files.getCount(); i++) names.add(((DropboxItem) files.getItemAtPosition(i)).name);
        return names;
    }
}
