/*
 * Opens a station's details, waits for the third panel, and taps it to reach the map screen. The
 * map fragment is there even though the host lacks Play services, and it shows that library's
 * message in place of a map. The test then switches between the map and satellite buttons, where
 * each tap selects its own button and clears the other.
 */
package nl.belnotro.aeroweather.stations;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.activity.StationMapFragmentActivity;
import nl.belnotro.aeroweather.host.AppHost;

/** The map of a station opens from its details; the host has no Play services. */
@RunWith(RobolectricTestRunner.class)
public class StationMapTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theMapScreenOpensFromDetails() throws Exception {
        AppHost.group("Stations", 1, "EHAM");
        AppHost host = new AppHost();
        host.launchMain();
        AppHost.tapRow(AppHost.stations(host.current), "EHAM");
        Activity details = host.follow();
        // The third panel is enabled only after the details have loaded, so tapping it earlier
        // would do nothing.
        AppHost.waitUntil(() -> details.findViewById(R.id.thirdPanel).isEnabled(), 10);
        Activity map = Screens.tap(host, R.id.thirdPanel);
        assertTrue(map instanceof StationMapFragmentActivity);

        // the Maps library's own fragment, showing its message instead of a map
        assertTrue(((FragmentActivity) map).getSupportFragmentManager().findFragmentById(R.id.map)
                instanceof SupportMapFragment);
        List<String> texts = AppHost.texts(Screens.root(map));
        // The failure message lists every text on the screen.
        assertTrue(texts.toString(), texts.contains(
                "Pilot Weather won't run without Google Play services, which are not supported by your device."));
        View mapButton = map.findViewById(R.id.map_map_button);
        View satellite = map.findViewById(R.id.map_satellite_button);
        // The map button is selected when the screen opens.
        assertTrue(mapButton.isSelected());
        AppHost.click(Screens.root(map), R.id.map_satellite_button);
        assertTrue(satellite.isSelected());
        assertFalse(mapButton.isSelected());
        AppHost.screenshot(Screens.root(map), "stations-map-satellite");
        AppHost.click(Screens.root(map), R.id.map_map_button);
        assertTrue(mapButton.isSelected());
        assertFalse(satellite.isSelected());
    }
}
