package nl.belnotro.aeroweather.weather;

import static nl.belnotro.aeroweather.weather.Stations.age;
import static nl.belnotro.aeroweather.weather.Stations.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.entity.Group;
import nl.belnotro.aeroweather.entity.StationWeather;
import nl.belnotro.aeroweather.host.AppHost;

/** J3: refresh fetches METAR then TAF from the weather API, and from REDEMET what the API misses; stored, shown with age. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class RefreshTest {

    @Test
    public void refreshBringsNewReportsFromBothSourcesAndShowsTheirAge() throws Exception {
        Group group = AppHost.group("Stations", 1);
        for (String code : new String[]{"EHAM", "EGLL", "LFPG", "EDDF", "KJFK", "SBGR"}) {
            AppHost.addStations(group, code);
        }
        Activity list = new AppHost().launchMain();
        Stations.loaded(list);
        assertTrue(row(list, "SBGR").contains("No data available"));

        AppHost.click(list.getWindow().getDecorView(), R.id.station_list_refresh_button);
        AppHost.waitUntil(() -> !"--".equals(stored("SBGR").TafRawString), 30);
        Stations.loaded(list);

        for (String code : new String[]{"EHAM", "EGLL", "LFPG", "EDDF", "KJFK", "SBGR"}) {
            StationWeather weather = stored(code);
            assertTrue(weather.MetarRawString, weather.MetarRawString.trim().startsWith(code + " "));
            assertTrue(weather.TafRawString, weather.TafRawString.trim().startsWith(code + " "));
        }
        // SBGR only from REDEMET: its newest METAR, decoded in its row
        assertTrue(stored("SBGR").TafRawString.contains("TX27/"));
        assertTrue(stored("SBGR").MetarRawString.trim().matches("SBGR \\d{6}Z 14005KT 9999 BKN010 19/17 Q1017"));
        assertTrue(row(list, "SBGR").containsAll(Arrays.asList("140°", "5 kts", "19 °C", "1017 hPa", "10 km or more", "broken at 1000 feet")));
        // the newest report of all is at most an hour old
        int lfpg = age(row(list, "LFPG"));
        assertTrue("LFPG " + lfpg, lfpg >= 0 && lfpg <= 60);
        assertTrue(row(list, "EHAM").containsAll(Arrays.asList("0400 meter", "fog")));
        assertEquals(lfpg + 5, age(row(list, "EHAM")), 1);
    }

    private static StationWeather stored(String code) {
        return new StationWeather().getStationWeather(code);
    }
}
