/*
 * Runs the tablet screen end to end under Robolectric. Each test seeds a premium user's group,
 * launches the main activity, then taps views, follows activities it starts and waits for
 * asynchronous loads before checking visible text, the fragment back stack and stored data. The
 * helpers are meant to be chained: start seeds and launches, openGroup selects the group and
 * refreshes it, and showStation picks a row. For a full-screen activity, follow opens it and back
 * returns its result, and both must be given the same intent. Waits poll a condition up to a
 * bound, so slow loads do not fail at once.
 */
package nl.belnotro.aeroweather.tablet;

import static nl.belnotro.aeroweather.host.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.test.platform.app.InstrumentationRegistry;

import com.facebook.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import nl.belnotro.aeroweather.AeroWeatherTab;
import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.activity.TabEditGroup;
import nl.belnotro.aeroweather.activity.TabStationNotesEditActivity;
import nl.belnotro.aeroweather.activity.TabStationSearchActivity;
import nl.belnotro.aeroweather.entity.Group;
import nl.belnotro.aeroweather.entity.Station;
import nl.belnotro.aeroweather.entity.StationWeather;
import nl.belnotro.aeroweather.fragments.NotamsFragment;
import nl.belnotro.aeroweather.fragments.RadarFragment;
import nl.belnotro.aeroweather.fragments.WebCamFragment;
import nl.belnotro.aeroweather.host.AppHost;
import nl.belnotro.aeroweather.loaders.PreferenceLoader;

