package nl.belnotro.aeroweather.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.entity.Group;
import nl.belnotro.aeroweather.entity.Station;
import nl.belnotro.aeroweather.entity.StationWeather;
import nl.belnotro.aeroweather.loaders.PreferenceLoader;

/**
 * The app's host here, as a device would be: starts the launcher activity of the merged manifest,
 * lets the looper and clock run, and follows each activity that the app starts (the next started
 * intent is built and resumed). It can draw a screen into a PNG and list the texts it shows.
 */
public class AppHost {

    public Activity current;
    /** The controller of the current activity, e.g. to hand it a new intent as a singleTask activity gets one. */
    public ActivityController<? extends Activity> controller;
    public final List<Activity> shown = new ArrayList<>();

    public AppHost() throws Exception {
        HostNetwork.install();
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The launcher intent that the manifest declares (MAIN/LAUNCHER). */
    public static Intent launchIntent() {
        return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
    }

    /** Starts the launcher with the given intent (extras included) and follows the app to its main screen. */
    public Activity launch(Intent intent) throws Exception {
        current = start(intent);
        return follow();
    }

    /** A later start: the disclaimer was agreed to before, so the launcher goes on to the main screen. */
    public Activity launchMain() throws Exception {
        new PreferenceLoader(app()).setInitialRun(false);
        return launch(launchIntent());
    }

    public Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        controller = Robolectric.buildActivity(type, intent).setup();
        current = controller.get();
        shown.add(current);
        idle(2);
        return current;
    }

    /** Runs the main looper and the clock for the given seconds. */
    public static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Follows every activity that the app starts, until none is started. */
    public Activity follow() throws Exception {
        for (int i = 0; i < 10; i++) {
            idle(2);
            Intent next = shadowOf(app()).getNextStartedActivity();
            if (next == null) break;
            start(next);
        }
        return current;
    }

    /** Runs the main looper until the condition holds (background tasks run on real threads). */
    public static void waitUntil(BooleanSupplier condition, int seconds) throws InterruptedException {
        long end = System.nanoTime() + seconds * 1_000_000_000L;
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("condition not met in " + seconds + " s");
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks the view with the given id in the window that holds it (the latest dialog first). */
    public static void click(View root, int id) {
        View view = root.findViewById(id);
        if (view == null) throw new AssertionError("no view " + app().getResources().getResourceEntryName(id));
        view.performClick();
        idle(1);
    }

    /** The texts that a window shows, in drawing order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) texts.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    /** Draws a window into target/screens/NAME.png (native graphics mode gives a real picture). */
    public static File screenshot(View root, String name) throws Exception {
        int width = root.getWidth() > 0 ? root.getWidth() : 360;
        int height = root.getHeight() > 0 ? root.getHeight() : 640;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A group holding the stations, saved as the group and station search screens save them. */
    public static Group group(String name, int sequence, String... codes) {
        Group group = new Group();
        group.name = name;
        group.sequenceOrder = sequence;
        group.id = (int) group.save();
        addStations(group, codes);
        return group;
    }

    public static void addStations(Group group, String... codes) {
        for (String code : codes) addStation(group, code, "--", "--");
    }

    /**
     * Adds a station to a group as the station search does (addSelectedStations), with the METAR and
     * TAF a refresh would have stored ("--": none).
     */
    public static void addStation(Group group, String code, String metar, String taf) {
        Station station = new Station().getStationBasedOnId(code);
        StationWeather weather = new StationWeather();
        weather.Station = station;
        weather.StationId = station.PrimaryKey;
        weather.StationCode = station.Code;
        weather.StationName = station.Name;
        weather.Mygroupid = group.id;
        weather.MetarRawString = metar;
        weather.TafRawString = taf;
        if (weather.isStationAlreadyAdded(station.PrimaryKey)) weather.savetoGroup();
        else weather.save();
    }

    /** Premium start: the groups screen, then the group's station list, once its stations are loaded. */
    public Activity openGroup(String group) throws Exception {
        new PreferenceLoader(app()).setPremiumModeEnabled(true);
        ListView groups = launchMain().findViewById(R.id.station_group_list_listview);
        waitUntil(() -> rows(groups).toString().contains(group), 10);
        tapRow(groups, group);
        Activity list = follow();
        stations(list);
        return list;
    }

    /** Premium start: the groups screen, the group, then the station's details. */
    public Activity openStation(String group, String code) throws Exception {
        tapRow(stations(openGroup(group)), code);
        return follow();
    }

    /** The station list of a main screen, once the group's stations are loaded. */
    public static ListView stations(Activity main) throws InterruptedException {
        View progress = main.findViewById(R.id.station_list_progress_bar);
        waitUntil(() -> progress.getVisibility() != View.VISIBLE, 20);
        return main.findViewById(R.id.station_list_listview);
    }

    /** The texts of each row shown in the list, one string a row. */
    public static List<String> rows(ListView list) {
        idle(1);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(String.join(" ", texts(list.getChildAt(i))));
        return rows;
    }

    /** Taps the first row that shows the text. */
    public static void tapRow(ListView list, String text) {
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) {
                tap(list, list.getFirstVisiblePosition() + i);
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + rows);
    }

    /** Taps the list row at the given position, as a finger on the row does. */
    public static void tap(ListView list, int position) {
        idle(1);
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
        idle(1);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps a button (DialogInterface.BUTTON_...) of the alert dialog on screen. */
    public static void answer(int button) {
        ((AlertDialog) dialog()).getButton(button).performClick();
        idle(1);
    }
}
