/*
 * Runs the launcher start through AppHost under Robolectric. A first run on a phone passes the
 * disclaimer and ends in the main activity, and a later start goes straight there. A recreate
 * during the splash starts the next activity just once, and a large landscape screen ends in the
 * tablet activity.
 */
package nl.belnotro.aeroweather.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import nl.belnotro.aeroweather.AeroWeather;
import nl.belnotro.aeroweather.AeroWeatherTab;
import nl.belnotro.aeroweather.AeroweatherApplication;
import nl.belnotro.aeroweather.DeviceSelectionActivity;
import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.entity.Group;
import nl.belnotro.aeroweather.loaders.PreferenceLoader;

/** The start from the launcher, as a device runs it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunOnAPhoneReachesTheStationListAfterIAgree() throws Exception {
        AppHost host = new AppHost();
        host.start(AppHost.launchIntent());
        Dialog disclaimer = AppHost.dialog();
        // A fresh store counts as a first run, so the disclaimer dialog is expected to be up.
        assertTrue(disclaimer.isShowing());
        AppHost.click(disclaimer.getWindow().getDecorView(), R.id.i_agree_button);
        Activity main = host.follow();
        assertTrue(main instanceof AeroWeather);
        assertFalse(new PreferenceLoader(AppHost.app()).isInitialRun());
        assertEquals("Stations", new Group().getAllGroups(null).get(0).name);

        // a later start skips the disclaimer
        AppHost again = new AppHost();
        again.start(AppHost.launchIntent());
        assertTrue(again.follow() instanceof AeroWeather);
        // Still one group: the second start adds no default group of its own.
        assertEquals(1, new Group().getAllGroups(null).size());

        // turned during the splash, it still opens the main screen once
        Robolectric.buildActivity(DeviceSelectionActivity.class, AppHost.launchIntent()).setup().recreate();
        AppHost.idle(2);
        // One started activity after the recreate and then none; a second launch would leave a
        // non-null second result.
        assertNotNull(shadowOf(AppHost.app()).getNextStartedActivity());
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    public void aLargeScreenReachesTheTabletScreen() throws Exception {
        // The @Config qualifiers give an xlarge landscape screen of 1280 by 800 dp, and the start
        // is expected to route it to AeroWeatherTab.
        Activity main = new AppHost().launchMain();
        assertTrue(main instanceof AeroWeatherTab);
        assertTrue(((AeroweatherApplication) main.getApplication()).isTablet);
    }
}
