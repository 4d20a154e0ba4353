package nl.belnotro.aeroweather.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.mobeta.android.dslv.DragSortListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

import nl.belnotro.aeroweather.AeroWeather;
import nl.belnotro.aeroweather.PushActivity;
import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.activity.Help;
import nl.belnotro.aeroweather.activity.StationDetailsActivity;
import nl.belnotro.aeroweather.host.AppHost;
import nl.belnotro.aeroweather.host.HostNetwork;
import nl.belnotro.aeroweather.loaders.PreferenceLoader;

/** J18, J19, J20, J22: a free user's pro dialog, push message, help page, ads and update prompt. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FreeUserTest {

    private static final String[] CODES = {"EHAM", "EHRD", "EHEH", "EHGG", "EHBK", "EHKD", "EBBR", "EBAW", "EBOS",
            "EDDF", "EDDL", "EDDK", "EDDM", "EDDH", "EDDB", "EGLL", "EGKK"};

    /** The group a free user's first start would make, with the given stations. */
    private static void stations(String... codes) {
        AppHost.group("Stations", 1, codes);
    }

    @Test
    public void proFeatureAsksToBuyAndStaysLockedAfterGetNow() throws Exception {
        stations("EHAM");
        AppHost host = new AppHost();
        AppHost.tap(AppHost.stations(host.launchMain()), 0);
        Activity details = host.follow();
        assertTrue(details instanceof StationDetailsActivity);

        AppHost.click(details.getWindow().getDecorView(), R.id.notamsPanel);
        Dialog pro = AppHost.dialog();
        assertTrue(pro.isShowing());
        View offer = pro.getWindow().getDecorView();
        assertTrue(AppHost.texts(offer).contains("Pro feature"));
        AppHost.screenshot(offer, "pro-dialog");
        AppHost.click(offer, R.id.btnGetNow);
        assertTrue(pro.isShowing());
        assertFalse(new PreferenceLoader(AppHost.app()).isPremiumModeEnabled());

        // back from the purchase flow the screen checks again: still unpaid, still locked
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(details);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(details);
        AppHost.click(offer, R.id.btnCancel);
        AppHost.click(details.getWindow().getDecorView(), R.id.notamsPanel);
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
        assertTrue(AppHost.dialog() != pro && AppHost.dialog().isShowing());
        assertFalse(new PreferenceLoader(AppHost.app()).isPremiumModeEnabled());

        // nor does a new start unlock anything: the free station list, not the groups screen
        assertTrue(new AppHost().launchMain() instanceof AeroWeather);
    }

    @Test
    public void aLaunchWithPushExtrasShowsTheMessageWithItsBanner() throws Exception {
        AppHost host = new AppHost();
        // a banner image the replacement servers serve as a plain file (the app maker's site)
        String banner = HostNetwork.install() + "www.appmaker.example/aeroweather/icons/weather.png";
        new PreferenceLoader(AppHost.app()).setInitialRun(false);
        Intent launch = AppHost.launchIntent().putExtra("type", "googleplay").putExtra("title", "Crosswind")
                .putExtra("firebasemessage", "Runway wind components at a glance.")
                .putExtra("packageName", "nl.example.crosswind").putExtra("bannerUrl", banner);
        Activity main = host.launch(launch);
        assertTrue(main instanceof AeroWeather);
        Dialog message = AppHost.dialog();
        View window = message.getWindow().getDecorView();
        assertTrue(AppHost.texts(window).containsAll(List.of("Crosswind", "Runway wind components at a glance.", "Get now")));
        ImageView image = window.findViewById(R.id.md_styled_banner_image);
        // Picasso hands its results over after a short delay, so the clock has to run too
        AppHost.waitUntil(() -> {
            AppHost.idle(1);
            return loaded(image.getDrawable());
        }, 10);
        AppHost.screenshot(window, "push-message");
        AppHost.click(window, R.id.btnGetNow);
        Intent store = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals("market://details?id=nl.example.crosswind", store.getDataString());
        assertFalse(message.isShowing());

        // PushActivity shows a payload too, and "Ok" opens the store
        Bundle payload = new Bundle();
        payload.putString("FLAG", "googleplay");
        payload.putString("TITLE", "Logbook");
        payload.putString("DESCRIPTION", "Your flights in one place.");
        payload.putString("PACKAGE_NAME", "nl.example.logbook");
        Activity push = host.start(new Intent(AppHost.app(), PushActivity.class).putExtra("PAYLOAD", payload));
        AlertDialog alert = (AlertDialog) AppHost.dialog();
        assertTrue(AppHost.texts(alert.getWindow().getDecorView()).containsAll(List.of("Logbook", "Your flights in one place.")));
        AppHost.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=nl.example.logbook", shadowOf(AppHost.app()).getNextStartedActivity().getDataString());
        assertTrue(push.isFinishing());
        assertTrue(host.start(new Intent(AppHost.app(), PushActivity.class)).isFinishing());
    }

    /** The banner Picasso loaded: the 24 px image from the server, not the 320 x 50 placeholder. */
    private static boolean loaded(Drawable drawable) {
        return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().getWidth() == 24;
    }

    @Test
    public void helpInTheOverflowMenuOpensTheHelpPage() throws Exception {
        AppHost host = new AppHost();
        Activity list = host.launchMain();
        AppHost.click(list.getWindow().getDecorView(), R.id.menuOverflow);
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.main_menu_item_help, 0);
        Activity help = host.follow();
        assertTrue(help instanceof Help);
        assertTrue(AppHost.texts(help.getWindow().getDecorView()).contains("Help"));
        WebView page = help.findViewById(R.id.wbvWebSite);
        assertEquals(help.getString(R.string.help_file_url), shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void freeListsShowEveryStationWithTheAdStandInsInPlace() throws Exception {
        stations(CODES);
        Activity list = new AppHost().launchMain();
        assertTrue(list instanceof AeroWeather);
        assertEquals(View.VISIBLE, list.findViewById(R.id.adv_rlv).getVisibility());
        ListView rows = list.findViewById(R.id.station_list_listview);
        android.widget.ListAdapter adapter = ((DragSortListView) rows).getInputAdapter();
        AppHost.waitUntil(() -> adapter.getCount() > CODES.length, 5);
        List<String> shown = new ArrayList<>();
        int ads = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, rows);
            if (row instanceof FrameLayout) {
                ads++;
            } else {
                shown.add(((TextView) row.findViewById(R.id.station_code_text)).getText().toString());
            }
        }
        assertEquals(List.of(CODES), shown);
        assertEquals(3, ads);
        AppHost.screenshot(list.getWindow().getDecorView(), "free-station-list");
    }
}
