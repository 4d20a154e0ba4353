/*
 * Runs the app under a Dutch device configuration. The test opens settings from the main screen
 * through SettingsTest's helpers, picks the first language and checks that it lands in shared
 * preferences. Leaving the page brings up a restart dialog. Confirming it sends a launcher intent
 * that clears the task, and the restarted main activity runs in English with the language-change
 * flag set.
 */
package nl.belnotro.aeroweather.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import nl.belnotro.aeroweather.AeroWeather;
import nl.belnotro.aeroweather.DeviceSelectionActivity;
import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.host.AppHost;
import nl.belnotro.aeroweather.utils.Language;

/** Choosing the app language stores it and restarts the app through the launcher, in that language. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "nl") // the device is set to another language than the one chosen
public class LanguageTest {

    @Test
    public void choosingALanguageStoresItAndRestartsTheAppInIt() throws Exception {
        AppHost host = new AppHost();
        Activity main = host.launchMain();
        SettingsTest.openSettings(main);
        Activity settings = host.follow();
        View root = settings.getWindow().getDecorView();
        SharedPreferences stored = AppHost.app().getSharedPreferences("aero_weather_prefs", 0);
        // The key is absent before choosing, so the later check proves that the tap wrote it.
        assertFalse(stored.contains("app_language"));

        AppHost.click(root, R.id.general_info_app_langugae);
        ListView languages = root.findViewById(R.id.settings_listview);
        assertEquals(Language.getAllLanguages().size(), languages.getCount());
        // Position 0 of the list must be English, as the next assertion checks.
        languages.performItemClick(languages.getChildAt(0), 0, 0);
        assertEquals(Language.English.getValue(), stored.getString("app_language", null));

        // leaving the list asks to restart; Restart starts the launcher, which passes the flag on
        SettingsTest.back(settings);
        assertTrue(AppHost.dialog().isShowing());
        AppHost.answer(AlertDialog.BUTTON_POSITIVE);
        // peek leaves the intent queued, so host.follow can still start it.
        Intent launcher = shadowOf(AppHost.app()).peekNextStartedActivity();
        assertEquals(DeviceSelectionActivity.class.getName(), launcher.getComponent().getClassName());
        // The flag is tested as a bit, since other flags may be set together with it.
        assertTrue((launcher.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        Activity restarted = host.follow();
        assertTrue(restarted instanceof AeroWeather);
        // The extra reaching AeroWeather shows that the launcher passed the flag on.
        assertTrue(restarted.getIntent().getBooleanExtra("isLanguageChange", false));
        // The locale is English even though the device qualifier is nl.
        assertEquals(Language.English.getValue(), restarted.getResources().getConfiguration().locale.getLanguage());
    }
}
