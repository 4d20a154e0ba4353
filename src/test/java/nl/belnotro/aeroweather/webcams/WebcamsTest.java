/*
 * Drives the webcam feature through the app against the webcam replacement server. The first test
 * creates a group with EHAM and opens its details. It then opens the webcam list, checks titles,
 * distances and ages once every visible thumbnail has loaded, and opens one webcam in the gallery.
 * A swipe in the gallery should move it to the next webcam. The second test fetches a
 * nearby-webcams answer through ServiceConnector and checks what WebCamParser reads from it. Two
 * helpers read the visible list rows: one counts the loaded thumbnails and one collects a text
 * column.
 */
package nl.belnotro.aeroweather.webcams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.activity.WebCamActivity;
import nl.belnotro.aeroweather.activity.WebCamGalary;
import nl.belnotro.aeroweather.entity.WebCam;
import nl.belnotro.aeroweather.host.AppHost;
import nl.belnotro.aeroweather.loaders.ServiceConnector;
import nl.belnotro.aeroweather.parsing.WebCamParser;

/** Webcams near a station (details → WebCamActivity → WebCamGalary), from the webcam replacement server. */
@RunWith(RobolectricTestRunner.class)
public class WebcamsTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void detailsListsTheWebcamsNearTheStationAndTheGalleryOpensOne() throws Exception {
        AppHost.group("Webcams", 1, "EHAM");
        AppHost host = new AppHost();
        Activity details = host.openStation("Webcams", "EHAM");
        // The fourth button of the details text selector opens the webcam list, which follow()
        // then returns.
        AppHost.click(details.findViewById(R.id.text_selector_layout), R.id.text_button_4);
        Activity webcams = host.follow();
        assertTrue(webcams instanceof WebCamActivity);
        ListView cams = webcams.findViewById(R.id.webcam_listview);
        // The wait ends only when every visible row has its 128-pixel-wide thumbnail bitmap, so
        // the screenshot and the texts reflect finished rows.
        AppHost.waitUntil(() -> cams.getAdapter() != null && cams.getChildCount() > 0 && thumbnails(cams) == cams.getChildCount(), 20);
        AppHost.screenshot(webcams.getWindow().getDecorView(), "webcams-EHAM");
        // Utrecht (34 km) and the webcams near Rotterdam are outside the 30 km radius
        assertEquals(5, cams.getAdapter().getCount());
        // The no-webcam banner stays invisible because webcams were found.
        assertEquals(View.INVISIBLE, webcams.findViewById(R.id.webcam_nowebcam_available_banner).getVisibility());
        assertEquals(Arrays.asList("Schiphol: Runway 18C-36C", "Amsterdam: Dam Square", "Haarlem: Grote Markt",
                "Zandvoort: Beach", "Leiden: Rapenburg"), column(cams, R.id.webcam_title_text));
        assertEquals(Arrays.asList("1.0 NM", "6.0 NM", "6.0 NM", "9.0 NM", "14.0 NM"), column(cams, R.id.webcam_distance_text));
        // Ages vary with the real clock, so only their form is checked.
        for (String age : column(cams, R.id.webcam_age_text)) assertTrue(age, age.matches("\\d+ min"));

        // Position 2 is the third webcam in the list, Haarlem.
        AppHost.tap(cams, 2);
        Activity gallery = host.follow();
        assertTrue(gallery instanceof WebCamGalary);
        TextView title = gallery.findViewById(R.id.webcamgallery_image_title_text);
        assertEquals("Haarlem: Grote Markt", title.getText().toString());
        ViewFlipper flipper = gallery.findViewById(R.id.viewFlipper1);
        // The flipper's current page is a group whose first child holds the image.
        ImageView image = (ImageView) ((ViewGroup) flipper.getCurrentView()).getChildAt(0);
        AppHost.waitUntil(() -> image.getDrawable() instanceof BitmapDrawable, 20);
        AppHost.screenshot(gallery.getWindow().getDecorView(), "webcam-gallery");

        // a swipe to the left shows the next webcam
        long t = SystemClock.uptimeMillis();
        // Each triple is action, x, and milliseconds after the down event: x goes 300 to 200 to 60
        // at y 200, a 240-pixel move to the left within 40 ms.
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 300, 0}, {MotionEvent.ACTION_MOVE, 200, 20}, {MotionEvent.ACTION_UP, 60, 40}}) {
            flipper.dispatchTouchEvent(MotionEvent.obtain(t, t + e[2], e[0], e[1], 200, 0));
        }
        AppHost.idle(1);
        assertEquals("Zandvoort: Beach", title.getText().toString());
        // The gallery moves from index 2 (Haarlem) to index 3, the next list entry.
        assertEquals(3, flipper.getDisplayedChild());
    }

    @Test
    public void theTabletListReadsEachWebcamsPositionThumbnailAndAge() throws Exception {
        new AppHost();
        String answer = read("http://api.webcams.travel/rest?method=wct.webcams.list_nearby&devid=x"
                + "&lat=40.6398&lng=-73.7789&radius=30.00&unit=km&format=json");
        ArrayList<WebCam> cams = new WebCamParser().parse(answer);
        assertEquals(40.5834, cams.get(1).latitude, 1e-6);
        assertEquals(-73.8160, cams.get(1).longitude, 1e-6);
        assertEquals("http://images.webcams.travel/thumbnail/3001000002.jpg", cams.get(1).webcamthumbimageurl);
        // images 1 and 40 minutes older than the newest
        assertEquals(39, cams.get(1).ageOfImage - cams.get(0).ageOfImage, 1);
    }

    /**
     * Joins the response lines with spaces, so the parser receives the whole body as a single
     * string.
     */
    private static String read(String url) throws Exception {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new ServiceConnector().getResponseStream(url)))) {
            StringBuilder body = new StringBuilder();
            for (String line; (line = in.readLine()) != null; ) body.append(line).append(' ');
            return body.toString();
        }
    }

    /**
     * A row counts only once its image is a bitmap 128 pixels wide; a placeholder drawable does
     * not count.
     */
    private static int thumbnails(ListView list) {
        int loaded = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView thumbnail = list.getChildAt(i).findViewById(R.id.webcamimageview);
            if (thumbnail.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth() == 128) loaded++;
        }
        return loaded;
    }

    /**
     * Reads the given text view from each visible row, in list order.
     */
    private static List<String> column(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        return texts;
    }
}