/** The tablet screen (AeroWeatherTab) on a large screen, from the launcher. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land")
public class TabletTest {

    /** A premium user with the group "Holland" (the given stations) starts the app on a tablet. */
    private static Activity start(String... codes) throws Exception {
        // Premium mode and the group are written before launchMain, so they are already stored
        // when the activity first loads.
        new PreferenceLoader(AppHost.app()).setPremiumModeEnabled(true);
        AppHost.group("Holland", 1, codes);
        Activity tablet = new AppHost().launchMain();
        // Confirms that launching under the class's large-screen qualifiers gave the tablet
        // activity, so a wrong screen fails here and not in a later lookup.
        assertTrue(tablet instanceof AeroWeatherTab);
        return tablet;
    }

    /** Taps the group row in the groups pane, then Refresh, and waits for the weather of its stations. */
    private static ListView openGroup(Activity tablet) throws Exception {
        ListView groups = tablet.findViewById(R.id.station_group_list_listview);
        // Waits for at least two rows, because the group row tapped next is at position 1.
        AppHost.waitUntil(() -> groups.getAdapter().getCount() > 1, 10);
        AppHost.tap(groups, 1);
        ListView stations = tablet.findViewById(R.id.station_list_listview);
        // The adapter can still be null while the stations pane is being set up, so it is checked
        // before the count to keep the polled condition from throwing.
        AppHost.waitUntil(() -> stations.getAdapter() != null && stations.getAdapter().getCount() > 0, 10);
        // The refresh button is looked up from the window's decor view, not from the list.
        AppHost.click(tablet.getWindow().getDecorView(), R.id.station_list_refresh_button);
        // The condition is met as soon as any row shows the decoded pressure, so it works for
        // groups holding either station.
        AppHost.waitUntil(() -> shown(stations).contains("1028 hPa"), 20); // EHAM and EHRD
        return stations;
    }

    /** Taps a station in the list and waits until the details pane shows it. */
    private static void showStation(Activity tablet, ListView stations, int row, String shownCode) throws Exception {
        AppHost.tap(stations, row);
        // Callers pass the full header text, for example "AMS-EHAM" for row 0 of these groups, not
        // the bare code.
        AppHost.waitUntil(() -> text(tablet, R.id.station_code_text).equals(shownCode), 10);
    }

    private static String shown(View root) {
        // Joining every text under the root with line breaks lets a check match a run that spans
        // several views, such as "18C\n/\n36C".
        return String.join("\n", AppHost.texts(root));
    }

    /** The activity the tablet started last, built and resumed as the device would. */
    private static Activity follow(Activity tablet, Intent started) throws Exception {
        // A fresh host is pointed at the tablet as its current activity, so follow resolves the
        // activity the tablet started. Callers peek the intent rather than take it, which leaves
        // it queued when follow runs.
        AppHost host = new AppHost();
        host.current = tablet;
        Activity next = host.follow();
        // Fails if the activity reached is not the one the given intent named.
        assertEquals(started.getComponent(), next.getComponentName());
        return next;
    }

    /**
     * The tablet screen comes back from a full-screen activity as on a device: stopped under it,
     * restarted, given the result, resumed.
     */
    private static void back(Activity tablet, Intent started, Activity finished) {
        // The finished activity must already have called finish, since its result code and intent
        // are read from its shadow.
        assertTrue(finished.isFinishing());
        Instrumentation device = InstrumentationRegistry.getInstrumentation();
        // The calls follow the order of a return on a device: pause, stop, restart, start, then
        // the result, then resume. The result has to arrive before onResume, as it would on a
        // device.
        device.callActivityOnPause(tablet);
        device.callActivityOnStop(tablet);
        device.callActivityOnRestart(tablet);
        device.callActivityOnStart(tablet);
        shadowOf(tablet).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        device.callActivityOnResume(tablet);
        // callActivityOnResume runs only onResume. onPostResume, which FragmentActivity uses to
        // resume its fragments, is protected, so it is reached by reflection.
        ReflectionHelpers.callInstanceMethod(tablet, "onPostResume");
        // Lets work posted while handling the result finish before the caller checks anything.
        AppHost.idle(2);
    }

    private static String notamsTitle(Activity tablet) {
        View title = tablet.findViewById(R.id.notams_list_header_label);
        // Returns an empty string while the header is missing or hidden, so a wait on "3 of 3" can
        // poll before the NOTAM page exists.
        return title == null || title.getVisibility() != View.VISIBLE ? "" : ((TextView) title).getText().toString();
    }

    /** The names of the pages on the back stack, bottom first. */
    private static List<String> pages(Activity tablet) {
        FragmentManager fragments = ((FragmentActivity) tablet).getSupportFragmentManager();
        List<String> pages = new ArrayList<>();
        // For example, this gives ["stationweatherlistfragment", "notamfragment"] while the NOTAM
        // page is open over the list.
        for (int i = 0; i < fragments.getBackStackEntryCount(); i++) pages.add(fragments.getBackStackEntryAt(i).getName());
        return pages;
    }

    private static Object detailsPage(Activity tablet) {
        // The fragment in the details container shows which page last replaced the details.
        return ((FragmentActivity) tablet).getSupportFragmentManager().findFragmentById(R.id.article_fragment);
    }

    /**
     * Native graphics mode is set because this test takes screenshots.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aUserOpensAGroupAStationItsNotamsWritesANoteAndSearchesAStation() throws Exception {
        Activity tablet = start("EHAM", "EHRD");
        View root = tablet.getWindow().getDecorView();
        ListView stations = openGroup(tablet);
        // The header joins the group name with its station count, which is 2 for the two codes
        // given to start.
        assertEquals("Holland (2)", text(tablet, R.id.station_list_header_label));

        showStation(tablet, stations, 0, "AMS-EHAM");
        String metar = text(tablet, R.id.metar_raw_content_text);
        // \d{6}Z accepts any day-and-time group, since the report time depends on when the test
        // runs, and the trailing \s* allows trailing whitespace.
        assertTrue(metar, metar.matches("EHAM \\d{6}Z 03004KT 0400 .* Q1028 BECMG 1500 BR\\s*"));
        assertTrue(text(tablet, R.id.taf_raw_content_text).startsWith("EHAM "));
        assertEquals("Amsterdam Schiphol", text(tablet, R.id.station__name_text_details_page));

        // a note, written in the notes editor, shows in the details
        AppHost.click(root, R.id.add_station_notes_button);
        // Peeked, not taken, so the intent is still queued for follow.
        Intent edit = shadowOf(AppHost.app()).peekNextStartedActivity();
        Activity notes = follow(tablet, edit);
        assertEquals("EHAM", text(notes, R.id.edit_station_notes_header_label));
        ((EditText) notes.findViewById(R.id.NotesEditText)).setText("Fog until noon, use 'RWY 18C'");
        AppHost.click(notes.getWindow().getDecorView(), R.id.station_notes_save_button);
        back(tablet, edit, notes);
        // The note was typed with quotes around RWY 18C, and the details show it without them.
        assertEquals("Fog until noon, use RWY 18C", text(tablet, R.id.station_details_usernotes));
        assertEquals(View.VISIBLE, tablet.findViewById(R.id.userNotesPanel).getVisibility());

        // the NOTAM tab lists the station's NOTAMs, once each
        AppHost.click(root, R.id.notam_button);
        // Waits up to 30 for the NOTAM header to report all three entries loaded.
        AppHost.waitUntil(() -> notamsTitle(tablet).equals("3 of 3"), 30);
        String notams = shown(tablet.findViewById(R.id.notams_listview));
        assertTrue(notams, notams.contains("RWY 09/27 CLSD DUE TO MAINTENANCE.") && notams.contains("ILS RWY 18C NOT AVBL."));
        // Splitting on the NOTAM id gives one more piece than its number of occurrences, so "x
        // A0217/26 y" gives 2 pieces and a count of 1.
        assertEquals(1, notams.split("A0217/26").length - 1);
        AppHost.screenshot(root, "tablet-notams");

        // quick search by code shows that station
        ((EditText) tablet.findViewById(R.id.quick_search_input_search_query)).setText("LSZH");
        ListView found = tablet.findViewById(android.R.id.list);
        // Gives the quick-search filter a chance to run before the result count is read.
        AppHost.idle(1);
        assertEquals(1, found.getCount());
        assertTrue(shown(found).contains("Zurich"));
        // Tapping the single result loads that station into the details pane and closes the NOTAM
        // page.
        AppHost.tap(found, 0);
        AppHost.waitUntil(() -> text(tablet, R.id.station_code_text).equals("ZRH-LSZH")
                && text(tablet, R.id.metar_raw_content_text).startsWith("LSZH "), 20);
        assertEquals(List.of("stationweatherlistfragment"), pages(tablet)); // the NOTAM page is closed
        assertEquals(View.GONE, tablet.findViewById(R.id.nearby_button).getVisibility());
        AppHost.screenshot(root, "tablet-landscape");
    }

    @Test
    public void theRadarWebcamAndNotamTabsOpenTheirPagesOverTheDetails() throws Exception {
        Activity tablet = start("EHAM");
        View root = tablet.getWindow().getDecorView();
        showStation(tablet, openGroup(tablet), 0, "AMS-EHAM");

        // radar: the tab answers once the station's radar area is known
        View radar = tablet.findViewById(R.id.text_button_3);
        // The click is retried inside the poll. performClick is true only when a listener ran, and
        // the radar page must also be on the back stack, so clicks made before the tab answers are
        // simply repeated.
        AppHost.waitUntil(() -> radar.performClick() && pages(tablet).contains("radarfragment"), 10);
        assertTrue(detailsPage(tablet) instanceof RadarFragment);
        AppHost.waitUntil(() -> shown(root).contains("Source: buienradar"), 20);

        // webcam replaces radar; the NOTAM page replaces the webcams
        AppHost.click(root, R.id.text_button_4);
        AppHost.waitUntil(() -> shown(root).contains("Schiphol: Runway 18C-36C"), 20);
        assertTrue(detailsPage(tablet) instanceof WebCamFragment);
        AppHost.click(root, R.id.notam_button);
        AppHost.waitUntil(() -> notamsTitle(tablet).equals("3 of 3"), 30);
        // The NOTAM page is pushed over the list entry, while radar and webcam did not leave
        // entries of their own.
        assertEquals(List.of("stationweatherlistfragment", "notamfragment"), pages(tablet));
        assertTrue(detailsPage(tablet) instanceof NotamsFragment);

        // Back closes the page; Decoded shows the decoded tables again
        tablet.onBackPressed();
        // Lets the back-stack pop run before the stack is read.
        AppHost.idle(1);
        assertEquals(List.of("stationweatherlistfragment"), pages(tablet));
        AppHost.click(root, R.id.text_button_2);
        assertEquals(View.VISIBLE, tablet.findViewById(R.id.metar_decoded_content).getVisibility());
        // Checks that the decoded METAR panel is filled in again after the pages are closed, not
        // just made visible.
        assertTrue(shown(tablet.findViewById(R.id.metar_info_panel)).contains("Runway 18C: 500 to 800 meter decreasing"));
    }

    @Test
    public void theDetailsPaneEditsItsNoteAddsANearbyStationAndShares() throws Exception {
        // The note is saved for a Station that has only its code set, before start, so the details
        // show it the first time they are drawn.
        Station eham = new Station();
        eham.Code = "EHAM";
        eham.saveNotes("Old note");
        Activity tablet = start("EHAM", "EHRD");
        View root = tablet.getWindow().getDecorView();
        ListView stations = openGroup(tablet);
        showStation(tablet, stations, 0, "AMS-EHAM");
        assertEquals("Old note", text(tablet, R.id.station_details_usernotes));

        // the details' own edit button opens the editor on this station, and its result redraws the note
        AppHost.click(root, R.id.station_details_edit_button);
        Intent edit = shadowOf(AppHost.app()).peekNextStartedActivity();
        // The details' own edit button starts the notes editor class directly.
        assertEquals(TabStationNotesEditActivity.class.getName(), edit.getComponent().getClassName());
        Activity notes = follow(tablet, edit);
        // The editor opens with the stored note already filled in.
        assertEquals("Old note", text(notes, R.id.NotesEditText));
        ((EditText) notes.findViewById(R.id.NotesEditText)).setText("New note");
        AppHost.click(notes.getWindow().getDecorView(), R.id.station_notes_save_button);
        back(tablet, edit, notes);
        assertEquals("New note", text(tablet, R.id.station_details_usernotes));

        // Nearby: Lelystad, ticked and added, joins the group
        AppHost.click(root, R.id.nearby_button);
        ListView nearby = tablet.findViewById(R.id.nearby_station_list);
        // Waits for more than three rows, then idles, so all the rows checked below are bound.
        AppHost.waitUntil(() -> nearby.getAdapter() != null && nearby.getAdapter().getCount() > 3, 10);
        AppHost.idle(1);
        // The list starts with the shown station itself at 0.0 NM, marked "Already added",
        // followed by EHRD.
        assertTrue(shown(nearby), shown(nearby).startsWith("EHAM\nAMS\n0.0 NM\nAmsterdam Schiphol\nAlready added\nEHRD"));
        AppHost.tap(nearby, 2);
        // Row 2 is the one tapped above, so this confirms that the tick went to Lelystad.
        assertEquals("EHLE", ((Station) nearby.getItemAtPosition(2)).Code);
        // The button label counts the ticked stations, one after a single tap.
        assertEquals("Add selected (1)", text(tablet, R.id.tab_add_selected_station_button));
        AppHost.click(root, R.id.tab_add_selected_station_button);
        assertEquals(List.of("stationweatherlistfragment"), pages(tablet)); // the nearby pane is closed
        AppHost.idle(1);
        assertTrue(shown(stations).contains("Lelystad"));
        // The seeded group is the only one created, so the first entry of getAllGroups gives its
        // id.
        int holland = new Group().getAllGroups(null).get(0).id;
        assertTrue(new StationWeather().isStationAlreadyAdded(new Station().getStationBasedOnId("EHLE").PrimaryKey, holland));

        // Share > mail: the station's METAR and TAF in a mail
        AppHost.click(root, R.id.share_button);
        AppHost.click(root, R.id.share_by_mail_button);
        // Taking the intent, rather than peeking, removes it from the queue, so the next started
        // activity below is the Facebook one.
        Intent mail = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Pilot Weather METAR/TAF Mail", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body begins with the name, then ICAO/IATA in parentheses, then the METAR and TAF,
        // separated by blank lines.
        assertTrue(body, body.startsWith("Amsterdam Schiphol(EHAM/AMS)\n\nMETAR : EHAM ") && body.contains("\n\nTAF : EHAM "));
        // Choosing an entry hides the share pop-over, leaving it invisible rather than gone.
        assertEquals(View.INVISIBLE, tablet.findViewById(R.id.pop_over_shareview).getVisibility());

        // Share > Facebook: the preview's Share opens the Facebook SDK's sign-in
        AppHost.click(root, R.id.share_button);
        AppHost.click(root, R.id.share_by_facebook_button);
        Dialog preview = AppHost.dialog();
        assertEquals("Amsterdam Schiphol (EHAM)", ((TextView) preview.findViewById(R.id.facebook_dialog_title)).getText().toString());
        AppHost.click(preview.getWindow().getDecorView(), R.id.facebook_dialog_share_button);
        Intent signIn = shadowOf(AppHost.app()).getNextStartedActivity();
        // Share in the preview leads to the Facebook SDK's login activity, not straight to a post.
        assertEquals(LoginActivity.class.getName(), signIn.getComponent().getClassName());
    }

    @Test
    public void theSettingsPanelRedrawsTheDetailsOnCloseAndTextSizeAndNightModeToggle() throws Exception {
        Activity tablet = start("EHAM");
        View root = tablet.getWindow().getDecorView();
        showStation(tablet, openGroup(tablet), 0, "AMS-EHAM");
        // Both panels start hidden, so the later VISIBLE checks show the effect of the settings.
        assertEquals(View.GONE, tablet.findViewById(R.id.runwayPanel).getVisibility());
        assertEquals(View.GONE, tablet.findViewById(R.id.calculations_panel).getVisibility());

        // Settings > Format: runways and calculations; the details change when the panel closes
        AppHost.click(root, R.id.main_page_settings_button);
        AppHost.click(root, R.id.display_panel_format);
        View page = ((FragmentActivity) tablet).getSupportFragmentManager().findFragmentById(R.id.settings_fragment_container).getView();
        View panel = tablet.findViewById(R.id.settings_fragment_container);
        // Compares width and height as one string, so a mismatch message shows both sizes.
        assertEquals(panel.getWidth() + "x" + panel.getHeight(), page.getWidth() + "x" + page.getHeight()); // the page fills the panel
        AppHost.click(root, R.id.runway_settings_panel);
        AppHost.click(root, R.id.calculations_settings_panel);
        // Toggling the options does not change the details yet; the runways stay hidden until the
        // panel closes.
        assertEquals(View.GONE, tablet.findViewById(R.id.runwayPanel).getVisibility());
        tablet.onBackPressed(); // the Format page
        AppHost.idle(1);
        // Back leaves the Format page but keeps the settings panel open.
        assertEquals(View.VISIBLE, tablet.findViewById(R.id.settings_fragment_container).getVisibility());
        AppHost.click(root, R.id.popOverlayContainer); // a tap beside the panel
        assertEquals(View.INVISIBLE, tablet.findViewById(R.id.settings_fragment_container).getVisibility());
        assertEquals(View.VISIBLE, tablet.findViewById(R.id.runwayPanel).getVisibility());
        String runways = shown(tablet.findViewById(R.id.runwayPanel));
        // The runway texts must be adjacent: designators, slash, reverse designator, then length.
        assertTrue(runways, runways.contains("18C\n/\n36C\n10827 ft"));
        String calculations = shown(tablet.findViewById(R.id.calculations_panel));
        assertTrue(calculations, calculations.contains("Pressure altitude\n-409 ft")); // Q1028, -9 ft

        // text size: 14 sp and 16 sp by turns, kept in the preferences
        TextView metar = tablet.findViewById(R.id.metar_raw_content_text);
        // Dividing the pixel size by scaledDensity turns it back into sp, so 16 and 14 can be
        // compared directly.
        float density = tablet.getResources().getDisplayMetrics().scaledDensity;
        AppHost.click(root, R.id.main_page_text_size_button);
        assertEquals(16f, metar.getTextSize() / density, 0.01);
        // The stored text-size index is 1 for 16 sp and 0 for 14 sp, and each click switches
        // between them.
        assertEquals(1, new PreferenceLoader(AppHost.app()).getTextSize());
        AppHost.click(root, R.id.main_page_text_size_button);
        assertEquals(14f, metar.getTextSize() / density, 0.01);
        assertEquals(0, new PreferenceLoader(AppHost.app()).getTextSize());

        // night mode (pro): on and off
        int day = ((android.graphics.drawable.ColorDrawable) tablet.findViewById(R.id.station_details_header_panel).getBackground()).getColor();
        AppHost.click(root, R.id.main_page_nightmode_button);
        assertTrue(new PreferenceLoader(AppHost.app()).isNightMode());
        assertEquals(tablet.getColor(R.color.title_bg_color_night),
                ((android.graphics.drawable.ColorDrawable) tablet.findViewById(R.id.station_details_header_panel).getBackground()).getColor());
        // Night mode also turns the station code text white.
        assertEquals(android.graphics.Color.WHITE, ((TextView) tablet.findViewById(R.id.station_code_text)).getCurrentTextColor());
        AppHost.click(root, R.id.main_page_nightmode_button);
        assertFalse(new PreferenceLoader(AppHost.app()).isNightMode());
        assertEquals(day, ((android.graphics.drawable.ColorDrawable) tablet.findViewById(R.id.station_details_header_panel).getBackground()).getColor());
    }

    /**
     * Portrait qualifiers here override the class's landscape ones for this test only.
     */
    @Test
    @Config(qualifiers = "w800dp-h1280dp-xlarge-port")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void inPortraitTheStationsButtonSlidesTheListInAndEditGroupRenamesAndSorts() throws Exception {
        Activity tablet = start("EHRD", "EHAM");
        View root = tablet.getWindow().getDecorView();
        View list = tablet.findViewById(R.id.list_fragment_container);
        // In portrait the station list starts hidden until the stations button is pressed.
        assertEquals(View.INVISIBLE, list.getVisibility());
        AppHost.click(root, R.id.stations_button_portrait_only);
        assertEquals(View.VISIBLE, list.getVisibility());

        // the group row's arrow: rename, sort by station name
        ListView groups = tablet.findViewById(R.id.station_group_list_listview);
        AppHost.waitUntil(() -> groups.getAdapter().getCount() > 1, 10);
        // The rows must be laid out before getChildAt(1) returns the group row whose arrow is
        // clicked.
        AppHost.idle(1);
        groups.getChildAt(1).findViewById(R.id.group_list_row_imageview).performClick();
        Intent edit = shadowOf(AppHost.app()).peekNextStartedActivity();
        Activity editor = follow(tablet, edit);
        assertTrue(editor instanceof TabEditGroup);
        ((EditText) editor.findViewById(R.id.edit_group_name_edit)).setText(" Dutch  fields. ");
        ((Spinner) editor.findViewById(R.id.spinner1)).setSelection(2);
        AppHost.click(editor.getWindow().getDecorView(), R.id.edit_group_ok_button);
        back(tablet, edit, editor);
        // " Dutch  fields. " is shown as "Dutch fields": outer spaces trimmed, the double space
        // collapsed and the trailing period dropped.
        assertTrue(shown(groups), shown(groups).contains("Dutch fields (2)"));

        ListView stations = openGroup(tablet);
        // EHAM is first after the sort even though start was given EHRD first.
        AppHost.waitUntil(() -> stations.getCount() == 2 && ((Station) stations.getItemAtPosition(0)).Code.equals("EHAM"), 10);

        // "+" opens the station search; a station added there is in the list on return
        AppHost.click(root, R.id.station_list_add_button);
        Intent add = shadowOf(AppHost.app()).peekNextStartedActivity();
        Activity search = follow(tablet, add);
        assertTrue(search instanceof TabStationSearchActivity);
        ((EditText) search.findViewById(R.id.input_search_query)).setText("EHGG");
        ListView results = search.findViewById(R.id.station_list);
        AppHost.waitUntil(() -> results.getAdapter() != null && results.getCount() == 1, 10);
        AppHost.tap(results, 0);
        AppHost.click(search.getWindow().getDecorView(), R.id.add_selected_station_button);
        back(tablet, add, search);
        // The added station lands at position 1, between the other two, under the name sort.
        AppHost.waitUntil(() -> stations.getCount() == 3 && ((Station) stations.getItemAtPosition(1)).Code.equals("EHGG"), 10); // Groningen

        // picking a station slides the list out again and shows it
        showStation(tablet, stations, 0, "AMS-EHAM");
        // Picking a station hides the list again in portrait.
        assertEquals(View.INVISIBLE, list.getVisibility());
        AppHost.screenshot(root, "tablet-portrait");
        AppHost.click(root, R.id.stations_button_portrait_only);
        AppHost.screenshot(root, "tablet-portrait-list");
        // A tap on the overlay beside the list also hides it.
        AppHost.click(root, R.id.popOverlayContainer);
        assertEquals(View.INVISIBLE, list.getVisibility());
    }

    @Test
    public void theFirstStartRenamesFajsAndAPushByANewIntentShowsItsMessage() throws Exception {
        // Seeds a weather row stored under the code FAJS but linked to the FAOR station, in group
        // 1.
        Station faor = new Station().getStationBasedOnId("FAOR");
        StationWeather old = new StationWeather();
        old.StationId = faor.PrimaryKey;
        old.StationCode = "FAJS";
        old.StationName = faor.Name;
        old.Mygroupid = 1;
        old.save();
        Activity tablet = start("EHAM");
        // After the first start, that row is stored under FAOR.
        assertEquals("FAOR", new StationWeather().getStationWeather("FAOR").StationCode);
        // The stored value is 12 after start; 10 is only the default getInt returns when the key
        // is absent, so the check fails if start never wrote it.
        assertEquals(12, AppHost.app().getSharedPreferences("aero_weather_prefs", 0).getInt("updatedbval", 10));

        // Keeps the dialog from before, so it can be shown that an intent without push extras
        // opens no new one.
        Dialog before = AppHost.dialog();
        Intent other = new Intent(tablet, AeroWeatherTab.class).putExtra("isLanguageChange", false);
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(tablet, other);
        AppHost.idle(1);
        assertEquals(before, AppHost.dialog()); // no push, no message

        Intent push = new Intent(tablet, AeroWeatherTab.class);
        push.putExtra("type", "info");
        push.putExtra("title", "Runway works");
        push.putExtra("firebasemessage", "EHAM 18C closed tonight");
        // A new intent carrying type, title and message extras opens a styled dialog with that
        // title and text.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(tablet, push);
        AppHost.idle(1);
        Dialog message = AppHost.dialog();
        assertTrue(message.isShowing());
        assertEquals("Runway works", ((TextView) message.findViewById(R.id.md_styled_dialog_title)).getText().toString());
        assertEquals("EHAM 18C closed tonight", ((TextView) message.findViewById(R.id.md_styled_dialog_description)).getText().toString());
        // For an "info" message the get-now button is hidden.
        assertEquals(View.GONE, message.findViewById(R.id.btnGetNow).getVisibility());
    }
}
