/*
 * Checks nearby-station lookup from three places: the add screen's nearby button, the neighbour
 * panel of a station's details, and the premium nearby group. Screens.locate sets a GPS last known
 * fix, and Screens.allowLocation answers the permission prompt. Rows are compared as text, with
 * distances given in nautical miles. The first test adds two stations from the device's position
 * and a third from EHAM's neighbours. The second test checks the ordering of the raw Station
 * lookup, the group's dialog when both providers are off, the list once a fix arrives, and that
 * Yes opens the location settings.
 */
package nl.belnotro.aeroweather.stations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.belnotro.aeroweather.AeroWeather;
import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.activity.NearByStationListActivity;
import nl.belnotro.aeroweather.entity.Station;
import nl.belnotro.aeroweather.host.AppHost;
import nl.belnotro.aeroweather.loaders.PreferenceLoader;

/** Nearby stations from the device location and from a station. */
@RunWith(RobolectricTestRunner.class)
public class NearbyStationsTest {

    /** Utrecht: between the Dutch airports. */
    static final double LAT = 52.09, LON = 5.12;

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void nearbyStationsFromTheDeviceAndFromAStationAreAdded() throws Exception {
        // The fix is set before launch, so it is already the last known location when the screen
        // asks for it.
        Screens.locate(LAT, LON);
        AppHost host = new AppHost();
        host.launchMain();
        Activity search = Screens.tap(host, R.id.station_list_add_button);
        // the first tap asks for the location permission; with it, the next tap lists the stations
        AppHost.click(Screens.root(search), R.id.nearbystationsbutton);
        // allowLocation needs the prompt that the first tap started; it throws if no prompt was
        // started or if fine location was not requested.
        Screens.allowLocation(search);
        AppHost.click(Screens.root(search), R.id.nearbystationsbutton);
        AppHost.waitUntil(() -> search.findViewById(R.id.nearbylistheader).isShown(), 10);
        // The sixth text on the screen must be the position line; LAT and LON are shown to two
        // decimals, and the text after the parenthesis is not checked.
        assertTrue(AppHost.texts(Screens.root(search)).get(5).startsWith("Current location: 52.09° N  5.12° E ("));
        ListView list = search.findViewById(R.id.station_list);
        List<String> rows = AppHost.rows(list);
        // From Utrecht the rows come nearest first: 19, 26 and 27 NM.
        assertEquals("EHAM AMS 19.0 NM Amsterdam Schiphol Netherlands", rows.get(0));
        assertEquals("EHRD RTM 26.0 NM Rotterdam The Hague Netherlands", rows.get(1));
        assertEquals("EHLE LEY 27.0 NM Lelystad Netherlands", rows.get(2));
        AppHost.screenshot(Screens.root(search), "stations-nearby-search");
        AppHost.tapRow(list, "EHAM");
        AppHost.tapRow(list, "EHRD");
        // Adding closes the search screen, and Screens.back delivers its result to the main
        // screen.
        AppHost.click(Screens.root(search), R.id.add_selected_station_button);
        Activity main = Screens.back(host);
        ListView stations = main.findViewById(R.id.station_list_listview);
        AppHost.waitUntil(() -> Screens.codes(stations).equals(Arrays.asList("EHAM", "EHRD")), 10);

        // from the details of a station: its neighbours, nearest first, the group's marked
        AppHost.tapRow(stations, "EHAM");
        Activity details = host.follow();
        // The fourth panel is enabled only once the details have loaded, so the test waits before
        // tapping it.
        AppHost.waitUntil(() -> details.findViewById(R.id.fourthPanel).isEnabled(), 10);
        Activity nearby = Screens.tap(host, R.id.fourthPanel);
        assertTrue(nearby instanceof NearByStationListActivity);
        ListView nearbyList = nearby.findViewById(R.id.nearby_station_list);
        // Measured from EHAM itself, EHAM is 0.0 NM away; the group's members show Already added
        // where the country otherwise appears.
        assertEquals(Arrays.asList("EHAM AMS 0.0 NM Amsterdam Schiphol Already added",
                "EHRD RTM 24.0 NM Rotterdam The Hague Already added",
                "EHLE LEY 29.0 NM Lelystad Netherlands"), AppHost.rows(nearbyList).subList(0, 3));
        AppHost.screenshot(Screens.root(nearby), "stations-nearby-list");
        AppHost.tapRow(nearbyList, "EHLE");
        AppHost.click(Screens.root(nearby), R.id.add_selected_station_button);
        // Two Backs: from the nearby list to the details, then from the details to the main
        // screen.
        Screens.back(host);
        Screens.back(host);
        AppHost.waitUntil(() -> Screens.codes(stations).equals(Arrays.asList("EHAM", "EHRD", "EHLE")), 10);
    }

