/*
 * Writes a note in the editor reached from a station's details, saves it, and checks the notes
 * panel on the details screen and the text in a reopened editor. A second test drops the notes
 * table from the app's live station database, then opens details and checks that the database file
 * is gone.
 */
package nl.belnotro.aeroweather.stations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.activity.StationDetailsActivity;
import nl.belnotro.aeroweather.entity.Station;
import nl.belnotro.aeroweather.host.AppHost;

/** A note written from the details screen is saved and shown there. */
@RunWith(RobolectricTestRunner.class)
public class StationNotesTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aNoteWrittenFromDetailsShowsThere() throws Exception {
        AppHost.group("Stations", 1, "EHAM", "EHRD");
        AppHost host = new AppHost();
        Activity details = host.openStation("Stations", "EHAM");
        assertTrue(details instanceof StationDetailsActivity);
        View panel = details.findViewById(R.id.userNotesPanel);
        // With no note saved, the notes panel stays hidden.
        assertFalse(panel.isShown());

        Activity notes = Screens.tap(host, R.id.station_details_edit_button);
        assertTrue(AppHost.texts(Screens.root(notes)).contains("EHAM"));
        ((EditText) notes.findViewById(R.id.NotesEditText)).setText("Fuel at the \"north\" apron\nPPR for GA\n");
        AppHost.screenshot(Screens.root(notes), "stations-notes-editor");
        // Saving closes the editor, and Screens.back delivers its result to the details screen.
        AppHost.click(Screens.root(notes), R.id.station_notes_save_button);
        details = Screens.back(host);

        // The panel was found before the editor opened, so the same details screen is checked
        // after it updates.
        assertTrue(panel.isShown());
        // The shown note has lost its double quotes and its final line break.
        assertEquals("[Fuel at the north apron\nPPR for GA]", AppHost.texts(panel).toString());
        ((ScrollView) details.findViewById(R.id.station_details_container).getParent()).scrollTo(0, panel.getTop() - 40);
        // The looper runs once so the scroll is applied before the screenshot.
        AppHost.idle(1);
        AppHost.screenshot(Screens.root(details), "stations-notes-details");
        // the editor opens with the saved note
        notes = Screens.tap(host, R.id.station_details_edit_button);
        // The reopened editor holds the text as saved, without the quotes or the final line break.
        assertEquals("Fuel at the north apron\nPPR for GA",
                ((EditText) notes.findViewById(R.id.NotesEditText)).getText().toString());
    }

    @Test
    public void openingDetailsDropsAStationDatabaseWithoutNotes() throws Exception {
        AppHost.group("Stations", 1, "EHAM");
        AppHost host = new AppHost();
        host.launchMain();
        // a station database without the notes table (made before notes existed) is deleted when
        // details open, so the next start copies the current one
        File live = AppHost.app().getDatabasePath("station_country_v21_db");
        // Try-with-resources closes the database before the app opens it again.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(live.getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            db.execSQL("DROP TABLE STATION_USER_DATA");
        }
        // Once the table is gone, isDBUpdated reports false.
        assertFalse(new Station().isDBUpdated());
        AppHost.tapRow(AppHost.stations(host.current), "EHAM");
        host.follow();
        // Opening the details has deleted the database file.
        assertFalse(live.exists());
    }
}
