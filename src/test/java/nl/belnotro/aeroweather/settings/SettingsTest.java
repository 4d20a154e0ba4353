/*
 * Tests the settings screen and holds the helpers that the other settings tests share: opening
 * settings from the overflow menu, picking a row in a choice list, pressing back and gathering all
 * visible text. One test walks every page from the main screen and ends with a reset. Because
 * settings are started for a result, the test must deliver that result to the main activity itself
 * before the list reloads. The other test starts settings on its own and reads each stored choice
 * back through the PreferenceLoader singleton after tapping it.
 */
package nl.belnotro.aeroweather.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;

import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.activity.PreferencesScreenActivity;
import nl.belnotro.aeroweather.entity.Group;
import nl.belnotro.aeroweather.host.AppHost;
import nl.belnotro.aeroweather.loaders.PreferenceLoader;
import nl.belnotro.aeroweather.parsing.converters.DistanceConverter;

/** The settings screen, its pages and the choices it stores. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    /** Taps the overflow menu of the station list and its Settings item. */
    static Intent openSettings(Activity main) {
        // The Settings item is fired through the popup menu's identifier action, not by tapping a
        // view.
        AppHost.click(main.getWindow().getDecorView(), R.id.menuOverflow);
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.main_menu_item_settings, 0);
        // The intent is returned so that callers can later pass it to receiveResult, pairing the
        // result with this request.
        return shadowOf(main).peekNextStartedActivityForResult().intent;
    }

    /** Opens a picker row (a panel that shows a list of choices) and taps the choice at position. */
    static void pick(View root, int panel, int position) {
        AppHost.click(root, panel);
        ListView list = root.findViewById(R.id.settings_listview);
        // Passes the row view, its position, and the position again as id. getChildAt counts
        // visible rows only, so the position must be on screen.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    static void back(Activity activity) {
        ((FragmentActivity) activity).getOnBackPressedDispatcher().onBackPressed();
        AppHost.idle(1);
    }

    static String texts(Activity activity) {
        // Joins every visible text into one string, so contains matches a fragment of any view.
        return AppHost.texts(activity.getWindow().getDecorView()).toString();
    }

    @Test
    public void theSettingsMenuOpensEveryPageAndResetEmptiesTheList() throws Exception {
        AppHost.group("Stations", 1, "EHAM");
        AppHost host = new AppHost();
        Activity main = host.launchMain();
        // The station name must appear before the menu is opened, with a limit of 20.
        AppHost.waitUntil(() -> texts(main).contains("Amsterdam Schiphol"), 20);

        Intent settingsIntent = openSettings(main);
        Activity settings = host.follow();
        assertTrue(settings instanceof PreferencesScreenActivity);
        View root = settings.getWindow().getDecorView();
        AppHost.screenshot(root, "settings-main");

        // help and support: their web views load the maker's pages
        int[][] pages = {{R.id.settings_page_helpPanel, R.string.help_file_url}, {R.id.settings_page_supportPanel, R.string.support_website}};
        for (int[] page : pages) {
            AppHost.click(root, page[0]);
            assertEquals(settings.getString(page[1]), shadowOf((WebView) root.findViewById(R.id.wbvWebSite)).getLastLoadedUrl());
            back(settings);
        }
        AppHost.click(root, R.id.settings_page_disclaimer_Panel);
        assertTrue(texts(settings).contains("must not be used for navigation"));
        back(settings);

        // the other products of the service, without this app itself; a row opens its store page
        AppHost.click(root, R.id.settings_page_products_Panel);
        ListView products = root.findViewById(R.id.lstOthersList);
        // Waits for three products, then idles so the rows are laid out before getChildAt and the
        // text check.
        AppHost.waitUntil(() -> products.getAdapter().getCount() == 3, 10);
        AppHost.idle(2);
        AppHost.screenshot(root, "settings-products");
        String shown = texts(settings);
        assertTrue(shown, shown.contains("Crosswind Calculator") && shown.contains("Pilot Logbook") && shown.contains("Sunrise and Sunset"));
        // This app's own product must be left out of the list.
        assertFalse(shown.contains("Pilot Weather Lite"));
        // Row 1 opens a store page, whose data URI is checked.
        products.performItemClick(products.getChildAt(1), 1, 1);
        assertEquals("market://details?id=nl.belnotro.logbook", shadowOf(settings).getNextStartedActivity().getDataString());
        back(settings);

        // feedback: a chooser over a mail to support
        AppHost.click(root, R.id.settings_page_feedback_Panel);
        // The started activity is a chooser, and the mail intent sits inside it as EXTRA_INTENT.
        Intent mail = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@mail.example", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(" Feedback"));

        // reset, after Yes, removes the stations; the list is reloaded when settings close
        AppHost.click(root, R.id.settings_page_reset_panel);
        // Yes is the positive button. The first group is empty right after it, before settings
        // close.
        AppHost.answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(new Group().getAllGroups(null).get(0).getStations(null).isEmpty());
        back(settings);
        // Back on the main settings page finishes the activity.
        assertTrue(settings.isFinishing());
        // Robolectric does not return results by itself, so RESULT_CANCELED is handed to main
        // here. The list then reloads without EHAM.
        shadowOf(main).receiveResult(settingsIntent, Activity.RESULT_CANCELED, null);
        AppHost.idle(2);
        assertFalse(texts(main).contains("EHAM"));
    }

    @Test
    public void eachChoiceIsStoredUnderTheKeyTheAppReads() throws Exception {
        AppHost host = new AppHost();
        // Started directly with no main screen behind it, since only stored values are checked.
        Activity settings = host.start(new Intent(AppHost.app(), PreferencesScreenActivity.class));
        View root = settings.getWindow().getDecorView();
        PreferenceLoader prefs = PreferenceLoader.getInstance();

        AppHost.click(root, R.id.general_info_load_data_on_startup);
        assertTrue(prefs.loadDataOnStartup());

        // The overview-list page is opened, two rows are toggled, and back returns to the main
        // page.
        AppHost.click(root, R.id.display_panel_overview_list);
        AppHost.click(root, R.id.overview_list_metar_raw_settings_panel);
        AppHost.click(root, R.id.overview_list_station_code_iata_settings_panel);
        assertTrue(prefs.showRawText());
        assertEquals("iata", prefs.getStationCodeInOverViewListPreference());
        back(settings);

        AppHost.click(root, R.id.display_panel_format);
        // Six toggles, each clicked once; all must read true afterwards.
        int[] toggles = {R.id.local_time_settings_panel, R.id.moon_data_settings_panel, R.id.rmk_settings,
                R.id.calculations_settings_panel, R.id.noaa_heat_index_settings_panel, R.id.mil_code_settings_panel};
        for (int toggle : toggles) AppHost.click(root, toggle);
        assertTrue(prefs.showLocalTimes() && prefs.showMoonData() && prefs.showRemarks() && prefs.showCalculations()
                && prefs.showHeatIndex() && prefs.isMILCode());
        // Each pick opens a choice list and back closes it. Positions 1, 2 and 2 give "ICAO",
        // "Off" and "nautical". The last back leaves the format page.
        pick(root, R.id.flight_Rules_settings, 1);
        back(settings);
        pick(root, R.id.wind_direction_settings, 2);
        back(settings);
        pick(root, R.id.civil_twilight_settings_panel, 2);
        back(settings);
        assertEquals("ICAO", prefs.getFlightRule());
        assertEquals("Off", prefs.getWindDirectionIndicator());
        assertEquals("nautical", prefs.getTwilightPreference());
        back(settings);

        AppHost.click(root, R.id.display_panel_units);
        // Picks position 2 for wind and position 1 for altitude, distance and runway. These map to
        // "km/h", "meter", "KM" and "meter".
        pick(root, R.id.unit_settings_wind_units_panel, 2);
        back(settings);
        pick(root, R.id.unit_settings_altitude_units_panel, 1);
        back(settings);
        pick(root, R.id.unit_settings_distance_units_panel, 1);
        back(settings);
        pick(root, R.id.unit_settings_runway_units_panel, 1);
        back(settings);
        AppHost.screenshot(root, "settings-units");
        List<String> units = AppHost.texts(root);
        assertTrue(units.toString(), units.contains("Kilometres per hour (km/h)") && units.contains("Kilometres (km)")
                && units.contains("Metres (m)"));
        assertEquals("km/h", prefs.getWindUnit());
        assertEquals("meter", prefs.getAltitudeUnit());
        assertEquals("meter", prefs.getRunwayUnit());
        // the distance values are the ones the converter and the list adapters compare
        assertEquals("KM", prefs.getDistanceUnit());
        // Amsterdam to Brussels, roughly 158 km or 85 NM. Switching the stored unit to "NM" with
        // no UI should divide the result by 1.852, within 0.02.
        double km = DistanceConverter.calculateDistance(52.3086, 4.7639, 50.9014, 4.4844);
        prefs.setPreference("distance_unit_list_preference", "NM");
        double nm = DistanceConverter.calculateDistance(52.3086, 4.7639, 50.9014, 4.4844);
        assertEquals(1.852, km / nm, 0.02);
    }
}
