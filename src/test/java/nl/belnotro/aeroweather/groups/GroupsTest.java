/*
 * These tests drive the premium user's groups screen. The first test adds groups, edits one
 * through `EditGroup`, drags a new order, deletes via the context menu, opens a group's station
 * list and clears everything. The second test refreshes every station's METAR and TAF, searches by
 * code, opens the nearby group and switches to night mode. The third hands the running singleTask
 * screen a push intent. The list's child 0 is the nearby row, so group rows start at child 1.
 * Loading runs on real threads, so most checks wait with `AppHost.waitUntil` rather than a single
 * idle.
 */
package nl.belnotro.aeroweather.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;


import com.mobeta.android.dslv.DragSortListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

import nl.belnotro.aeroweather.AeroWeather;
import nl.belnotro.aeroweather.AeroweatherGroups;
import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.activity.EditGroup;
import nl.belnotro.aeroweather.activity.StationDetailsActivity;
import nl.belnotro.aeroweather.adapters.GroupListAdapter;
import nl.belnotro.aeroweather.entity.Group;
import nl.belnotro.aeroweather.entity.StationWeather;
import nl.belnotro.aeroweather.host.AppHost;
import nl.belnotro.aeroweather.loaders.PreferenceLoader;

/** The groups screen of a premium user. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupsTest {

    @Test
    public void premiumUserAddsEditsReordersOpensAndDeletesGroups() throws Exception {
        new PreferenceLoader(AppHost.app()).setPremiumModeEnabled(true);
        AppHost host = new AppHost();
        Activity groups = host.launchMain();
        assertTrue(groups instanceof AeroweatherGroups);
        View screen = groups.getWindow().getDecorView();
        assertTrue(AppHost.texts(screen).contains("Nearby stations"));

        // Each add stores a group in the background, so the loop waits until the adapter has
        // exactly i groups before adding the next.
        for (int i = 1; i <= 3; i++) {
            AppHost.click(screen, R.id.station_group_list_add_button);
            // A lambda can only capture an effectively final local, so the loop counter is copied
            // into `count`.
            int count = i;
            AppHost.waitUntil(() -> adapter(groups).getCount() == count, 5);
        }
        Group first = adapter(groups).getItem(0);
        // The three codes are added out of name order, so sorting by name later has a visible
        // effect.
        AppHost.addStations(first, "EHRD", "EHAM", "EHEH");

        // the row's arrow opens EditGroup: rename, sort by station name
        Intent edit = arrowOf(groups, 0);
        Activity editor = host.follow();
        assertTrue(editor instanceof EditGroup);
        AppHost.screenshot(editor.getWindow().getDecorView(), "groups-edit-group");
        ((EditText) editor.findViewById(R.id.edit_group_name_edit)).setText("Home");
        ((Spinner) editor.findViewById(R.id.spinner1)).setSelection(2);
        AppHost.click(editor.getWindow().getDecorView(), R.id.edit_group_ok_button);
        assertTrue(editor.isFinishing());
        // Handing the result back makes the groups screen reload. The row then reads "Home (3)",
        // the new name with its three stations.
        shadowOf(groups).receiveResult(edit, Activity.RESULT_CANCELED, null);
        AppHost.waitUntil(() -> rows(groups).contains("Home (3)"), 5);
        assertEquals(2, new Group().getGroupWithId(first.id).orderBy);
        AppHost.screenshot(screen, "groups-list");

        // edit mode: drag Home to the end, Done saves the order
        AppHost.click(screen, R.id.station_group_edit_button);
        ((DragSortListView) list(groups)).moveItem(0, 2);
        AppHost.click(screen, R.id.station_group_edit_button);
        List<Group> stored = new Group().getAllGroups(null);
        assertEquals("Home", stored.get(2).name);
        // Moving Home from index 0 to 2 leaves it third, with `sequenceOrder` 3.
        assertEquals(3, stored.get(2).sequenceOrder);

        // context menu: Delete the first row; View opens a group
        openContextMenuAndChoose(groups, 1, "Delete");
        AppHost.waitUntil(() -> adapter(groups).getCount() == 2, 5);
        assertEquals(2, new Group().getAllGroups(null).size());
        assertEquals(List.of("New Group (0)", "Home (3)"), rows(groups).subList(1, 3));
        // Position 2 is now Home, so the View intent carries Home's id as `groupid`.
        openContextMenuAndChoose(groups, 2, "View");
        assertEquals(first.id, shadowOf(AppHost.app()).getNextStartedActivity().getIntExtra("groupid", 0));

        // tapping Home opens its station list, sorted by name
        AppHost.tap(list(groups), 2);
        Activity stations = host.follow();
        assertTrue(stations instanceof AeroWeather);
        AppHost.waitUntil(() -> AppHost.texts(stations.getWindow().getDecorView()).contains("Rotterdam The Hague"), 5);
        List<String> names = new ArrayList<>();
        for (String text : AppHost.texts(stations.getWindow().getDecorView())) {
            // Only the three station names are kept from all texts, so their order alone can be
            // compared with the sort by name.
            if (text.equals("Amsterdam Schiphol") || text.equals("Eindhoven") || text.equals("Rotterdam The Hague")) names.add(text);
        }
        assertEquals(List.of("Amsterdam Schiphol", "Eindhoven", "Rotterdam The Hague"), names);

        // Clear all (overflow menu), Yes
        AppHost.click(screen, R.id.menuOverflow);
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.group_menu_items_clear, 0);
        AppHost.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, new Group().getAllGroups(null).size());
        assertEquals(0, adapter(groups).getCount());
    }

    @Test
    public void premiumUserRefreshesAllSearchesByCodeOpensNearbyAndSwitchesNightMode() throws Exception {
        new PreferenceLoader(AppHost.app()).setPremiumModeEnabled(true);
        AppHost host = new AppHost();
        Activity groups = host.launchMain();
        View screen = groups.getWindow().getDecorView();
        AppHost.click(screen, R.id.station_group_list_add_button);
        AppHost.waitUntil(() -> adapter(groups).getCount() == 1, 5);
        // with no stations yet, a refresh has nothing to fetch and ends at once
        AppHost.click(screen, R.id.station_group_list_refresh_button);
        AppHost.idle(1);
        assertEquals(View.GONE, groups.findViewById(R.id.loading_group_label_view).getVisibility());
        assertEquals(View.VISIBLE, groups.findViewById(R.id.station_group_list_refresh_button).getVisibility());
        AppHost.addStations(adapter(groups).getItem(0), "EHAM", "SBGR");

        // refresh all: METAR and TAF of every station of every group are fetched and stored
        AppHost.click(screen, R.id.station_group_list_refresh_button);
        // The refresh fetches through the local servers installed by `AppHost`. The wait ends only
        // when loading is over and SBGR's METAR is stored.
        AppHost.waitUntil(() -> groups.findViewById(R.id.loading_group_label_view).getVisibility() == View.GONE
                && new StationWeather().getStationWeather("SBGR").MetarRawString.contains("SBGR "), 10);
        assertTrue(new StationWeather().getStationWeather("EHAM").MetarRawString.startsWith("EHAM"));
        assertTrue(new StationWeather().getStationWeather("EHAM").TafRawString.startsWith("EHAM"));

        // quick search by code shows the matches; a tap opens the station's details
        ((EditText) groups.findViewById(R.id.search_query_text)).setText("EGL");
        AppHost.idle(1);
        View results = groups.findViewById(R.id.quick_search_result_container);
        // The single match shows four texts, in drawing order.
        assertEquals(List.of("EGLL", "LHR", "United Kingdom", "London Heathrow"), AppHost.texts(results));
        ListView found = results.findViewById(android.R.id.list);
        found.performItemClick(found.getChildAt(0), 0, 0);
        // `peek` leaves the intent in the queue, so `follow` can still start the details screen.
        Intent details = shadowOf(AppHost.app()).peekNextStartedActivity();
        assertEquals("EGLL", details.getStringExtra("stationcode"));
        assertTrue(host.follow() instanceof StationDetailsActivity);
        // The result goes back to the groups screen for the details intent, after which the search
        // results are hidden.
        shadowOf(groups).receiveResult(details, 62, null);
        assertEquals(View.GONE, results.getVisibility());

        // the nearby row opens the nearby group
        list(groups).performItemClick(list(groups).getChildAt(0), 0, 0);
        Activity nearby = host.start(shadowOf(AppHost.app()).getNextStartedActivity());
        assertTrue(nearby instanceof AeroWeather);
        assertEquals(-1, nearby.getIntent().getIntExtra("groupid", 0));

        // night mode: stored, and the screen comes back in night colours
        List<Activity> created = new ArrayList<>();
        AppHost.app().registerActivityLifecycleCallbacks(new Callbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
                if (activity instanceof AeroweatherGroups) created.add(activity);
            }
        });
        AppHost.click(screen, R.id.station_group_list_nightmode_button);
        assertTrue(new PreferenceLoader(AppHost.app()).isNightMode());
        assertTrue(groups.isDestroyed());
        // The last `AeroweatherGroups` created is the one shown in night colours.
        Activity night = created.get(created.size() - 1);
        // The recreated screen loads its groups again, so the wait is for the one stored group.
        AppHost.waitUntil(() -> adapter(night).getCount() == 1, 5);
        AppHost.idle(1);
        assertEquals(night.getColor(R.color.title_bg_color_night),
                ((ColorDrawable) night.findViewById(R.id.station_group_list_header_panel).getBackground()).getColor());
        AppHost.screenshot(night.getWindow().getDecorView(), "groups-night");
    }

    @Test
    public void aPushArrivingWhileTheGroupsScreenRunsShowsItsMessage() throws Exception {
        new PreferenceLoader(AppHost.app()).setPremiumModeEnabled(true);
        AppHost host = new AppHost();
        Activity groups = host.launchMain();
        assertTrue(groups instanceof AeroweatherGroups);
        // the launcher again, with a push message: AeroweatherGroups is singleTask, so it gets the new intent
        new AppHost().start(AppHost.launchIntent().putExtra("type", "info").putExtra("title", "Crosswind")
                .putExtra("firebasemessage", "Gusts today"));
        // A singleTask activity that is already running receives the intent through `onNewIntent`,
        // so the test hands it to the groups screen's controller instead of building a new
        // activity.
        host.controller.newIntent(shadowOf(AppHost.app()).getNextStartedActivity());
        AppHost.idle(1);
        List<String> shown = AppHost.texts(AppHost.dialog().getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Crosswind") && shown.contains("Gusts today"));
    }

    /** Only the callbacks a test needs. */
    private abstract static class Callbacks implements Application.ActivityLifecycleCallbacks {
        public void onActivityCreated(Activity activity, Bundle state) {}
        public void onActivityStarted(Activity activity) {}
        public void onActivityResumed(Activity activity) {}
        public void onActivityPaused(Activity activity) {}
        public void onActivityStopped(Activity activity) {}
        public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
        public void onActivityDestroyed(Activity activity) {}
    }

    private static ListView list(Activity groups) {
        return groups.findViewById(R.id.station_group_list_listview);
    }

    private static GroupListAdapter adapter(Activity groups) {
        // `DragSortListView` wraps the adapter it is given. `getInputAdapter` returns that inner
        // `GroupListAdapter`.
        return (GroupListAdapter) ((DragSortListView) list(groups)).getInputAdapter();
    }

    private static List<String> rows(Activity groups) {
        // The texts of all shown rows form one flat list, with the nearby row's texts first.
        return AppHost.texts(list(groups));
    }

    /** Taps the edit arrow of a group row; returns the intent it started. */
    private static Intent arrowOf(Activity groups, int index) {
        AppHost.idle(1);
        View row = list(groups).getChildAt(index + 1);
        row.findViewById(R.id.group_list_row_imageview).performClick();
        return shadowOf(AppHost.app()).peekNextStartedActivity();
    }

    /**
     * `position` counts list children, including the nearby row. A long click opens the context
     * menu as an `AlertDialog` list, and the item is matched by its shown text.
     */
    private static void openContextMenuAndChoose(Activity groups, int position, String item) {
        AppHost.idle(1);
        list(groups).getChildAt(position).performLongClick();
        AppHost.idle(1);
        ListView menu = ((AlertDialog) AppHost.dialog()).getListView();
        for (int i = 0; i < menu.getCount(); i++) {
            if (item.equals(String.valueOf(menu.getItemAtPosition(i)))) {
                menu.performItemClick(menu.getChildAt(i), i, i);
            }
        }
        AppHost.idle(1);
    }
}
