package nl.belnotro.aeroweather.stations;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.host.AppHost;

/** What the station tests do on the screens, as a user would: tap, type, read the rows. */
final class Screens {

    private Screens() {
    }

    static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Taps the view and follows the screen the app starts, if any. */
    static Activity tap(AppHost host, int id) throws Exception {
        AppHost.click(root(host.current), id);
        return host.follow();
    }

    /**
     * Returns to the screen below once the current one has finished (a tap that closes it, or
     * Back): its result goes to the screen that started it for a result, as the system does.
     */
    static Activity back(AppHost host) throws Exception {
        Activity done = host.current;
        if (!done.isFinishing()) done.onBackPressed();
        AppHost.idle(1);
        Activity caller = null;
        for (Activity shown : host.shown) {
            if (shown != done && !shown.isFinishing()) caller = shown;
        }
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(),
                shadowOf(done).getResultIntent());
        host.current = caller;
        return host.follow();
    }

    /** Starts the one screen the app asked for (without following further). */
    static Activity open(AppHost host) throws Exception {
        AppHost.idle(1);
        return host.start(shadowOf(AppHost.app()).getNextStartedActivity());
    }

    /**
     * The system's permission prompt, answered "allow": the app must have asked for the fine
     * location permission; it is granted and the answer goes back to the screen that asked.
     */
    static void allowLocation(Activity asking) {
        Intent prompt = shadowOf(AppHost.app()).getNextStartedActivity();
        if (prompt == null || !"android.content.pm.action.REQUEST_PERMISSIONS".equals(prompt.getAction())) {
            throw new AssertionError("no permission prompt: " + prompt);
        }
        ShadowActivity.PermissionsRequest asked = shadowOf(asking).getLastRequestedPermission();
        if (!Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
            throw new AssertionError("asked for " + Arrays.toString(asked.requestedPermissions));
        }
        shadowOf(AppHost.app()).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        asking.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        AppHost.idle(1);
    }

    /** The device's position: the GPS provider on, with this fix as its last known location. */
    static Location locate(double lat, double lon) {
        LocationManager manager = (LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        return fix;
    }

    /** Picks a tab of the search screen and types the text; waits for the search to finish. */
    static void search(Activity search, int tab, String text) throws Exception {
        AppHost.click(root(search), tab);
        ((EditText) search.findViewById(R.id.input_search_query)).setText(text);
        View progress = search.findViewById(R.id.search_progress_bar);
        AppHost.waitUntil(() -> progress.getVisibility() != View.VISIBLE, 10);
        AppHost.idle(1);
    }

    /** The station codes of a station list's rows (ad rows left out). */
    static List<String> codes(ListView list) {
        List<String> codes = new ArrayList<>();
        for (String row : AppHost.rows(list)) if (!row.isEmpty()) codes.add(row.substring(0, 4));
        return codes;
    }

    /** Opens the screen's overflow menu (a PopupMenu). */
    static PopupMenu overflow(Activity screen) {
        AppHost.click(root(screen), R.id.menuOverflow);
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    /** Taps an item of the open popup menu. */
    static void choose(PopupMenu popup, int item) {
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        AppHost.idle(1);
    }
}
