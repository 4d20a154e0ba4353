/*
 * Checks the station details screen with every optional panel turned on in the preferences before
 * it opens. A warm METAR and a TAF with a BECMG line are seeded for EHAM, and the texts on screen
 * are checked in order, both raw and after switching to decoded view. These include the clocks,
 * twilight, moon, decoded weather, calculations, heat index, runway wind components and station
 * data. A refresh from the overflow menu must then bring newer reports. A second test checks the
 * freezing level for a temperature below zero.
 */
package nl.belnotro.aeroweather.weather;

import static nl.belnotro.aeroweather.host.AppHost.text;
import static nl.belnotro.aeroweather.weather.Stations.ago;
import static nl.belnotro.aeroweather.weather.Stations.hour;
import static nl.belnotro.aeroweather.weather.Stations.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.activity.StationDetailsActivity;
import nl.belnotro.aeroweather.entity.Group;
import nl.belnotro.aeroweather.host.AppHost;
import nl.belnotro.aeroweather.loaders.PreferenceLoader;

/** A station's details: reports raw and decoded, clocks, sun, moon, station panel, runways, calculations, heat index, refresh. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class StationDetailsTest {

    @Test
    public void detailsShowTheDecodedReportsAndStationPanelsAndRefresh() throws Exception {
        // commit writes the preferences synchronously, so they are stored before the details open.
        AppHost.app().getSharedPreferences(PreferenceLoader.SHARED_PREF_NAME, 0).edit()
                .putBoolean(PreferenceLoader.SHOW_RUNWAYS_PREF_KEY, true)
                .putBoolean(PreferenceLoader.SHOW_MOON_DATA_PREF_KEY, true)
                .putBoolean(PreferenceLoader.SHOW_CALCULATIONS_PREF_KEY, true)
                .putBoolean(PreferenceLoader.SHOW_HEAT_INDEX_PREF_KEY, true)
                .putString(PreferenceLoader.TWILIGHT_PREF_KEY, "civil").commit();
        Group group = AppHost.group("Holland", 1);
        String metar = "EHAM " + ago(200) + "Z 27020KT 9999 FEW020 31/22 Q1012";
        // The TAF's second line starts with spaces, so the decoded view must handle a report that
        // spans lines.
        String taf = "EHAM " + ago(230) + "Z " + hour(-3) + "/" + hour(21) + " 27020KT 9999 FEW020\n     BECMG " + hour(1) + "/" + hour(3) + " 4000 BR BKN004";
        AppHost.addStation(group, "EHAM", metar, taf);
        // A second station with no reports, stored as "--" for both.
        AppHost.addStation(group, "EGLL", "--", "--");

        Activity details = new AppHost().openStation("Holland", "EHAM");
        assertTrue(details instanceof StationDetailsActivity);

        List<String> shown = texts(details);
        // clocks (UTC shown as the time of day), sun with civil twilight, moon
        assertEquals(Arrays.asList("AMS-EHAM", "Amsterdam Schiphol", "Netherlands", "UTC:"), shown.subList(0, 4));
        assertTrue(shown.get(4), shown.get(4).matches("\\d\\d:\\d\\d"));
        assertEquals("Local time:", shown.get(5));
        assertEquals(Arrays.asList("Sunrise:", "Sunset:"), Arrays.asList(shown.get(8), shown.get(10)));
        // With civil twilight each sun time is shown as two times joined by an arrow.
        assertTrue(shown.get(9) + shown.get(11), shown.get(9).matches("\\d\\d:\\d\\d→\\d\\d:\\d\\d") && shown.get(11).matches("\\d\\d:\\d\\d→\\d\\d:\\d\\d"));
        assertTrue(shown.get(12).startsWith("Moon phase : "));
        // raw reports, then decoded
        assertTrue(shown.contains(metar));
        // 200 or 201 minutes, allowing for a minute tick between seeding and display.
        assertTrue(text(details, R.id.metar_time_label).matches("(?s).*\\n20[01] minutes old"));
        assertTrue(text(details, R.id.taf_raw_content_text).startsWith("EHAM "));
        AppHost.click(details.getWindow().getDecorView(), R.id.text_button_2);
        shown = texts(details);
        assertIn(shown, "Wind:", "270° 20 kts", "Visibility:", "10 km or more", "Clouds", "few at 2000 feet",
                "Temperature", "31 °C\nDew point 22 °C\nRH 59%", "Pressure", "1012 hPa");
        assertTrue(shown.toString(), shown.stream().anyMatch(s -> s.startsWith("Becoming ")) && shown.contains("broken at 400 feet"));
        // calculations and heat index, runways with wind components, station panel
        assertIn(shown, "Station elevation:", "-9 ft", "Pressure altitude:", "25 ft");
        assertIn(shown, "Heat index:", "35 °C Extreme Caution");
        // The last three values are wind components for 270° at 20 kts: along runway 27 the
        // crosswind is 0, and for 06/24, 30° off, 20×cos30°≈17 and 20×sin30°=10.
        assertIn(shown, "09", "/", "27", "11329 ft", "20 kts", "20 kts", "0 kts");
        assertIn(shown, "06", "/", "24", "11483 ft", "17 kts", "17 kts", "10 kts");
        assertIn(shown, "Latitude:", "52.3086° N", "Longitude:", "4.7639° E", "Variation:", "02° E", "Elevation:", "-3 m / -9 ft",
                "Time zone:", "UTC +01:00");

        // refresh from the overflow menu brings the weather API's newest report
        AppHost.click(details.getWindow().getDecorView(), R.id.menuOverflow);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.detailpage_menu_item_refresh));
        AppHost.waitUntil(() -> text(details, R.id.metar_raw_content_text).contains("03004KT 0400"), 30);
        AppHost.waitUntil(() -> text(details, R.id.taf_raw_content_text).contains("PROB30"), 30);
        // [0-6]?\d accepts 0 to 69 minutes for the refreshed report.
        assertTrue(text(details, R.id.metar_time_label).matches("(?s).*\\n[0-6]?\\d minutes old"));
    }

    @Test
    public void belowZeroTheFreezingLevelLiesBelowTheField() throws Exception {
        AppHost.app().getSharedPreferences(PreferenceLoader.SHARED_PREF_NAME, 0).edit()
                .putBoolean(PreferenceLoader.SHOW_CALCULATIONS_PREF_KEY, true).commit();
        // M05/M08 is a temperature of minus 5 with a dew point of minus 8.
        AppHost.addStation(AppHost.group("Holland", 1), "EHAM", "EHAM " + ago(20) + "Z 27020KT 9999 FEW020 M05/M08 Q1012", "--");
        Activity details = new AppHost().openStation("Holland", "EHAM");
        // -9 ft, less 1000 ft for each 1.98 °C below zero
        assertEquals("-2534 ft", text(details, R.id.freezing_level_calculation));
    }

    /** The texts appear one after another on screen (runs of spaces read as one, none before a line break). */
    private static void assertIn(List<String> shown, String... texts) {
        List<String> normal = new ArrayList<>();
        // Long spaces in labels are collapsed and a space before a line break is removed, so the
        // expected texts need not copy the layout's padding.
        for (String s : shown) normal.add(s.replaceAll(" +", " ").replace(" \n", "\n"));
        // indexOfSubList requires the texts to be adjacent and in the given order, not just all
        // present.
        assertTrue(Arrays.toString(texts) + " in " + shown, Collections.indexOfSubList(normal, Arrays.asList(texts)) >= 0);
    }
}
