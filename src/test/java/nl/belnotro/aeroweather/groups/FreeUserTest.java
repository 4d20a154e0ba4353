/*
 * These tests cover the free user. The pro dialog that locks NOTAMs on station details must stay
 * locked after "Get now" and after a resume. A launch with push extras must show a message with a
 * banner loaded from the local servers and open the store. `PushActivity` must show a payload
 * bundle, and the overflow menu's Help item must open the help web page. Native graphics mode lets
 * the screenshots hold real pictures.
 */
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
import android.widget.ImageView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;

import nl.belnotro.aeroweather.AeroWeather;
import nl.belnotro.aeroweather.PushActivity;
import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.activity.Help;
import nl.belnotro.aeroweather.activity.StationDetailsActivity;
import nl.belnotro.aeroweather.host.AppHost;
import nl.belnotro.aeroweather.host.HostNetwork;
import nl.belnotro.aeroweather.loaders.PreferenceLoader;

/** A free user's pro dialog, push message and help page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FreeUserTest {

    @Test
    public void proFeatureAsksToBuyAndStaysLockedAfterGetNow() throws Exception {
        AppHost.group("Stations", 1, "EHAM");
        AppHost host = new AppHost();
        // Without premium, `launchMain` ends on the single station list, and row 0 is the EHAM
        // station just stored.
        AppHost.tap(AppHost.stations(host.launchMain()), 0);
        Activity details = host.follow();
        assertTrue(details instanceof StationDetailsActivity);

        // NOTAMs are a pro feature, so this click opens the pro dialog instead of the NOTAM
        // screen.
        AppHost.click(details.getWindow().getDecorView(), R.id.notamsPanel);
        Dialog pro = AppHost.dialog();
        assertTrue(pro.isShowing());
        View offer = pro.getWindow().getDecorView();
        assertTrue(AppHost.texts(offer).contains("Pro feature"));
        AppHost.screenshot(offer, "pro-dialog");
        // "Get now" neither closes the dialog nor turns premium on, since no purchase completes
        // here.
        AppHost.click(offer, R.id.btnGetNow);
        assertTrue(pro.isShowing());
        assertFalse(new PreferenceLoader(AppHost.app()).isPremiumModeEnabled());

        // back from the purchase flow the screen checks again: still unpaid, still locked
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(details);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(details);
        AppHost.click(offer, R.id.btnCancel);
        AppHost.click(details.getWindow().getDecorView(), R.id.notamsPanel);
        // The locked panel starts no activity: it shows a fresh pro dialog, so the latest dialog
        // is a new one.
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
        // Marks the disclaimer as agreed, so the launcher passes straight on to the main screen
        // with its extras.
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
        // Without a payload, `PushActivity` finishes at once.
        assertTrue(host.start(new Intent(AppHost.app(), PushActivity.class)).isFinishing());
    }

    /** The banner Picasso loaded: the 24 px image from the server, not the 320 x 50 placeholder. */
    private static boolean loaded(Drawable drawable) {
        // `instanceof` is false for a null drawable too, so a banner that has not arrived yet
        // reads as not loaded.
        return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().getWidth() == 24;
    }

    @Test
    public void helpInTheOverflowMenuOpensTheHelpPage() throws Exception {
        AppHost host = new AppHost();
        Activity list = host.launchMain();
        AppHost.click(list.getWindow().getDecorView(), R.id.menuOverflow);
        // `performIdentifierAction` runs the item's handler, just as choosing it from the shown
        // popup would.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.main_menu_item_help, 0);
        Activity help = host.follow();
        assertTrue(help instanceof Help);
        assertTrue(AppHost.texts(help.getWindow().getDecorView()).contains("Help"));
        WebView page = help.findViewById(R.id.wbvWebSite);
        // The help page loads the URL held in the `help_file_url` string resource.
        assertEquals(help.getString(R.string.help_file_url), shadowOf(page).getLastLoadedUrl());
    }
}
