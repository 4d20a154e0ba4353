/*
 * Drives the radar screen with Robolectric. Each screen test seeds a group with AppHost.group,
 * opens a station's details, presses the third selector button and waits for the loading dialog to
 * close before it asserts anything. The openRadar helper chains these steps: it waits for the
 * enabled colour, clicks, follows the started activity, then calls waitForLoad. The other two
 * tests skip the screen. They query Station's radar areas and images directly, and feed
 * RadarLoader a listing it parses.
 */
package nl.belnotro.aeroweather.radar;

import static nl.belnotro.aeroweather.host.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.activity.RadarActivity;
import nl.belnotro.aeroweather.entity.Radar;
import nl.belnotro.aeroweather.entity.Station;
import nl.belnotro.aeroweather.host.AppHost;
import nl.belnotro.aeroweather.loaders.RadarLoader;

/** The radar screen of a station, reached from its details (pro), with the radar replacement server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RadarTest {

    /** Minutes of the OKX frames in stubs/data/radar (the server moves their hour into the last hour). */
    private static final String[] MINUTES = {"12", "21", "29", "38", "46", "55"};

    /**
     * The button is looked up inside the text selector layout. Its text colour shows whether radar
     * is on offer: text_color when it can be used, disabled_text_color when it cannot, as the
     * tests below check.
     */
    private static Button radarButton(Activity details) {
        return details.findViewById(R.id.text_selector_layout).findViewById(R.id.text_button_3);
    }

    /**
     * The casts expect the overlay to hold a BitmapDrawable. getBitmap fails while no drawable is
     * set, which is why the still-image test waits for a non-null drawable before calling this.
     */
    private static Bitmap image(Activity radar) {
        return ((BitmapDrawable) ((ImageView) radar.findViewById(R.id.radar_changing_overlay)).getDrawable()).getBitmap();
    }

    /** Opens the radar screen from the details and waits until its loading dialog is gone. */
    private static Activity openRadar(AppHost host, Activity details) throws Exception {
        // The click is only made once the button shows the enabled colour, with a limit of 10 on
        // the wait.
        AppHost.waitUntil(() -> radarButton(details).getCurrentTextColor()
                == details.getResources().getColor(R.color.text_color), 10);
        AppHost.click(details.getWindow().getDecorView(), R.id.text_button_3);
        // follow returns the activity that the click started, which must be the radar screen.
        Activity radar = host.follow();
        assertTrue(radar instanceof RadarActivity);
        waitForLoad();
        return radar;
    }

    private static void waitForLoad() throws InterruptedException {
        // The dialog is taken once before the wait, so only that dialog's isShowing is polled,
        // with a limit of 20.
        Dialog loading = AppHost.dialog();
        AppHost.waitUntil(() -> !loading.isShowing(), 20);
    }

    @Test
    public void aUsStationAnimatesItsRadarFrames() throws Exception {
        AppHost.group("Radar", 1, "KJFK");
        AppHost host = new AppHost();
        Activity radar = openRadar(host, host.openStation("Radar", "KJFK"));
        SeekBar seekBar = radar.findViewById(R.id.radar_seeakbar);
        assertEquals("Source: NWS", text(radar, R.id.radar_source_text));
        assertEquals("PRECIP", text(radar, R.id.radar_type_button));
        // Six frames give seek positions 0 to 5, so the maximum is the frame count minus one.
        assertEquals(MINUTES.length - 1, seekBar.getMax());
        // frames are drawn over the composed base: topo, counties, rivers, highways, cities (120x110)
        assertEquals(120, image(radar).getWidth());

        // the seek bar moves through the frames with their times (UTC and the station's local
        // time), the newest less than an hour old
        LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC);
        List<Bitmap> frames = new ArrayList<>();
        String newest = null;
        // Walks from the newest frame to the oldest. add(0, ...) keeps the list oldest first, so
        // frames.get(0) is the bitmap at progress 0.
        for (int i = MINUTES.length - 1; i >= 0; i--) {
            seekBar.setProgress(i);
            // At progress 0 the text must read like "hh:12 UTC (dd.)", with two-digit hour and
            // day.
            assertTrue(text(radar, R.id.radar_utc_time_text).matches("\\d\\d:" + MINUTES[i] + " UTC \\(\\d\\d\\.\\)"));
            assertTrue(text(radar, R.id.radar_local_time_text).matches("\\d\\d:" + MINUTES[i] + " LT"));
            frames.add(0, image(radar));
            // Only the text at the last position, the newest frame, is kept for the age check.
            if (i == MINUTES.length - 1) newest = text(radar, R.id.radar_utc_time_text);
        }
        // The first two frames must differ, so the seek bar really swaps images.
        assertFalse(frames.get(0).sameAs(frames.get(1)));
        // Rebuilds the newest time on today's UTC date from its "hh:mm" part. Seconds and
        // nanoseconds stay as in now.
        LocalDateTime time = now.withHour(Integer.parseInt(newest.substring(0, 2)))
                .withMinute(Integer.parseInt(newest.substring(3, 5)));
        // A clock time later than now belongs to yesterday. For example, now 00:20 with newest
        // 23:55 gives yesterday 23:55, which is 25 minutes back.
        if (time.isAfter(now)) time = time.minusDays(1);
        // between counts whole minutes, so a frame exactly 60 minutes old still passes.
        assertTrue(newest + " at " + now, ChronoUnit.MINUTES.between(time, now) <= 60);
        // "hh:mm UTC (" is 11 characters long, so characters 11 and 12 are the day inside the
        // brackets. That day must match the date chosen above, including the step back to
        // yesterday.
        assertEquals(time.getDayOfMonth(), Integer.parseInt(newest.substring(11, 13)));
        AppHost.screenshot(radar.getWindow().getDecorView(), "radar-kjfk");

        // play steps through the frames, pause stops them
        seekBar.setProgress(0);
        // The first click starts playback and the one after the wait pauses it. The wait needs the
        // bar to advance at least two frames from 0.
        AppHost.click(radar.getWindow().getDecorView(), R.id.radar_play_button);
        AppHost.waitUntil(() -> seekBar.getProgress() >= 2, 5);
        AppHost.click(radar.getWindow().getDecorView(), R.id.radar_play_button);
        int paused = seekBar.getProgress();
        // Real time passes and then the looper is idled. An unchanged position shows that no
        // further step is still queued after the pause.
        Thread.sleep(1500);
        AppHost.idle(1);
        assertEquals(paused, seekBar.getProgress());

        // the radar type menu: velocity loads the velocity frames
        AppHost.click(radar.getWindow().getDecorView(), R.id.radar_type_button);
        // The type menu is an AlertDialog list. Tapping index 1 picks Velocity, which the button
        // then shows as VEL.
        ListView items = ((AlertDialog) AppHost.dialog()).getListView();
        assertEquals(Arrays.asList("Precipitation", "Velocity", "Reflectivity"), AppHost.texts(items));
        AppHost.tap(items, 1);
        waitForLoad();
        assertEquals("VEL", text(radar, R.id.radar_type_button));
        assertEquals(MINUTES.length - 1, seekBar.getMax());
        // The overlay now shown must differ from the oldest precipitation frame.
        assertFalse(frames.get(0).sameAs(image(radar)));
        AppHost.screenshot(radar.getWindow().getDecorView(), "radar-kjfk-velocity");

        // refresh clears and loads again
        AppHost.click(radar.getWindow().getDecorView(), R.id.radar_refresh_button);
        // Checked right after the click and before waiting: the refresh button stays disabled
        // while the frames reload, and both controls are enabled again afterwards.
        assertFalse(radar.findViewById(R.id.radar_refresh_button).isEnabled());
        waitForLoad();
        assertEquals(MINUTES.length - 1, seekBar.getMax());
        assertTrue(radar.findViewById(R.id.radar_refresh_button).isEnabled());
        assertTrue(seekBar.isEnabled());
    }

    @Test
    public void aDutchStationShowsItsStillImageAndABelgianOneHasNoRadar() throws Exception {
        // Two stations in one group. The first has a still image, the second has no radar area.
        AppHost.group("Radar", 1, "EHAM", "EBBR");
        AppHost host = new AppHost();
        ListView list = AppHost.stations(host.openGroup("Radar"));
        AppHost.tapRow(list, "EHAM");
        Activity details = host.follow();
        Activity radar = openRadar(host, details);
        // The image can arrive after the loading dialog closes, so the drawable is awaited before
        // image() reads it.
        AppHost.waitUntil(() -> ((ImageView) radar.findViewById(R.id.radar_changing_overlay)).getDrawable() != null, 10);
        // the buienradar image, asked for at 550x512
        assertEquals(550, image(radar).getWidth());
        assertEquals(512, image(radar).getHeight());
        assertEquals("Source: buienradar", text(radar, R.id.radar_source_text));
        assertTrue(text(radar, R.id.radar_local_time_text).matches("Loaded at: \\d\\d/\\d\\d/\\d{4}"));
        // A still image has no frames, so play, seek bar and type button are hidden. INVISIBLE
        // keeps their layout space.
        assertEquals(View.INVISIBLE, radar.findViewById(R.id.radar_play_button).getVisibility());
        assertEquals(View.INVISIBLE, radar.findViewById(R.id.radar_seeakbar).getVisibility());
        assertEquals(View.INVISIBLE, radar.findViewById(R.id.radar_type_button).getVisibility());
        AppHost.screenshot(radar.getWindow().getDecorView(), "radar-eham");

        // Brussels lies in no radar area: its radar button stays off and opens nothing
        radar.onBackPressed();
        details.onBackPressed();
        AppHost.tapRow(list, "EBBR");
        Activity brussels = host.follow();
        // Idling lets the details screen settle the button colour before it is read.
        AppHost.idle(2);
        assertEquals(brussels.getResources().getColor(R.color.disabled_text_color), radarButton(brussels).getCurrentTextColor());
        AppHost.click(brussels.getWindow().getDecorView(), R.id.text_button_3);
        // No activity was started by the click on the disabled button.
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
    }

    @Test
    public void theNearestAreaOfTheStationsCountryIsChosen() throws Exception {
        // The host is built but never used. The rest of the test calls Station directly.
        new AppHost();
        // New York lies in the boxes of Upton (OKX) and Boston (BOX); Upton's centre is nearer
        List<Radar> areas = new Station().getStationBasedOnId("KJFK").getRadarArea();
        assertEquals(2, areas.size());
        // Picks the smaller distance, so the test does not depend on the order of the returned
        // list.
        Radar nearest = areas.get(0).distance < areas.get(1).distance ? areas.get(0) : areas.get(1);
        assertEquals("OKX", nearest.areaCode);
        assertEquals(1, nearest.source);
        // the still-image areas and their sources
        Station amsterdam = new Station().getStationBasedOnId("EHAM");
        // The still-image source is asked for with the station's first radar area.
        Radar netherlands = amsterdam.getRadarImage(amsterdam.getRadarArea().get(0));
        assertEquals("buienradar", netherlands.sourceName);
        assertFalse(netherlands.urlCurrentImage.isEmpty());
        Station zurich = new Station().getStationBasedOnId("LSZH");
        assertEquals("MeteoSwiss", zurich.getRadarImage(zurich.getRadarArea().get(0)).sourceName);
        // Brussels is in no box of its own country
        Station brussels = new Station().getStationBasedOnId("EBBR");
        // No radar is available and the area list is empty, not null.
        assertFalse(brussels.isRadarAvailable());
        assertTrue(brussels.getRadarArea().isEmpty());
    }

    @Test
    public void theFrameListIsTheLastNineFramesOfTheListing() throws Exception {
        // a listing of twelve frames (one line, as the loader reads it): the last nine
        StringBuilder listing = new StringBuilder("<table><tr><td valign=\"top\"><img src=\"/icons/back.gif\" alt=\"[DIR]\">"
                + "</td><td><a href=\"/ridge/RadarImg/N0R/\">Parent Directory</a></td><td>&nbsp;</td><td align=\"right\">  - </td>"
                + "<td>&nbsp;</td></tr>");
        // Twelve rows named with hours 01 to 12, each after a parent-directory row that must be
        // skipped.
        for (int i = 1; i <= 12; i++) {
            String name = String.format("OKX_20240612_%02d00_N0R.gif", i);
            listing.append("<tr><td valign=\"top\"><img src=\"/icons/image2.gif\" alt=\"[IMG]\"></td><td><a href=\"")
                    .append(name).append("\">").append(name).append("</a></td><td align=\"right\">12-Jun-2024 11:12  </td>")
                    .append("<td align=\"right\">0.4K</td><td>&nbsp;</td></tr>");
        }
        // With twelve frames and nine kept, the first kept frame is hour 12 − 9 + 1 = 04. The
        // parser prefixes each name with a slash.
        List<String> frames = new RadarLoader().parseRadarImageLink(listing.toString());
        assertEquals(9, frames.size());
        assertEquals("/OKX_20240612_0400_N0R.gif", frames.get(0));
        assertEquals("/OKX_20240612_1200_N0R.gif", frames.get(8));
    }
}
