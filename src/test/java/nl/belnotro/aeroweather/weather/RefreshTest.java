/*
 * Refreshes a group of seven stations and checks that the reports come from two sources: the
 * weather API and REDEMET. One station is refreshed alone from its details screen, then the whole
 * list is refreshed. Every stored METAR and TAF is then checked to start with its station code,
 * and one station's REDEMET-only report is checked in decoded form. Report ages in the rows are
 * compared with one another, not with fixed times.
 */
package nl.belnotro.aeroweather.weather;

import static nl.belnotro.aeroweather.weather.Stations.age;
import static nl.belnotro.aeroweather.weather.Stations.row;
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

import java.util.Arrays;

import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.entity.StationWeather;
import nl.belnotro.aeroweather.host.AppHost;

/** Refresh fetches METAR then TAF from the weather API, and from REDEMET what the API misses (all of it, or some); stored, shown with age. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class RefreshTest {

    @Test
    public void refreshBringsNewReportsFromBothSourcesAndShowsTheirAge() throws Exception {
        AppHost.group("Stations", 1, "SBGL", "EHAM", "EGLL", "LFPG", "EDDF", "KJFK", "SBGR");
        AppHost host = new AppHost();
        Activity list = host.launchMain();
        Stations.loaded(list);
        // Before any refresh, this station has no report to show.
        assertTrue(row(list, "SBGR").contains("No data available"));

        // SBGL alone from its details: the weather API answers nothing, REDEMET brings its METAR
        AppHost.tapRow(list.findViewById(R.id.station_list_listview), "SBGL");
        Activity details = host.follow();
        AppHost.click(details.getWindow().getDecorView(), R.id.menuOverflow);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's click listener is called through its shadow, with the refresh item found by
        // id.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.detailpage_menu_item_refresh));
        AppHost.waitUntil(() -> AppHost.text(details, R.id.metar_raw_content_text).contains("18006KT 9999 FEW025 SCT100 26/20 Q1014"), 30);
        // Closing the details and idling returns control to the list before its refresh button is
        // used.
        details.finish();
        AppHost.idle(1);

        AppHost.click(list.getWindow().getDecorView(), R.id.station_list_refresh_button);
        // SBGR's TAF is the signal that the whole refresh is done; it is stored as "--" until a
        // report arrives.
        AppHost.waitUntil(() -> !"--".equals(stored("SBGR").TafRawString), 30);
        Stations.loaded(list);

        for (String code : new String[]{"SBGL", "EHAM", "EGLL", "LFPG", "EDDF", "KJFK", "SBGR"}) {
            StationWeather weather = stored(code);
            // Each report must start with its own code and a space, so one station's report stored
            // under another fails.
            assertTrue(weather.MetarRawString, weather.MetarRawString.trim().startsWith(code + " "));
            assertTrue(weather.TafRawString, weather.TafRawString.trim().startsWith(code + " "));
        }
        // SBGR only from REDEMET: its newest METAR, decoded in its row
        assertTrue(stored("SBGR").TafRawString.contains("TX27/"));
        assertTrue(stored("SBGR").MetarRawString.trim().matches("SBGR \\d{6}Z 14005KT 9999 BKN010 19/17 Q1017"));
        assertTrue(row(list, "SBGR").containsAll(Arrays.asList("140°", "5 kts", "19 °C", "1017 hPa", "10 km or more", "broken at 1000 feet")));
        // the newest report of all is at most an hour old
        int lfpg = age(row(list, "LFPG"));
        // The newest report must be between 0 and 60 minutes old.
        assertTrue("LFPG " + lfpg, lfpg >= 0 && lfpg <= 60);
        assertTrue(row(list, "EHAM").containsAll(Arrays.asList("0400 meter", "fog")));
        // EHAM is 5 minutes older than LFPG; the int arguments widen to doubles, and the 1 is the
        // tolerance for a minute tick between the two reads.
        assertEquals(lfpg + 5, age(row(list, "EHAM")), 1);
    }

    private static StationWeather stored(String code) {
        return new StationWeather().getStationWeather(code);
    }
}
