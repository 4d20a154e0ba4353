/*
 * Shows that unit and format choices reach the screens. The test refreshes a one-station list and
 * notes its Celsius and hPa values. It then picks a temperature, pressure, visibility and
 * coordinate unit and turns on local time in settings. The test returns the settings result to the
 * main screen by hand and checks the converted values in the list row and in the details.
 */
package nl.belnotro.aeroweather.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.activity.StationDetailsActivity;
import nl.belnotro.aeroweather.host.AppHost;

/** Units and formats chosen in the settings change what the station list and the details show. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnitsTest {

    @Test
    public void fahrenheitInHgKmDmsAndLocalTimeShowInTheListAndDetails() throws Exception {
        AppHost.group("Stations", 1, "EHAM");
        AppHost host = new AppHost();
        Activity main = host.launchMain();
        View list = main.getWindow().getDecorView();
        AppHost.click(list, R.id.station_list_refresh_button);
        // Waits for refreshed data before the Celsius reading is checked, with a limit of 20.
        AppHost.waitUntil(() -> SettingsTest.texts(main).contains("1028 hPa"), 20);
        assertTrue(SettingsTest.texts(main).contains("6 °C"));

        Intent settingsIntent = SettingsTest.openSettings(main);
        Activity settings = host.follow();
        View root = settings.getWindow().getDecorView();
        AppHost.click(root, R.id.display_panel_units);
        // Positions 1, 1, 1 and 2 choose °F, inHg, km and degrees-minutes-seconds. Each back
        // closes one choice list.
        SettingsTest.pick(root, R.id.unit_settings_temperature_units_panel, 1);
        SettingsTest.back(settings);
        SettingsTest.pick(root, R.id.unit_settings_pressure_units_panel, 1);
        SettingsTest.back(settings);
        SettingsTest.pick(root, R.id.unit_settings_visibility_units_panel, 1);
        SettingsTest.back(settings);
        SettingsTest.pick(root, R.id.unit_settings_coordinates_units_panel, 2);
        SettingsTest.back(settings);
        AppHost.screenshot(root, "settings-units-chosen");
        // The first back leaves the units page. The two backs after the format page leave it and
        // then close settings.
        SettingsTest.back(settings);
        AppHost.click(root, R.id.display_panel_format);
        AppHost.click(root, R.id.local_time_settings_panel);
        AppHost.screenshot(root, "settings-format");
        SettingsTest.back(settings);
        SettingsTest.back(settings);
        // The result is handed to main by hand so that the list redraws in the new units.
        shadowOf(main).receiveResult(settingsIntent, Activity.RESULT_CANCELED, null);

        // the list: 6 °C = 43 °F, 1028 hPa = 30.36 inHg, visibility 0400 m = 0.4 km
        AppHost.waitUntil(() -> SettingsTest.texts(main).contains("30.36 inHg"), 20);
        AppHost.screenshot(list, "list-units");
        String row = SettingsTest.texts(main);
        assertTrue(row, row.contains("43 °F") && row.contains("0.4 km"));
        // No Celsius may be left anywhere on the list screen.
        assertFalse(row.contains("°C"));

        ListView stations = list.findViewById(R.id.station_list_listview);
        stations.performItemClick(stations.getChildAt(0), 0, 0);
        Activity details = host.follow();
        assertTrue(details instanceof StationDetailsActivity);
        // The second selector button shows the details whose text is checked below.
        AppHost.click(details.getWindow().getDecorView(), R.id.text_button_2);
        AppHost.screenshot(details.getWindow().getDecorView(), "details-units");
        String shown = SettingsTest.texts(details);
        assertTrue(shown, shown.contains("°F") && shown.contains("inHg") && shown.contains(" km"));
        assertFalse(shown, shown.contains("°C") || shown.contains("hPa"));
        // coordinates in degrees, minutes and seconds; times in local time
        assertTrue(shown, shown.matches("(?s).*52° 18' \\d+\" N.*") && shown.contains("Times are shown in local time"));
    }
}
