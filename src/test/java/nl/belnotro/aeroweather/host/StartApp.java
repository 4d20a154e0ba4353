package nl.belnotro.aeroweather.host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.loaders.PreferenceLoader;

/**
 * Starts the app in its host, the way a device starts it (README: "Start the app"). Not part of the
 * normal test run (its name matches no test pattern). System properties:
 *   host.screen = phone | tablet       (default phone)
 *   host.firstRun = true | false       (default true: the disclaimer shows and "I agree" is tapped)
 *   host.extras = key=value;key=value  (extras on the launch intent, e.g. a push message)
 * Each screen is written to target/screens/ and its texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        boolean tablet = "tablet".equals(System.getProperty("host.screen"));
        RuntimeEnvironment.setQualifiers(tablet ? "w1280dp-h800dp-xlarge-land-mdpi" : "w360dp-h640dp-xhdpi");
        AppHost host = new AppHost();
        if (!Boolean.parseBoolean(System.getProperty("host.firstRun", "true"))) {
            new PreferenceLoader(AppHost.app()).setInitialRun(false);
        }
        Intent launch = AppHost.launchIntent();
        String extras = System.getProperty("host.extras", "");
        for (String pair : extras.split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) launch.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
        }
        Activity activity = host.start(launch);
        show(activity, "1-" + activity.getClass().getSimpleName());
        Dialog disclaimer = AppHost.dialog();
        if (disclaimer != null && disclaimer.isShowing()) {
            show(disclaimer.getWindow().getDecorView(), "2-disclaimer");
            AppHost.click(disclaimer.getWindow().getDecorView(), R.id.i_agree_button);
        }
        Activity main = host.follow();
        show(main, "3-" + main.getClass().getSimpleName());
        Dialog message = AppHost.dialog();
        if (message != null && message != disclaimer && message.isShowing()) {
            for (int i = 0; i < 5; i++) { // the banner arrives from a background thread
                Thread.sleep(200);
                AppHost.idle(1);
            }
            show(message.getWindow().getDecorView(), "4-message");
        }
    }

    private static void show(Activity activity, String name) throws Exception {
        show(activity.getWindow().getDecorView(), name);
    }

    private static void show(View root, String name) throws Exception {
        System.out.println("== screen " + name + " -> " + AppHost.screenshot(root, name));
        for (String text : AppHost.texts(root)) System.out.println("   " + text);
    }
}
