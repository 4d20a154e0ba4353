/*
 * Checks the NOTAM screen and FAANotamsLoader against stub NOTAM pages. The tests cover the panel
 * on a station's details opening the list, the raw and report views, the IFR and VFR filters,
 * clearing, sharing and pull to refresh. They also cover the split of each page into Notam fields,
 * the format and traffic preferences, and the store that keeps the last response for offline use.
 * Two tests set stubs.notams.down to take the NOTAM stub offline, and the @After method clears it.
 */
package nl.belnotro.aeroweather.notams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.activity.NotamsScreenActivity;
import nl.belnotro.aeroweather.entity.FAANotamsResponse;
import nl.belnotro.aeroweather.entity.Notam;
import nl.belnotro.aeroweather.entity.StationWeather;
import nl.belnotro.aeroweather.host.AppHost;
import nl.belnotro.aeroweather.loaders.PreferenceLoader;
import nl.belnotro.android.notams.loaders.FAANotamsLoader;
import nl.belnotro.android.notams.loaders.NotamItemListener;

/** The NOTAMs of a station, from the replacement of the FAA NOTAM query (stubs/data/notams). */
@RunWith(RobolectricTestRunner.class)
public class NotamsTest {

    /**
     * Runs after every test, pass or fail, so a server left down cannot make the next test load no
     * NOTAMs.
     */
    @After
    public void serverUp() {
        System.clearProperty("stubs.notams.down");
    }

