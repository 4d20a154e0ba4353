/*
 * Drives the station list's edit features end to end on Robolectric's paused main looper. frames
 * moves the clock in 16 ms steps and runs only the tasks already due. drag builds one down, move
 * and up gesture on a row's handle, with frames between events so the list's drag animations can
 * play out. menu long-presses a row and taps an item of its dialog, and stored reads the order
 * kept in the group rather than the one on screen. The first test chains reorder, View, Delete and
 * Clear, checking the screen and the stored order after each step. The second deletes from details
 * in one group and checks that another group keeps the station.
 */
package nl.belnotro.aeroweather.stations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.activity.StationDetailsActivity;
import nl.belnotro.aeroweather.entity.Group;
import nl.belnotro.aeroweather.entity.Station;
import nl.belnotro.aeroweather.host.AppHost;

/** Reorder by dragging in edit mode, View/Delete from a row's menu, Clear all. */
@RunWith(RobolectricTestRunner.class)
public class EditStationListTest {

    /**
     * Lets the screen run for n frames of 16 ms: the clock moves on and the tasks due run (the
     * list's drag animations post themselves again each frame, so the looper is never idle).
     */
    static void frames(int n) {
        // The cast holds only in the paused looper mode, where posted tasks run only when the test
        // drives them.
        ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        for (int i = 0; i < n; i++) {
            // The clock moves first so that work posted for this frame becomes due; without it,
            // delayed posts such as animation frames would never run. For example, frames(20)
            // moves the clock 320 ms.
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            // At most 50 due tasks run per frame, so a task that posts itself again at the same
            // time cannot keep the loop going forever; the loop also stops once the looper is
            // idle.
            for (int task = 0; task < 50 && !looper.isIdle()
                    && looper.getNextScheduledTaskTime().toMillis() <= SystemClock.uptimeMillis(); task++) {
                looper.runOneTask();
            }
        }
    }