    /**
     * The nearby group (pro, first row of the groups screen): with no provider on it asks to
     * enable one; with a fix it lists the nearest stations first; it offers no Clear.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theNearbyGroupFollowsTheLocation() throws Exception {
        // nearest first, within 2.3 degrees
        Station here = new Station();
        // This Station serves only as a position for the lookup.
        here.Latitude = LAT;
        here.Longitude = LON;
        List<String> near = new ArrayList<>();
        // The result comes sorted by distance, with each station's distance filled in; its twelve
        // entries are the count the nearby group reports further down.
        for (Station station : here.getAllNearByStations(null, here, 150)) near.add(station.Code + " " + station.distance);
        assertEquals(Arrays.asList("EHAM 19.0", "EHRD 26.0", "EHLE 27.0", "EHEH 40.0", "EHKD 52.0", "EBAW 59.0",
                "EHBK 75.0", "EBBR 75.0", "EDDL 78.0", "EHGG 82.0", "EBOS 100.0", "EDDK 106.0"), near);

        // Premium mode makes the groups screen, and with it the nearby group, appear at launch.
        new PreferenceLoader(AppHost.app()).setPremiumModeEnabled(true);
        LocationManager manager = (LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With both providers off, opening the group shows the enable dialog.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        AppHost host = new AppHost();
        ListView groups = host.launchMain().findViewById(R.id.station_group_list_listview);
        AppHost.tapRow(groups, "Nearby stations");
        // open starts only the next activity without following it, so main is the stations screen
        // showing the dialog.
        Activity main = Screens.open(host);
        assertTrue(main instanceof AeroWeather);
        AlertDialog enable = (AlertDialog) AppHost.dialog();
        assertTrue(AppHost.texts(enable.getWindow().getDecorView())
                .contains("Your Location Service seems to be disabled, do you want to enable it?"));
        AppHost.answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(enable.isShowing());

        // the location is turned on and the permission allowed; the next fix fills the list
        Location fix = Screens.locate(LAT, LON);
        Screens.allowLocation(main);
        // simulateLocation hands the fix to the registered listeners, and the list is filled from
        // it.
        shadowOf(manager).simulateLocation(fix);
        View progress = main.findViewById(R.id.station_list_progress_bar);
        AppHost.waitUntil(() -> progress.getVisibility() != View.VISIBLE, 20);
        List<String> rows = AppHost.rows(main.findViewById(R.id.station_list_listview));
        // In the group's rows the distance comes last, unlike the search rows, where it follows
        // the IATA code.
        assertTrue(rows.get(0), rows.get(0).startsWith("EHAM AMS Amsterdam Schiphol") && rows.get(0).endsWith("19.0 NM"));
        assertTrue(rows.get(1), rows.get(1).startsWith("EHRD") && rows.get(1).endsWith("26.0 NM"));
        assertTrue(AppHost.texts(Screens.root(main)).contains("Nearby stations(12)"));
        AppHost.screenshot(Screens.root(main), "stations-nearby-group");
        PopupMenu menu = Screens.overflow(main);
        // The nearby group offers no Clear, while Settings stays available.
        assertFalse(menu.getMenu().findItem(R.id.main_menu_item_clear).isVisible());
        assertTrue(menu.getMenu().findItem(R.id.main_menu_item_settings).isVisible());

        // "Yes" in the dialog opens the location settings
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // GPS is off again and the network provider stays off from before, so the dialog returns
        // on this new start.
        host = new AppHost();
        AppHost.tapRow(host.launchMain().findViewById(R.id.station_group_list_listview), "Nearby stations");
        Screens.open(host);
        AppHost.answer(DialogInterface.BUTTON_POSITIVE);
        // Yes must start an activity with the system's location settings action.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(AppHost.app()).getNextStartedActivity().getAction());
    }
}