    private static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.notams_list_header_label)).getText().toString();
    }

    /** Waits until the NOTAM screen has loaded and shows "x of y". */
    private static void loaded(Activity screen, String count) throws InterruptedException {
        // Both conditions must hold at once: the header shows the expected count, and no dialog is
        // still showing. 30 is the limit handed to AppHost.waitUntil.
        AppHost.waitUntil(() -> title(screen).equals(count) && (AppHost.dialog() == null || !AppHost.dialog().isShowing()), 30);
        AppHost.idle(1);
    }

    private static String shown(Activity screen) {
        // The list's texts are joined with newlines, so one contains check can span several rows.
        return String.join("\n", AppHost.texts(screen.findViewById(R.id.notams_listview)));
    }

    private static Activity openNotams(Activity details) throws Exception {
        AppHost host = new AppHost();
        // Each call uses a fresh host pointed at the given details screen; the big test opens
        // NOTAMs twice from the same details, first online and then offline.
        host.current = details;
        AppHost.click(details.getWindow().getDecorView(), R.id.notamsPanel);
        Activity screen = host.follow();
        assertTrue(screen instanceof NotamsScreenActivity);
        return screen;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theNotamPanelOfAStationListsItsNotamsInBothViewsFiltersThemAndKeepsThemForOffline() throws Exception {
        AppHost.group("NOTAMs", 1, "EHAM");
        Activity details = new AppHost().openStation("NOTAMs", "EHAM");
        Activity screen = openNotams(details);
        View root = screen.getWindow().getDecorView();
        // Header counts read "shown of total": here all three stub NOTAMs show, before any filter.
        loaded(screen, "3 of 3");
        String raw = shown(screen);
        assertTrue(raw, raw.contains("E) RWY 09/27 CLSD DUE TO MAINTENANCE."));
        assertTrue(raw, raw.contains("Q) EHAA/QICAS/I/NBO/A/000/999/5218N00446E005"));
        AppHost.screenshot(root, "notams-raw");

        AppHost.click(root, R.id.notam_report_button);
        loaded(screen, "3 of 3");
        String report = shown(screen);
        assertTrue(report, report.contains("RWY 09/27 CLSD DUE TO MAINTENANCE."));
        // The report view shows the ID with a two-digit year, the station, and the From and To
        // times. Only the times of day are fixed, so the day, month and year are matched by
        // pattern.
        assertTrue(report, report.matches("(?s).*A0221/\\d\\d.*- EHAM.*From : +\\d\\d [A-Z]{3} 22:00 \\d{4}.*To : \\d\\d [A-Z]{3} 05:00 \\d{4}\\..*"));
        AppHost.screenshot(root, "notams-report");

        // the filter drawer: IFR keeps the IFR NOTAMs (I, IV), VFR the VFR ones (V, IV)
        assertEquals(View.VISIBLE, screen.findViewById(R.id.notam_filter_button).getVisibility());
        AppHost.click(root, R.id.notam_filter_button);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.slidingDrawer1).getVisibility());
        AppHost.click(root, R.id.notam_traffic_button_ifr);
        AppHost.screenshot(root, "notams-filter");
        AppHost.click(root, R.id.slidingDrawer1);
        // With IFR chosen and the drawer closed, two of the three remain and the crane NOTAM is
        // gone.
        assertEquals("2 of 3", title(screen));
        assertFalse(shown(screen).contains("CRANE"));
        AppHost.click(root, R.id.notam_filter_button);
        AppHost.click(root, R.id.notam_traffic_button_vfr);
        // The filter button is tapped before and after VFR is chosen. VFR also keeps two of three,
        // now with the crane and without the ILS one.
        AppHost.click(root, R.id.notam_filter_button);
        assertEquals("2 of 3", title(screen));
        assertTrue(shown(screen).contains("CRANE"));
        assertFalse(shown(screen).contains("ILS RWY 18C"));

        // tap a row to mark it cleared; "Cleared" resets
        ListView list = screen.findViewById(R.id.notams_listview);
        // This is the first row below any header views. Tapping it marks that NOTAM cleared, and
        // the button count goes from 0 to 1.
        list.getChildAt(list.getHeaderViewsCount()).performClick();
        assertEquals("Cleared(1)", ((TextView) screen.findViewById(R.id.notam_clear_button)).getText().toString());
        AppHost.click(root, R.id.notam_clear_button);
        assertEquals("Cleared(0)", ((TextView) screen.findViewById(R.id.notam_clear_button)).getText().toString());

        // share by e-mail: the visible NOTAMs
        AppHost.click(root, R.id.notam_share_button);
        Intent mail = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The subject is "NOTAM ", then the station code and name joined by a colon.
        assertEquals("NOTAM EHAM:Amsterdam Schiphol", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The VFR filter is still on, so the body holds the crane and runway NOTAMs but not the
        // ILS one.
        assertTrue(body, body.contains("CRANE ERECTED") && body.contains("RWY 09/27 CLSD") && !body.contains("ILS RWY 18C"));

        // pull to refresh loads again: the store, emptied here, holds the NOTAMs again
        AppHost.click(root, R.id.notam_raw_button);
        // Back in the raw view, the VFR filter still gives 2 of 3.
        loaded(screen, "2 of 3");
        StationWeather store = new StationWeather();
        store.StationCode = "EHAM";
        // Two empty strings empty the stored response and its time, so only a fresh load can make
        // the check after the pull pass.
        store.saveNotams("", "");
        pull(list);
        loaded(screen, "2 of 3");
        // The pull loaded from the stub again and saved the response back into the store.
        assertTrue(store.getSavedNotams().responseString.contains("RWY 09/27 CLSD"));

        // the server is down: the stored NOTAMs still show
        System.setProperty("stubs.notams.down", "true");
        // A new screen opened from the same details, now loading with the stub down.
        Activity offline = openNotams(details);
        loaded(offline, "2 of 3");
        // These NOTAMs can only come from the store that the pull above refilled.
        assertTrue(shown(offline).contains("RWY 09/27 CLSD"));
        AppHost.screenshot(offline.getWindow().getDecorView(), "notams-offline");
    }

    /** The screen's side of the loader, not read here. */
    private static final NotamItemListener SCREEN = new NotamItemListener() {
        // Both callbacks do nothing; the tests read the list the loader returns instead.
        public void onNotamsItemFound(Notam notamItem) {}
        public void onImitatePullToRefresh(boolean isRequired) {}
    };

    private static List<Notam> load(String code, boolean report) {
        // report false asks for the raw page and true for the report page; getNotams on the
        // response gives the parsed list.
        return new FAANotamsLoader().getNotams(code, SCREEN, false, report).getNotams();
    }

    @Test
    public void theRawAndReportPagesSplitIntoNotamsWithTheFieldsTheFiltersAndViewsRead() throws Exception {
        // Created only for its setup; the loader calls below need no activity.
        new AppHost();
        List<Notam> raw = load("LSZH", false);
        assertEquals(3, raw.size());
        Notam taxiway = raw.get(0);
        assertTrue(taxiway.text, taxiway.text.startsWith("A0087/"));
        assertTrue(taxiway.text, taxiway.text.contains("\nQ) LSAS/QMXLC/IV/M/A/000/999/4728N00833E005"));
        // Besides the text, the raw page fills each NOTAM's type, traffic, report text, period and
        // created time.
        assertEquals("ICAO", taxiway.type);
        assertEquals("IV", taxiway.traffic);
        assertEquals("TWY E BTN TWY E3 AND TWY E6 CLSD.", taxiway.report.trim());
        assertEquals(8, taxiway.period);
        assertTrue(taxiway.CreatedTime, taxiway.CreatedTime.startsWith(" CREATED: "));
        // F) starts a line of its own, the word before it stays whole
        Notam drones = raw.get(1);
        // F) moves to a new line after the whole word "472710N0083412E.", and a space is left
        // before the line break.
        assertTrue(drones.text, drones.text.contains("CENTRE 472710N0083412E. \nF) SFC G) 1000FT AMSL"));
        assertEquals("V", drones.traffic);
        assertEquals("UNMANNED ACFT WILL TAKE PLACE WI RADIUS 0.5NM CENTRE 472710N0083412E., SFC, 1000FT AMSL", drones.report.replaceAll("\\s+", " ").trim());
        // The third NOTAM's C) is PERM, so it gets no end time.
        assertNull(raw.get(2).endTime); // C) PERM

        // the report page: ID, text, start ("From") and end ("To"); the rest from the raw page stored above
        List<Notam> report = load("LSZH", true);
        // The report page holds the same three NOTAMs. Traffic and period, which are not on it,
        // come from the raw page loaded just before.
        assertEquals(3, report.size());
        assertTrue(report.get(0).notamId, report.get(0).notamId.matches("A0087/\\d\\d +- LSZH"));
        assertEquals("TWY E BTN TWY E3 AND TWY E6 CLSD.", report.get(0).text);
        // The end string keeps a space on each side, and the start string ends in a dot, as the
        // patterns require.
        assertTrue(report.get(0).endTimeString, report.get(0).endTimeString.matches(" \\d\\d [A-Z]{3} 06:00 \\d{4} "));
        assertTrue(report.get(0).startTimeString, report.get(0).startTimeString.matches("\\d\\d [A-Z]{3} 14:00 \\d{4}\\."));
        assertEquals("PERM.", report.get(2).startTimeString);
        assertEquals("V", report.get(1).traffic);
        assertEquals(8, report.get(0).period);

        // US domestic NOTAMs are of type US in both views
        load("KJFK", false);
        // The raw page is loaded first so the report load has a stored raw page to draw its other
        // fields from.
        List<Notam> jfk = load("KJFK", true);
        assertEquals("US", jfk.get(0).type);
        // A US NOTAM ID is two digits, a slash and the number, followed by the station.
        assertTrue(jfk.get(0).notamId, jfk.get(0).notamId.matches("\\d\\d/123 +- KJFK"));
        assertEquals("ICAO", jfk.get(2).type);
    }

    @Test
    public void theFormatAndTrafficFiltersAndAStationWithoutNotams() throws Exception {
        AppHost host = new AppHost();
        PreferenceLoader preferences = new PreferenceLoader(AppHost.app());
        Intent intent = new Intent(AppHost.app(), NotamsScreenActivity.class)
                .putExtra("stationcode", "KJFK").putExtra("stationname", "New York John F Kennedy");
        // The preference is written before each start, so each new screen reads it when it loads.
        preferences.setPreference("notams_format_preference", "ICAO");
        Activity screen = host.start(intent);
        // ICAO alone shows one of the three KJFK NOTAMs, the runway closure.
        loaded(screen, "1 of 3");
        assertTrue(shown(screen).contains("RWY 04L/22R CLSD"));
        // the traffic filter does not apply to US NOTAMs
        preferences.setPreference("notams_format_preference", "US");
        preferences.setPreference("notams_traffic_preference", "VFR");
        screen = host.start(intent);
        // US with VFR shows two of three and leaves out the ICAO runway closure; the VFR setting
        // removes none of the US ones.
        loaded(screen, "2 of 3");
        assertFalse(shown(screen).contains("RWY 04L/22R CLSD"));
        preferences.setPreference("notams_format_preference", "Both");
        screen = host.start(intent);
        loaded(screen, "3 of 3");

        // putExtra changes the same intent, so this start opens EHRD, which gets no NOTAMs.
        Activity none = host.start(intent.putExtra("stationcode", "EHRD"));
        loaded(none, "0 of 0");
        assertEquals(View.VISIBLE, none.findViewById(R.id.notam_not_available_textView).getVisibility());
        // With nothing to list, the filter and share buttons are hidden but keep their space
        // (INVISIBLE, not GONE).
        assertEquals(View.INVISIBLE, none.findViewById(R.id.notam_filter_button).getVisibility());
        assertEquals(View.INVISIBLE, none.findViewById(R.id.notam_share_button).getVisibility());
    }

    @Test
    public void storedNotamsShowWhileTheServerIsDownForTwelveHours() throws Exception {
        new AppHost();
        // A first load while the server is up fills the store for EHAM.
        load("EHAM", false);
        System.setProperty("stubs.notams.down", "true");
        StationWeather store = new StationWeather();
        store.StationCode = "EHAM";
        FAANotamsResponse saved = store.getSavedNotams();
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.US);
        // Stamped 11 hours ago (39,600,000 ms) in dd MMM yyyy HH:mm form, the saved copy is still
        // used and gives three NOTAMs.
        store.saveNotams(saved.responseString, format.format(new Date(System.currentTimeMillis() - 11 * 3600 * 1000L)));
        assertEquals(3, load("EHAM", false).size());
        store.saveNotams(saved.responseString, format.format(new Date(System.currentTimeMillis() - 13 * 3600 * 1000L)));
        // At 13 hours the copy counts as too old and the load returns none, so the cut-off lies
        // between 11 and 13 hours.
        assertEquals(0, load("EHAM", false).size());
    }

    /**
     * Fakes a pull-down gesture on the list. It touches near the top, makes four moves of a
     * quarter of the distance 20 ms apart, and lifts at 100 ms.
     */
    private static void pull(ListView list) {
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        // The pull is 200 dp in pixels, so it covers the same distance at any density; at density
        // 2 it is 400 px.
        float pull = 200 * list.getResources().getDisplayMetrics().density;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        for (int i = 1; i <= 4; i++) {
            // At density 1 the moves land at y 55, 105, 155 and 205, and the lift also comes at
            // 205.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, 5 + pull * i / 4, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, 5 + pull, 0));
    }
}
