/*
 * Shows a list of webcams near the currently selected station and lets the user open them in a
 * swipeable gallery. onCreate builds the screen and starts a worker thread that fetches a JSON
 * list of nearby webcams, turns each entry into a WebCam and appends it to webcamList. The thread
 * then sends message 0 to messageHandler, which binds the list to the ListView on the UI thread
 * and dismisses the loading dialog. A tapped row passes the whole list and its index to
 * WebCamGalary. The selector buttons write the "currentstatebool" preference or set a result, then
 * finish.
 */
package nl.belnotro.aeroweather.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.adapters.WebcamAdapter;
import nl.belnotro.aeroweather.entity.WebCam;
import nl.belnotro.aeroweather.loaders.PreferenceLoader;
import nl.belnotro.aeroweather.loaders.ServiceConnector;
import nl.belnotro.aeroweather.parsing.WebCamParser;
import nl.belnotro.aeroweather.utils.CommonFunctions;
import nl.belnotro.model.WebCamResponse;

public class WebCamActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Written only by the worker thread before it sends message 0, and read by the handler
     * afterwards. It is also passed through an Intent as a parcelable list, so WebCam must be
     * Parcelable.
     */
    private ArrayList<WebCam> webcamList = new ArrayList<WebCam>();

    private ListView webcamListView;
    private WebcamAdapter webcamAdapter;
    private String stationCode;
    private static String LOG_TAG = "WebCamActivity";
    private View rawButton, decodedButton, radarButton, webCamButton;
    SharedPreferences settings;
    SharedPreferences.Editor prefsEditor;

    Gson gson = new Gson();

    private ProgressDialog progressDiag;

    /**
     * Created in a field initializer while the activity is constructed on the main thread, so
     * handleMessage runs on the UI thread. 0 is the only message code sent.
     */
    private Handler messageHandler = new Handler() {

        public void handleMessage(final Message Msg) {
            if (Msg.what == 0) {
                View tView = findViewById(R.id.webcam_nowebcam_available_banner);
                // The banner shows when nothing was added, for example when no station was
                // selected or the request threw.
                tView.setVisibility(webcamList.size() == 0 ? View.VISIBLE : View.INVISIBLE);
                webcamAdapter = new WebcamAdapter(WebCamActivity.this, R.layout.webcam_list_item, webcamList);
                webcamListView.setAdapter(webcamAdapter);
                webcamListView.setOnItemClickListener(WebCamActivity.this);
                webcamAdapter.notifyDataSetChanged();
                // Dismisses the dialog shown in onCreate. Message 0 is sent even after a failed
                // fetch, so the dialog never stays up.
                progressDiag.dismiss();

            }

        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.webcamscreen);
        CommonFunctions.setContext(this.getApplicationContext());
        webcamListView = (ListView) findViewById(R.id.webcam_listview);

        // Indeterminate and cancelable, so the user can dismiss it before the list arrives.
        progressDiag = ProgressDialog.show(WebCamActivity.this, "", getResources().getString(R.string.loading), true, true);

        // The radar button stays enabled only when the caller passes the extra as true. A missing
        // extra counts as false.
        if (!getIntent().getBooleanExtra("isradaravailable", false)) {
            View parent = findViewById(R.id.webcam_text_selector_layout);
            Button radarBtn = (Button) parent.findViewById(R.id.text_button_3);
            radarBtn.setTextColor(getResources().getColor(R.color.disabled_text_color));
            radarBtn.setEnabled(false);
        }
        stationCode = getIntent().getStringExtra("stationcode");

        // All four selector buttons sit in the same included layout, so they are looked up inside
        // it by their generic ids.
        rawButton = findViewById(R.id.webcam_text_selector_layout).findViewById(R.id.text_button_1);
        decodedButton = findViewById(R.id.webcam_text_selector_layout).findViewById(R.id.text_button_2);
        radarButton = findViewById(R.id.webcam_text_selector_layout).findViewById(R.id.text_button_3);
        webCamButton = findViewById(R.id.webcam_text_selector_layout).findViewById(R.id.text_button_4);

        rawButton.setOnClickListener(this);
        decodedButton.setOnClickListener(this);
        radarButton.setOnClickListener(this);
        webCamButton.setOnClickListener(this);

        // The webcam button is shown as the current tab on this screen.
        webCamButton.setSelected(true);

        settings = getSharedPreferences(PreferenceLoader.SHARED_PREF_NAME, Context.MODE_PRIVATE);
        prefsEditor = settings.edit();

        // Only a warning dialog; the fetch below still starts and simply fails without a
        // connection.
        if (!checkInternetConnection()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(WebCamActivity.this);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setMessage(getResources().getString(R.string.no_network));
            builder.show();

        }

        // Network I/O runs off the UI thread. Its only way back to the UI is the handler message
        // at the end.
        new Thread() {
            public void run() {
                super.run();
                WebCam cam;
                ServiceConnector conn = new ServiceConnector();
                try {
                    // With no selected station, nothing is fetched, and the empty list makes the
                    // handler show the no-webcam banner.
                    if (CommonFunctions.selectedStation != null) {

                        // Builds the query from the station position with a 30 km radius. For
                        // example, latitude 52.3 and longitude 4.76 give
                        // "...nearby=52.3,4.76,30.00&unit=km&format=json", followed by the show
                        // parameter.
                        String url = "https://webcamstravel.p.rapidapi.com/webcams/list/nearby="+ CommonFunctions.selectedStation.Latitude;
                        String urlWithLongitude = url + "," + CommonFunctions.selectedStation.Longitude;
                        String urlWithRadius = urlWithLongitude + ",30.00&unit=km&format=json";

                        InputStream stream = conn.getResponseStream(urlWithRadius + "?show=webcams:image,location");

                        BufferedReader dis = new BufferedReader(new InputStreamReader(new BufferedInputStream(stream), "UTF-8"));
                        StringBuilder resp = new StringBuilder();

                        String line;
                        try {
                            while ((line = dis.readLine()) != null) {
                                // Each line is joined with a space instead of its newline, which
                                // keeps JSON tokens apart and does not change how it parses.
                                resp.append(line + " ");
                            }
                        } finally {
                            // The reader, and with it the stream, is closed even if reading fails
                            // partway.
                            dis.close();
                        }

                        WebCamParser webcamParser = new WebCamParser();

                        // Gson maps the whole body onto WebCamResponse. A missing result or
                        // webcams list throws here, and the outer catch skips to the message.
                        WebCamResponse webCam = gson.fromJson(resp.toString(),WebCamResponse.class);

                        for (int i = 0; i < webCam.getResult().getWebcams().size(); i++) {

                            // Each webcam has its own try, so a missing location or image on one
                            // entry drops only that entry: continue skips the add.
                            try {
                                cam = new WebCam();
                                cam.webcamId = webCam.getResult().getWebcams().get(i).getId();
                                cam.title = webCam.getResult().getWebcams().get(i).getTitle();
                                cam.description = webCam.getResult().getWebcams().get(i).getLocation().getCity();
                                cam.webcamthumbimageurl = webCam.getResult().getWebcams().get(i).getImage().getCurrent().getThumbnail();

                                try {
                                    // The update value is epoch seconds. If it is absent or
                                    // unparsable, the outer empty catch leaves lastupdate and
                                    // ageOfImage as they were.
                                    cam.lastupdate = webCam.getResult().getWebcams().get(i).getImage().getUpdate().toString();
                                    Calendar tcal = Calendar.getInstance();

                                    try {
                                        // Seconds become milliseconds, and the age is in whole
                                        // minutes. An image updated 5400 seconds ago gets
                                        // ageOfImage 90. A parse failure sets -1, which the
                                        // gallery shows as "<0".
                                        final long imagetimeinmillis = (Long.parseLong(cam.lastupdate)) * 1000;
                                        tcal.setTimeInMillis(imagetimeinmillis);
                                        final long currenttime = (new Date()).getTime();
                                        cam.ageOfImage = (int) ((currenttime - imagetimeinmillis) / 1000 / 60);
                                    } catch (Exception e) {
                                        cam.ageOfImage = -1;

                                    }
                                } catch (Exception e) {

                                }

                                try {
                                    // Coordinates go through String.valueOf and parseDouble. On
                                    // failure the field keeps its value and the webcam is still
                                    // added.
                                    cam.latitude = Double.parseDouble(String.valueOf(webCam.getResult().getWebcams().get(i).getLocation().getLatitude()));
                                } catch (final Exception ce) {
                                    Log.v("parsing", "latitude exception");
                                }

                                try {
                                    cam.longitude = Double.parseDouble(String.valueOf(webCam.getResult().getWebcams().get(i).getLocation().getLongitude()));
                                } catch (final Exception ce) {
                                    Log.v("parsing", "latitude exception");
                                }

                                webcamList.add(cam);
                            } catch (final Exception e) {
                                continue;

                            }

                        }

                        Log.d("WebCamUrl ", "run: "+webcamList.size());

                    }

                } catch (final Exception e) {
                    e.printStackTrace();

                }

                // Sent after every outcome of the try, including exceptions, so the UI always
                // leaves the loading state.
                messageHandler.sendEmptyMessage(0);
            }
        }.start();

        // Night mode changes only the panel and button backgrounds. The webcam button keeps its
        // "selected" variant in both themes.
        if (PreferenceLoader.getInstance().isNightMode()) {
            View header_panel = findViewById(R.id.webcamscreen_header_panel);
            header_panel.setBackgroundResource(R.color.title_bg_color_night);
            View bottom_panel = findViewById(R.id.webcamscreen_bottom_panel);
            bottom_panel.setBackgroundResource(R.color.title_bg_color_night);

            rawButton.setBackgroundResource(R.drawable.curved_left_button_unselected_nightmode_background);
            decodedButton.setBackgroundResource(R.drawable.rectangular_button_unselected_nightmode_background);
            radarButton.setBackgroundResource(R.drawable.rectangular_button_unselected_nightmode_background);
            webCamButton.setBackgroundResource(R.drawable.curved_right_button_selected_nightmode_background);
        } else {
            rawButton.setBackgroundResource(R.drawable.curved_left_button_unselected_background);
            decodedButton.setBackgroundResource(R.drawable.rectangular_button_unselected_background);
            radarButton.setBackgroundResource(R.drawable.rectangular_button_unselected_background);
            webCamButton.setBackgroundResource(R.drawable.curved_right_button_selected_background);
        }

    }

    /**
     * Returns true only when an active network exists and reports itself both available and
     * connected.
     */
    private boolean checkInternetConnection() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // ARE WE CONNECTED TO THE NET

        if (conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isAvailable() && conMgr.getActiveNetworkInfo().isConnected()) {
            return true;
        } else {
            Log.v(LOG_TAG, "Internet Connection Not Present");
            return false;
        }
    }

    /**
     * Passes the full list plus the tapped index. The gallery builds one page per list entry, so
     * the index selects the same webcam there.
     */
    public void onItemClick(final AdapterView<?> l, final View v, final int position, final long id) {

        Log.v(LOG_TAG, "onitem clicked ");
        Intent intent = new Intent(this, WebCamGalary.class);
        intent.putParcelableArrayListExtra("webcamlist", webcamList);
        intent.putExtra("currentposition", position);
        this.startActivity(intent);
    }

    /**
     * Buttons 1 and 2 set "currentstatebool" to true and false respectively. They write only when
     * the stored value (default true) differs, then finish. Button 3 returns RESULT_OK. Button 4
     * has no case, so tapping it does nothing.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.text_button_1:
                if (settings.getBoolean("currentstatebool", true) == false) {
                    prefsEditor.putBoolean("currentstatebool", true);
                    prefsEditor.commit();
                }
                finish();
                break;
            case R.id.text_button_2:
                if (settings.getBoolean("currentstatebool", true) == true) {
                    prefsEditor.putBoolean("currentstatebool", false);
                    prefsEditor.commit();
                }

                finish();
                break;
            case R.id.text_button_3:
                setResult(Activity.RESULT_OK);
                finish();
                break;
        }

    }

}