    /** Drags the row's handle down by the given number of rows, as a finger does on the screen. */
    static void drag(ListView list, int row, int rows) {
        // getChildAt counts the children laid out on screen, so row is an index among visible
        // rows, not an adapter position.
        View handle = list.getChildAt(row).findViewById(R.id.station_list_row_handle);
        // Events go to the root view so they pass through the whole hierarchy, as a real touch
        // does, before they reach the list's own handling.
        View screen = list.getRootView();
        int[] at = new int[2];
        handle.getLocationOnScreen(at);
        float x = at[0] + handle.getWidth() / 2f;
        float y = at[1] + handle.getHeight() / 2f;
        // One row's height is the unit of distance: for rows 2 and a 100 px row, the finger ends
        // 200 px lower.
        float step = list.getChildAt(row).getHeight();
        // Every event of the gesture shares this down time, which MotionEvent uses to tie them
        // into one gesture.
        long down = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The finger rests for 20 frames (320 ms) after touching down, so anything the list
        // schedules to pick up the row can run before it moves.
        frames(20);
        // Ten moves, each a tenth of the way: with rows 2 and a 100 px row, y grows by 20 px per
        // move and reaches +200 px on the tenth.
        for (int i = 1; i <= 10; i++) {
            screen.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_MOVE, x, y + step * rows * i / 10f, 0));
            frames(2);
        }
        screen.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                x, y + step * rows, 0));
        // Forty frames (640 ms) after the lift let the drop settle before the caller reads the
        // rows.
        frames(40);
    }

    /** The group's stations as stored, in their order. */
    static List<String> stored(Group group) {
        List<String> codes = new ArrayList<>();
        // The stations are read from the group, so this list shows what a later start would load.
        for (Station station : group.getStations(null)) codes.add(station.Code);
        return codes;
    }

    /** Long press on the row, then the item of its menu. */
    static void menu(ListView list, String code, String item) {
        // Only the rows laid out on screen are searched, so a station scrolled out of view ends in
        // the AssertionError below.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.texts(list.getChildAt(i)).contains(code)) {
                list.getChildAt(i).performLongClick();
                AppHost.idle(1);
                AlertDialog menu = (AlertDialog) AppHost.dialog();
                // The first text of the menu dialog must be the station code, which proves the
                // menu belongs to the row that was pressed.
                assertEquals(code, AppHost.texts(menu.getWindow().getDecorView()).get(0));
                AppHost.tapRow(menu.getListView(), item);
                return;
            }
        }
        throw new AssertionError("no row " + code);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void reorderViewDeleteAndClear() throws Exception {
        // The group starts with three stations in this order, and the list must show them the same
        // way.
        Group group = AppHost.group("Stations", 1, "EHAM", "EHRD", "EHLE");
        AppHost host = new AppHost();
        Activity main = host.launchMain();
        ListView list = AppHost.stations(main);
        assertEquals(Arrays.asList("EHAM", "EHRD", "EHLE"), Screens.codes(list));

        // The edit button toggles edit mode: this click turns it on, and the one after the drag
        // turns it off again.
        AppHost.click(Screens.root(main), R.id.station_list_edit_button);
        AppHost.screenshot(Screens.root(main), "stations-edit");
        // Row 0 moves down two rows, so EHAM goes from first to last and the other two move up one
        // place each.
        drag(list, 0, 2);
        assertEquals(Arrays.asList("EHRD", "EHLE", "EHAM"), Screens.codes(list));
        AppHost.click(Screens.root(main), R.id.station_list_edit_button);
        // The stored order is checked after edit mode has been left, which shows the reorder
        // reached the group.
        assertEquals(Arrays.asList("EHRD", "EHLE", "EHAM"), stored(group));

        menu(list, "EHLE", "View");
        Activity details = host.follow();
        assertTrue(details instanceof StationDetailsActivity);
        assertTrue(AppHost.texts(Screens.root(details)).contains("LEY-EHLE"));
        // The list variable still refers to the main screen's list, which is the screen Back
        // returns to.
        AppHost.stations(Screens.back(host));
        // Delete removes EHRD both from the rows and from the group.
        menu(list, "EHRD", "Delete");
        assertEquals(Arrays.asList("EHLE", "EHAM"), Screens.codes(list));
        assertEquals(Arrays.asList("EHLE", "EHAM"), stored(group));

        // a later start shows the stored order
        main = new AppHost().launchMain();
        // A new AppHost starts the app again, so these rows come from what was stored.
        list = AppHost.stations(main);
        assertEquals(Arrays.asList("EHLE", "EHAM"), Screens.codes(list));

        // Clear, even when answered No, ends edit mode: a row's long press opens its menu again
        AppHost.click(Screens.root(main), R.id.station_list_edit_button);
        // choose calls the popup's click listener directly instead of tapping the menu view.
        Screens.choose(Screens.overflow(main), R.id.main_menu_item_clear);
        assertTrue(AppHost.texts(AppHost.dialog().getWindow().getDecorView())
                .contains("This will remove all your stations, are you sure?"));
        AppHost.answer(DialogInterface.BUTTON_NEGATIVE);
        // Answering No leaves both stations in place.
        assertEquals(Arrays.asList("EHLE", "EHAM"), Screens.codes(list));
        menu(list, "EHLE", "Delete");
        assertEquals(Arrays.asList("EHAM"), Screens.codes(list));
        Screens.choose(Screens.overflow(main), R.id.main_menu_item_clear);
        // Yes empties the list, and the header count falls to zero.
        AppHost.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(), Screens.codes(list));
        assertTrue(AppHost.texts(Screens.root(main)).contains("Stations(0)"));
        assertEquals(Arrays.asList(), stored(group));
    }

    /** With groups (pro): Delete in a station's details takes it out of that group only. */
    @Test
    public void deleteFromDetailsLeavesTheStationInOtherGroups() throws Exception {
        // EHAM belongs to both groups, so deleting it in one can be checked against the other.
        Group first = AppHost.group("First", 1, "EHAM", "EHRD");
        AppHost.group("Second", 1, "EBBR", "EHAM");
        AppHost host = new AppHost();
        // The details are opened for EHAM as reached through the group Second.
        Activity details = host.openStation("Second", "EHAM");
        Screens.choose(Screens.overflow(details), R.id.detailpage_menu_item_delete);
        assertTrue(AppHost.texts(AppHost.dialog().getWindow().getDecorView()).contains(
                "Do you really want to delete the station with station code EHAM from this group ?"));
        AppHost.answer(DialogInterface.BUTTON_POSITIVE);
        Activity second = Screens.back(host);
        // The wait ends once the main screen's header reports a single station for Second.
        AppHost.waitUntil(() -> AppHost.texts(Screens.root(second)).contains("Second(1)"), 10);
        assertEquals(Arrays.asList("EBBR"), Screens.codes(AppHost.stations(second)));
        // The first group keeps EHAM, with its order unchanged.
        assertEquals(Arrays.asList("EHAM", "EHRD"), stored(first));
    }
}
