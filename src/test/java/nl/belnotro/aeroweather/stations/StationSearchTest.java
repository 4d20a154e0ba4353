/*
 * Covers station search over the four tabs, both through the search screen and through direct
 * Station lookups on the shipped database. The first test searches by name, ICAO, IATA and
 * country, selects two Belgian stations, adds them, refreshes the main list, and finds them marked
 * on a later search. The second checks the lookup rules one by one. It then drops the STATION
 * table from the live database: the next search shows no rows, and the search after it finds its
 * station again.
 */
package nl.belnotro.aeroweather.stations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.belnotro.aeroweather.AeroWeather;
import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.activity.StationSearchActivity;
import nl.belnotro.aeroweather.entity.Group;
import nl.belnotro.aeroweather.entity.Station;
import nl.belnotro.aeroweather.host.AppHost;

/** Find stations by name, ICAO, IATA and country, and add several to the group. */
@RunWith(RobolectricTestRunner.class)
public class StationSearchTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void findsStationsAndAddsTwoFoundByCountry() throws Exception {
        AppHost host = new AppHost();
        assertTrue(host.launchMain() instanceof AeroWeather);
        Activity search = Screens.tap(host, R.id.station_list_add_button);
        assertTrue(search instanceof StationSearchActivity);
        ListView list = search.findViewById(R.id.station_list);

        // Screens.search picks the tab, types the text and waits for the progress bar to hide
        // before the rows are read.
        Screens.search(search, R.id.station_search_tab_name, "Amst");
        // Search rows read code, IATA code, country and name.
        assertEquals(Arrays.asList("EHAM AMS Netherlands Amsterdam Schiphol"), AppHost.rows(list));
        Screens.search(search, R.id.station_search_tab_icao, "EGLL");
        assertEquals(Arrays.asList("EGLL LHR United Kingdom London Heathrow"), AppHost.rows(list));
        Screens.search(search, R.id.station_search_tab_iata, "JFK");
        assertEquals(Arrays.asList("KJFK JFK United States New York John F Kennedy"), AppHost.rows(list));

        Screens.search(search, R.id.station_search_tab_country, "Belg");
        // Belg matches three stations.
        assertEquals(3, AppHost.rows(list).size());
        AppHost.tapRow(list, "Brussels");
        AppHost.tapRow(list, "Antwerp");
        TextView add = search.findViewById(R.id.add_selected_station_button);
        // The add button counts the selected rows, two after the taps above.
        assertEquals("Add selected (2)", add.getText().toString());
        AppHost.screenshot(Screens.root(search), "stations-search-country");

        AppHost.click(Screens.root(search), R.id.add_selected_station_button);
        Activity main = Screens.back(host);
        ListView stations = main.findViewById(R.id.station_list_listview);
        // The header reports the two added stations once the main screen has taken the result.
        AppHost.waitUntil(() -> AppHost.texts(Screens.root(main)).contains("Stations(2)"), 10);
        // After the refresh, each row carries wind and temperature text after the name.
        AppHost.click(Screens.root(main), R.id.station_list_refresh_button);
        View progress = main.findViewById(R.id.station_list_progress_bar);
        AppHost.waitUntil(() -> progress.getVisibility() != View.VISIBLE, 20);
        List<String> rows = AppHost.rows(stations);
        assertTrue(rows.toString(), rows.get(0).startsWith("EBBR BRU") && rows.get(0).contains("Brussels 50° 6 kts 7 °C"));
        assertTrue(rows.toString(), rows.get(1).startsWith("EBAW ANR") && rows.get(1).contains("Antwerp 40° 5 kts 7 °C"));
        AppHost.screenshot(Screens.root(main), "stations-added");

        // the stations already in the group are marked on the next search
        search = Screens.tap(host, R.id.station_list_add_button);
        Screens.search(search, R.id.station_search_tab_icao, "EB");
        // Stations already in the group show Already added where the country otherwise appears;
        // EBOS is not in the group.
        assertEquals(Arrays.asList("EBBR BRU Already added Brussels", "EBAW ANR Already added Antwerp",
                "EBOS OST Belgium Ostend Bruges"), AppHost.rows(search.findViewById(R.id.station_list)));
    }

    private static List<String> codes(List<Station> stations) {
        List<String> codes = new ArrayList<>();
        // A star marks each station the lookup flagged as selected.
        for (Station station : stations) codes.add(station.Code + (station.isSelected ? "*" : ""));
        return codes;
    }

    /** The lookups behind the four tabs, on the shipped station database. */
    @Test
    public void searchRules() throws Exception {
        Group group = AppHost.group("Stations", 1, "LFPO");
        Station station = new Station();
        // With groupId set, the lookups can mark the group's stations, here LFPO.
        station.groupId = group.id;
        // ICAO: the exact code first; otherwise codes that start with the text, in any case
        assertEquals(Arrays.asList("EHAM"), codes(station.getStationsWithCode("EHAM")));
        assertEquals(Arrays.asList("EHAM"), codes(station.getStationsWithCode("eham")));
        // Seven stations in the shipped database have codes starting with EH.
        assertEquals(7, station.getStationsWithCode("EH").size());
        // name and IATA: prefixes only; stations of the group are marked
        assertEquals(Arrays.asList("LFPG", "LFPO*"), codes(station.getStationsWithName("paris")));
        // Schiphol appears inside a name but not at its start, so nothing matches.
        assertEquals(Arrays.asList(), codes(station.getStationsWithName("Schiphol")));
        assertEquals(Arrays.asList("EGLL"), codes(station.getStationsWithIATACode("LH")));
        // country: every station of each country whose name starts with the text
        assertEquals(Arrays.asList("EGLL", "EGKK", "EGCC", "EGPH", "KJFK", "KLGA", "KEWR", "KBOS", "KORD",
                "KMDW", "KLAX", "KSFO", "KOAK", "KSEA", "KDEN", "KPHX"), codes(station.getStationsWithCountryName("united")));
        // No station in the shipped database has a country starting with Austria.
        assertEquals(Arrays.asList(), codes(station.getStationsWithCountryName("Austria")));

        // a search that finds the station database unusable drops it, and the next search has it
        // back (copied again from the app)
        String live = AppHost.app().getDatabasePath("station_country_v21_db").getPath();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(live, null, SQLiteDatabase.OPEN_READWRITE)) {
            db.execSQL("DROP TABLE STATION");
        }
        AppHost host = new AppHost();
        host.launchMain();
        Activity search = Screens.tap(host, R.id.station_list_add_button);
        ListView list = search.findViewById(R.id.station_list);
        Screens.search(search, R.id.station_search_tab_icao, "EHAM");
        // The first search after the drop finds no rows.
        assertEquals(Arrays.asList(), AppHost.rows(list));
        Screens.search(search, R.id.station_search_tab_icao, "EHRD");
        // The next search finds EHRD again, so the database was in place by then.
        assertEquals(Arrays.asList("EHRD RTM Netherlands Rotterdam The Hague"), AppHost.rows(list));
    }
}
