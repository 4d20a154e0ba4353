/*
 * Checks the station list screen end to end and its adapter on its own. The first test launches
 * the main screen on an empty group, stores six stations with reports timed relative to the real
 * UTC clock, and relaunches. It then checks the row order, the decoded fields, ad-row taps and a
 * round trip through the raw-text setting. The second test builds the list adapter directly for
 * several station counts. It checks that skipping the ad positions reaches every station exactly
 * once, in order.
 */
package nl.belnotro.aeroweather.weather;

import static nl.belnotro.aeroweather.weather.Stations.age;
import static nl.belnotro.aeroweather.weather.Stations.ago;
import static nl.belnotro.aeroweather.weather.Stations.row;
import static nl.belnotro.aeroweather.weather.Stations.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.adapters.StationWeatherListAdapter;
import nl.belnotro.aeroweather.entity.Group;
import nl.belnotro.aeroweather.entity.Station;
import nl.belnotro.aeroweather.host.AppHost;
import nl.belnotro.aeroweather.loaders.PreferenceLoader;

/** The station list of a group shows each station's stored weather decoded, in the group's order; a free list's ad rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class StationListTest {

    /**
     * The expected on-screen order of the six codes, compared against the visible codes in the
     * first test.
     */
    private static final List<String> CODES = Arrays.asList("EHAM", "EDDF", "EGLL", "KJFK", "LFPG", "SBGR");

    /**
     * Each launch waits with Stations.loaded, which returns once the update label is visible and
     * the refresh button is enabled again, so texts are read only after loading.
     */
    @Test
    public void aGroupListsItsStationsWithTheirStoredWeatherDecodedInTheGroupsOrder() throws Exception {
        Activity empty = new AppHost().launchMain();
        Stations.loaded(empty);
        assertTrue(texts(empty).toString(), texts(empty).containsAll(Arrays.asList("Stations(0)", "no stations defined")));

        // the group sorted by name, stations added in another order
        Group group = new Group().getAllGroups(null).get(0);
        group.orderBy = 2;
        // Saving is needed before the relaunch below, which reads the group afresh.
        group.save();
        // SBGR gets "--" instead of a report, which later gives its row of dashes and "No data
        // available".
        AppHost.addStation(group, "SBGR", "--", "--");
        // Each report time comes from ago(n), the ddHHmm of n minutes before now in UTC, so the
        // ages shown stay predictable whenever the test runs.
        AppHost.addStation(group, "KJFK", "KJFK " + ago(150) + "Z 05014G22KT 4SM -RA BR BKN012 OVC020 09/07 A2999 RMK AO2", "--");
        AppHost.addStation(group, "EHAM", "EHAM " + ago(25) + "Z 03004KT 0400 R06/0600U FG VV001 06/05 Q1028 BECMG 1500 BR", "--");
        AppHost.addStation(group, "LFPG", "LFPG " + ago(600) + "Z 19008KT 5000 -DZ BR OVC006 09/08 Q1020 NOSIG", "--");
        AppHost.addStation(group, "EGLL", "EGLL " + ago(40) + "Z 19016G28KT 160V220 6000 -RA BKN012 OVC020 11/09 Q1013", "--");
        AppHost.addStation(group, "EDDF", "EDDF " + ago(10) + "Z 04007KT 9999 FEW012 SCT040 BKN250 07/01 Q1029 NOSIG", "--");

        // A new launch, so the list reads the six stations just stored rather than the empty
        // state.
        AppHost host = new AppHost();
        Activity list = host.launchMain();
        Stations.loaded(list);
        List<String> shown = new ArrayList<>(texts(list));
        // retainAll keeps only the station codes, in the order they appear on screen, so the
        // comparison checks order and that each is shown once.
        shown.retainAll(CODES);
        assertEquals(CODES, shown);
        assertTrue(texts(list).contains("Stations(6)"));

        List<String> eham = row(list, "EHAM");
        // The tolerance of 1 minute covers a clock minute turning between storing the report and
        // reading the row.
        assertEquals(25, age(eham), 1);
        // The row's third text is dropped so the remaining texts can be compared exactly.
        eham.remove(2);
        // Traced from the report: 03004KT gives 30° and 4 kts, 06/05 gives 6 °C and 93%, Q1028
        // gives 1028 hPa, 0400 stays metres and FG gives fog.
        assertEquals(Arrays.asList("EHAM", "AMS", "Amsterdam Schiphol", "30°", "4 kts", "6 °C", "93%", "1028 hPa", "0400 meter", "fog"), eham);
        // gusts, the lowest broken/overcast layer, light rain
        assertTrue(row(list, "EGLL").containsAll(Arrays.asList("190°", "16 kts", "28 kts", "6000 meter", "broken at 1200 feet", "light rain")));
        // 9999 reads as "10 km or more", and BKN250 gives 25000 feet.
        assertTrue(row(list, "EDDF").containsAll(Arrays.asList("10 km or more", "broken at 25000 feet")));
        // an age past an hour, one past eight hours (expired), and no stored report
        assertEquals(150, age(row(list, "KJFK")), 1);
        // 4SM is converted to metres: 4 × 1609.344 = 6437.376, shown as 6437.38 m; BR gives mist.
        assertTrue(row(list, "KJFK").containsAll(Arrays.asList("6437.38 m", "mist")));
        // LFPG's report is 600 minutes old.
        assertTrue(row(list, "LFPG").contains("expired"));
        assertTrue(row(list, "SBGR").containsAll(Arrays.asList("---°", "-- °C", "--hPa", "No data available")));

        // a free user's list has an (empty) ad row at position 2: tapping it opens nothing, the row after it opens its station
        ListView rows = list.findViewById(R.id.station_list_listview);
        // Rows are EHAM, EDDF, ad, EGLL, …, so position 2 is the ad.
        AppHost.tap(rows, 2);
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
        // Position 3 is EGLL, the third station, passed to the started activity as the
        // "stationcode" extra.
        AppHost.tap(rows, 3);
        assertEquals("EGLL", shadowOf(AppHost.app()).getNextStartedActivity().getStringExtra("stationcode"));

        // raw text in the settings, then decoded again: back on the list, its rows show the decoded weather
        for (String type : new String[]{"Raw", "Decoded"}) {
            // commit writes synchronously, so the preference is set before the activity resumes.
            AppHost.app().getSharedPreferences(PreferenceLoader.SHARED_PREF_NAME, 0).edit()
                    .putString(PreferenceLoader.OVERVIEW_LIST_PREF_KEY, type).commit();
            // Pausing and resuming makes the list reread the preference, as it would on returning
            // to it.
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(list);
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
            AppHost.idle(1);
        }
        assertTrue(row(list, "EHAM").containsAll(Arrays.asList("6 °C", "93%", "1028 hPa", "0400 meter")));
    }

    @Test
    public void adRowsOfAFreeListNeverHideAStation() throws Exception {
        new AppHost();
        for (int count : new int[]{1, 2, 9, 10, 17, 24, 25}) {
            ArrayList<Station> stations = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                Station station = new Station();
                station.Code = "S" + i;
                stations.add(station);
            }
            StationWeatherListAdapter adapter = new StationWeatherListAdapter(AppHost.app(), R.layout.station_list_item, stations);
            List<Station> reached = new ArrayList<>();
            for (int position = 0; position < adapter.getCount(); position++) {
                // Ad positions are 2, then every 8th after it: 2, 10, 18, 26.
                boolean ad = position == 2 || (position > 2 && (position - 2) % 8 == 0);
                if (!ad) reached.add(adapter.getItem(position));
            }
            assertEquals("stations " + count, stations, reached);
            // Worked through: 2 stations give 3 rows (ad at 2); 9 give 11 (ads at 2 and 10); 17
            // give 20; 25 give 29 (ads at 2, 10, 18 and 26).
            assertEquals(count + (count + 5) / 7, adapter.getCount());
        }
    }
}
