/*
 * Displays radar imagery for the currently selected station, either as one still image or as an
 * animated run of frames stepped through by a seek bar. onCreate picks the nearest radar on a
 * worker thread and posts message 4, whose handler calls getRadar on the main thread. getRadar
 * either downloads a single current image, which message 8 then shows, or starts RadarImageLoader;
 * its onComplete callback starts RadarAnimationBitmapsLoader, which for source 6 is started
 * directly. The frame loader fills radarAnimationBitmaps and timeList in matching order, and its
 * onPostExecute binds the seek bar to both, while the play timer only advances the seek bar.
 * Refresh and radar-type changes stop playback, clear the shared lists and run getRadar again.
 */
package nl.belnotro.aeroweather.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;

import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.entity.Radar;
import nl.belnotro.aeroweather.entity.Station;
import nl.belnotro.aeroweather.loaders.PreferenceLoader;
import nl.belnotro.aeroweather.loaders.RadarLoader;
import nl.belnotro.aeroweather.parsing.metar.TimeHelper;
import nl.belnotro.aeroweather.utils.CommonFunctions;
import nl.belnotro.aeroweather.utils.FileCache;
import nl.belnotro.aeroweather.utils.ImageLoader;
import nl.belnotro.aeroweather.utils.MemoryCache;
import nl.belnotro.aeroweather.utils.Utils;

/**
 * Serves as the click listener for its own buttons and as the completion listener for
 * RadarImageLoader. Its worker threads hand view updates back through messageHandler,
 * runOnUiThread or AsyncTask.onPostExecute.
 */
public class RadarActivity extends BaseActivity implements View.OnClickListener,
                                                           RadarImageLoader.onLoadCompleteListener {
    private static String LOG_TAG = "RadarActivity : ";
    ImageLoader imageLoader;
    private TextView ageText;
    private ImageView changingOverlay;
    private Radar currentRadar;
    private Station currentStation;
    private View decodedButton;
    private FileCache fileCache;
    private TextView loadedLocalTime;
    private TextView loadedUTCTime;
    private ProgressBar pb;
    private Button playButton;
    private ProgressDialog progressDialog;
    private View radarButton;
    private RelativeLayout radarImageContainer;
    private Button radarRefreshButton;
    private TextView radarTypeButton;
    private View rawButton;
    private double screenHeight;
    private double screenWidth;
    private SeekBar seekBar;
    private TextView sourceText;
    private String stationCode;
    private View webCamButton;
    double picRatioOfSource6Road;
    double picRatioOfSource6Radar;
    double picRatioOfSource1;
    Timer timer;
    /**
     * Checked before several downloads; a URL this cache already holds is not fetched again.
     */
    MemoryCache memoryCache = new MemoryCache();
    SharedPreferences settings;
    SharedPreferences.Editor prefsEditor;
    /**
     * Product code placed in the radar.weather.gov image paths. It starts as N1P and the context
     * menu switches it among N1P, N0V and N0R.
     */
    private String radarType = "N1P";
    /**
     * Frame file names used by message 12 and loadRadarImages. timeList holds one display label
     * per frame, and a label's index has to match the seek bar position of its frame.
     */
    ArrayList<String> imageList = new ArrayList<>();
    ArrayList<String> timeList = new ArrayList<>();
    /**
     * True while the play timer runs. It decides whether the play button pauses or starts
     * playback, and it is checked so playback stops before a reload.
     */
    private boolean playflag = false;
    protected ArrayList<Radar> radarList = new ArrayList<>();
    private Bitmap radarBitmap = null;
    private int count = 0;
    /**
     * Frames built by RadarAnimationBitmapsLoader. The field is null until the first frame load
     * finishes, and the timer treats null as a signal to stay on frame 0.
     */
    ArrayList<Bitmap> radarAnimationBitmaps = null;
    /**
     * Created without an explicit Looper, so it runs on the thread that builds the activity, the
     * main thread. Worker threads send it codes: 4 starts getRadar, 2 follows loadRadarImages, 8
     * follows the single-image download. Codes 10 and 12 are handled below.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4:

                    getRadar();

                    break;
                case 10:

                    // The highway overlay is read only from memoryCache; when it is absent nothing
                    // is drawn and the overlay's background is left as it was.
                    Bitmap topoImage =
                            memoryCache.get("https://radar.weather.gov/ridge/Overlays/Highways/Short/"
                                    + currentRadar.areaCode.toUpperCase(Locale.US)
                                    + "_Highways_Short.gif");

                    if (topoImage != null) {
                        // Copies the overlay into a new ARGB_8888 bitmap of the same size, so the
                        // station marker is drawn on the copy and the cached bitmap is left
                        // unchanged.
                        Bitmap stationPositionOverlay =
                                Bitmap.createBitmap(topoImage.getWidth(), topoImage.getHeight(),
                                        Bitmap.Config.ARGB_8888);
                        Canvas stationPositionCanvas = new Canvas(stationPositionOverlay);
                        Paint ShadowPaint = new Paint();
                        ShadowPaint.setColor(Color.RED);
                        ShadowPaint.setStrokeWidth(10);
                        stationPositionCanvas.drawBitmap(topoImage, 0, 0, null);
                        Bitmap stationPositionImage =
                                Bitmap.createScaledBitmap(BitmapFactory.decodeResource(
                                        getResources(), R.drawable.stationposition),
                                        getdp(16), getdp(16), true);

                        // The marker's pixel position is the station's distance divided by degrees
                        // per pixel, less 8dp to centre the 16dp marker. Example: a 600px-wide
                        // overlay covering 6 degrees of longitude gives 0.01 degrees per pixel, so
                        // a distance of 2 degrees lands at x = 200, minus 8dp.
                        stationPositionCanvas.drawBitmap(stationPositionImage, (int) (currentRadar
                                .distancefromWRLon
                                / (currentRadar.radarAreaDeltaLon / topoImage.getWidth()))
                                - getdp(8),
                                (int) (currentRadar.distancefromNRLat
                                        / (currentRadar.radarAreaDeltaLat / topoImage.getHeight()))
                                        - getdp(8), ShadowPaint);
                        BitmapDrawable stationPositionDrawable =
                                new BitmapDrawable(stationPositionOverlay);

                        stationPositionDrawable.setBounds(0, 0,
                                stationPositionDrawable.getIntrinsicWidth(),
                                stationPositionDrawable.getIntrinsicHeight());
                        // Set as the background so that any image later set on changingOverlay
                        // draws on top of the road map and marker.
                        changingOverlay.setBackgroundDrawable(stationPositionDrawable);

                    }
                    break;
                case 12:

                    // The seek bar is bound only when frame names exist. Its maximum is the last
                    // index, so 8 names give positions 0 to 7.
                    if (imageList.size() > 0) {
                        seekBar.setMax(imageList.size() - 1);
                        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {
                            }

                            @Override
                            public void onProgressChanged(SeekBar seekbar, int progress,
                                    boolean fromUser) {
                                try {
                                    // Source 6 frames come from the radar's own urlImage base.
                                    // Every other source is read from the radar.weather.gov
                                    // RadarImg path for the current radarType.
                                    if (currentRadar.source == 6) {
                                        imageLoader.DisplayImage(
                                                (currentRadar.urlImage + currentRadar.areaCode
                                                        .toUpperCase(Locale.US) + imageList
                                                                .get(progress)),
                                                RadarActivity.this, changingOverlay, pb);

                                        loadedUTCTime.setText(timeList.get(progress));
                                        try {
                                            // convertUTCtoLocalTime receives the selected weather
                                            // object, so that object's hour offset is first copied
                                            // from its station. Any failure in the conversion
                                            // blanks the local-time text rather than leaving a
                                            // stale value.
                                            CommonFunctions.SelectedStationWeather.TimeDifferenceInHours =
                                                    CommonFunctions.SelectedStationWeather.Station.TimeDifferenceInHours;
                                            String localTime = TimeHelper.convertUTCtoLocalTime(
                                                    timeList.get(progress),
                                                    CommonFunctions.SelectedStationWeather)
                                                    + " LT";
                                            loadedLocalTime.setText(localTime);
                                        } catch (Exception e) {
                                            loadedLocalTime.setText("");
                                        }
                                    } else {
                                        imageLoader.DisplayImage(
                                                "https://radar.weather.gov/ridge/RadarImg/"
                                                        + radarType + "/"
                                                        + currentRadar.areaCode.toUpperCase(
                                                                Locale.US) + imageList
                                                                        .get(progress),
                                                RadarActivity.this, changingOverlay, pb);
                                        loadedUTCTime.setText(timeList.get(progress));

                                        try {
                                            CommonFunctions.SelectedStationWeather.TimeDifferenceInHours =
                                                    CommonFunctions.SelectedStationWeather.Station.TimeDifferenceInHours;
                                            String localTime = TimeHelper.convertUTCtoLocalTime(
                                                    timeList.get(progress),
                                                    CommonFunctions.SelectedStationWeather)
                                                    + " LT";
                                            loadedLocalTime.setText(localTime);
                                        } catch (Exception e) {
                                            loadedLocalTime.setText("");
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });
                        // Downloads the listed frames to the file cache on a worker thread;
                        // message 2 arrives once every download has been tried.
                        loadRadarImages();
                    }
                    break;
                case 2:
                    progressDialog.dismiss();

                    radarImageContainer.invalidate();
                    // A SeekBar calls its listener only when the progress actually changes.
                    // Stepping to 2 and then to 0 makes the move to 0 a change, so the first frame
                    // and its labels get displayed.
                    seekBar.setProgress(2);
                    seekBar.setProgress(0);
                    // Turns back on the refresh button and seek bar that the refresh handler
                    // turned off.
                    radarRefreshButton.setEnabled(true);
                    seekBar.setEnabled(true);

                    break;
                case 8:

                    // Shows the single current image. The download thread sends message 8 even
                    // when its download failed, so the progress dialog is always closed here.
                    imageLoader.DisplayImage(currentRadar.urlCurrentImage, RadarActivity.this,
                            changingOverlay, pb);
                    progressDialog.dismiss();
                    radarRefreshButton.setEnabled(true);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Binds views and listeners and applies day or night backgrounds to the four selector buttons.
     * With a network it selects the radar on a worker thread; without one it shows a dialog whose
     * OK button closes the activity.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.radar_screen);
        CommonFunctions.setContext(getApplicationContext());
        Intent intent = getIntent();
        stationCode = intent.getStringExtra("stationcode");
        pb = findViewById(R.id.radar_progressBar);
        radarImageContainer = findViewById(R.id.radar_image_container);
        changingOverlay = findViewById(R.id.radar_changing_overlay);
        seekBar = findViewById(R.id.radar_seeakbar);
        playButton = findViewById(R.id.radar_play_button);
        radarRefreshButton = findViewById(R.id.radar_refresh_button);
        loadedUTCTime = findViewById(R.id.radar_utc_time_text);
        loadedLocalTime = findViewById(R.id.radar_local_time_text);
        sourceText = findViewById(R.id.radar_source_text);
        ageText = findViewById(R.id.radar_age_text);

        radarTypeButton = findViewById(R.id.radar_type_button);
        radarTypeButton.setOnClickListener(this);
        radarRefreshButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        // Needed so that openContextMenu in onClick can show the radar-type menu for this button.
        registerForContextMenu(radarTypeButton);

        imageLoader = new ImageLoader(RadarActivity.this);
        // Must already be set when the activity starts, because the worker thread below
        // dereferences it without a null check.
        currentStation = CommonFunctions.selectedStation;
        rawButton = findViewById(R.id.radar_text_selector_layout).findViewById(R.id.text_button_1);
        decodedButton =
                findViewById(R.id.radar_text_selector_layout).findViewById(R.id.text_button_2);
        radarButton = findViewById(R.id.radar_text_selector_layout).findViewById(R.id.text_button_3);
        webCamButton =
                findViewById(R.id.radar_text_selector_layout).findViewById(R.id.text_button_4);

        rawButton.setOnClickListener(this);
        decodedButton.setOnClickListener(this);
        radarButton.setOnClickListener(this);
        // The radar button starts selected and has no case in onClick, so tapping it does nothing.
        radarButton.setSelected(true);
        webCamButton.setOnClickListener(this);
        settings = getSharedPreferences(PreferenceLoader.SHARED_PREF_NAME, 0);
        prefsEditor = settings.edit();
        fileCache = new FileCache(this);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        // Usable height is the screen height less 188dp. Example: at density 2.0 a 1920px-high
        // screen gives 1920 - 376 = 1544.
        screenHeight = metrics.heightPixels - getdp(188);
        picRatioOfSource1 = 1.0909091234207153;
        picRatioOfSource6Road = 1.0;
        picRatioOfSource6Radar = 1.2083333730697632;

        if (!PreferenceLoader.getInstance().isNightMode()) {
            rawButton.setBackgroundResource(R.drawable.curved_left_button_unselected_background);
            decodedButton.setBackgroundResource(
                    R.drawable.rectangular_button_unselected_background);
            radarButton.setBackgroundResource(R.drawable.rectangular_button_selected_background);
            webCamButton.setBackgroundResource(R.drawable.curved_right_button_unselected_background);
        } else {
            findViewById(R.id.radar_screen_header_panel)
                    .setBackgroundResource(R.color.title_bg_color_night);
            findViewById(R.id.radar_screen_bottom_panel)
                    .setBackgroundResource(R.color.title_bg_color_night);
            rawButton.setBackgroundResource(
                    R.drawable.curved_left_button_unselected_nightmode_background);
            decodedButton.setBackgroundResource(
                    R.drawable.rectangular_button_unselected_nightmode_background);
            radarButton.setBackgroundResource(
                    R.drawable.rectangular_button_selected_nightmode_background);
            webCamButton.setBackgroundResource(
                    R.drawable.curved_right_button_unselected_nightmode_background);
        }

        // Radar selection runs off the main thread, and all UI work waits for message 4.
        if (checkInternetConnection()) {
            new Thread() {
                @Override
                public void run() {
                    // When the returned list is empty, currentRadar keeps its previous value (null
                    // on a first run), and getRadar's empty-list branch just closes the dialog.
                    radarList = currentStation.getRadarArea();

                    if (radarList.size() > 0) {
                        // pick the radar with the shortest distance from the station
                        currentRadar = radarList.get(0);
                        for (Radar radar : radarList) {
                            if (currentRadar.distance > radar.distance) {
                                currentRadar = radar;
                            }
                        }
                        // The radar returned here replaces the chosen one, and getRadar reads its
                        // URL fields and source number.
                        currentRadar = currentStation.getRadarImage(currentRadar);
                    }

                    // Sent whether or not a radar was found, so getRadar always runs and closes
                    // its own dialog.
                    messageHandler.sendEmptyMessage(4);
                }
            }.start();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(RadarActivity.this);
            builder.setPositiveButton(getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
            builder.setMessage(getResources().getString(R.string.no_network));
            builder.show();
        }

    }

    /**
     * Starts automatic playback by advancing the seek bar, which in turn swaps the frame through
     * the seek bar listener.
     */
    public void startTimer() {

        final TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's own thread, so the seek bar is changed inside
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Wraps to the first frame after the last one, or when there are no frames
                        // yet. Example: with 8 frames, progress 7 goes to 0 and progress 3 goes to
                        // 4.
                        if (radarAnimationBitmaps == null
                                || seekBar.getProgress() == radarAnimationBitmaps.size() - 1) {
                            seekBar.setProgress(0);
                        } else {
                            seekBar.setProgress(seekBar.getProgress() + 1);
                        }
                    }
                });
            }
        };

        timer = new Timer();
        // First step after 880 ms, then one step every 880 ms. Each call makes a new Timer, so
        // onClick starts one only when playflag is false, and the stop paths cancel it.
        timer.schedule(timerTask, 880, 880);
    }

    /**
     * Unlike the dialog in onCreate, this one leaves the activity open when dismissed.
     */
    private void showNoNetworkDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(RadarActivity.this);
        builder.setPositiveButton(getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
        builder.setMessage(getResources().getString(R.string.no_network));
        builder.show();
    }

    /**
     * Runs on the main thread and chooses between still-image mode and frame mode from the fields
     * of currentRadar. The progress dialog it opens is closed by message 8, onComplete on failure,
     * onPostExecute, or the empty-list branch.
     */
    public void getRadar() {
        if (!checkInternetConnection()) {
            showNoNetworkDialog();
            return;
        }
        progressDialog = ProgressDialog.show(RadarActivity.this, "",
                getResources().getString(R.string.loading));
        if (radarList.size() > 0) {
            Log.v("", " source " + radarList.get(0).source + "  , source name  ="
                    + radarList.get(0).sourceName);
            sourceText.setText("Source: " + currentRadar.sourceName);
            // For Buienradar the current-image URL is rebuilt on every call, with a UTC timestamp,
            // so it points at a recent map.
            if (currentRadar.sourceName.toLowerCase().equals("buienradar")) { // if the radar is of
                                                                              // buienradar
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                // Rounds the UTC minute down to a multiple of 5. Example: minute 37 gives 37 % 5 =
                // 2, then 37 - 2 = 35.
                int temp = calendar.get(Calendar.MINUTE) % 5;
                temp = calendar.get(Calendar.MINUTE) - temp;
                // Builds yyyyMMddHHmm with zero padding. Calendar months are zero-based, so 1 is
                // added, and an index below 9 (months 1 to 9) gets a leading zero. Example: 9:37
                // UTC ends the string in "0935".
                String boenradartime = "" + calendar.get(Calendar.YEAR)
                        + (calendar.get(Calendar.MONTH) < 9 ? "0" + (calendar.get(Calendar.MONTH) + 1)
                                : (calendar.get(Calendar.MONTH) + 1))
                        + "" + (calendar.get(Calendar.DAY_OF_MONTH) < 10
                                ? "0" + calendar.get(Calendar.DAY_OF_MONTH)
                                : calendar.get(Calendar.DAY_OF_MONTH))
                        + (calendar.get(Calendar.HOUR_OF_DAY) < 10
                                ? "0" + calendar.get(Calendar.HOUR_OF_DAY)
                                : calendar.get(Calendar.HOUR_OF_DAY))
                        + (temp < 10 ? "0" + temp : temp);
                currentRadar.urlCurrentImage =
                        "https://api.buienradar.nl/image/1.0/radarmapnl/png/?t=" + boenradartime
                                + "&w=550&h=512&nt=1";
                Log.e(LOG_TAG, boenradartime + " :: " + currentRadar.urlCurrentImage);
            }

            // A non-empty current-image URL selects still-image mode. The play button, seek bar
            // and age text are hidden because there is nothing to animate.
            if (!currentRadar.urlCurrentImage.equals("")) {
                playButton.setVisibility(View.INVISIBLE);
                seekBar.setVisibility(View.INVISIBLE);

                loadedLocalTime.setTextColor(Color.GREEN);
                loadedUTCTime.setTextColor(Color.GREEN);
                ageText.setVisibility(View.INVISIBLE);
                // Uses the device's default time zone. The date shows as dd/MM/yyyy, with the same
                // zero padding as above.
                Calendar cal = Calendar.getInstance();
                String date;

                date = (cal.get(Calendar.DAY_OF_MONTH) < 10
                        ? "0" + cal.get(Calendar.DAY_OF_MONTH) + "" : cal.get(Calendar.DAY_OF_MONTH)
                                + "")
                        + "/"
                        + (cal.get(Calendar.MONTH) < 9
                                ? "0" + (cal.get(Calendar.MONTH) + 1) + ""
                                : (cal.get(Calendar.MONTH) + 1) + "")
                        + "/" + cal.get(Calendar.YEAR) + "";
                loadedLocalTime.setText("Loaded at: " + date);

                String loadedUtcTimeString = "";

                // Hour and minute from the same device-clock calendar, formatted as HH:mm.
                loadedUtcTimeString += (cal.get(Calendar.HOUR_OF_DAY) < 10
                        ? "0" + cal.get(Calendar.HOUR_OF_DAY) + "" : cal.get(Calendar.HOUR_OF_DAY)
                                + "");
                loadedUtcTimeString += (cal.get(Calendar.MINUTE) < 10
                        ? ":0" + cal.get(Calendar.MINUTE)
                        : ":" + cal.get(Calendar.MINUTE)) + "";
                loadedUTCTime.setText("" + loadedUtcTimeString);
                radarTypeButton.setVisibility(View.INVISIBLE);

                // The download runs on a worker thread, and getRadar returns at once. Message 8
                // completes this mode on the main thread.
                new Thread() {
                    public void run() {
                        super.run();
                        try {
                            // Source 2 has its URL replaced before the download. The field itself
                            // is changed, so message 8 shows the same URL that was fetched.
                            if (currentRadar.source == 2) {
                                currentRadar.urlCurrentImage =
                                        "http://www.meteoschweiz.admin.ch/web/de/wetter/aktuelles_wetter/radarbild.Par.0005.ImageData.img_1.jpg";

                            }
                            // Skips the download when memoryCache already holds this URL. Errors
                            // are only printed, and message 8 still follows.
                            if (memoryCache.get(currentRadar.urlCurrentImage) == null) {
                                File f = fileCache.getFile(currentRadar.urlCurrentImage);
                                Utils.downloadToFile(currentRadar.urlCurrentImage, f);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        messageHandler.sendEmptyMessage(8);
                    }
                }.start();
                return;
            } else {
                // Hidden in both modes here; it is shown again only for source 1 below.
                radarTypeButton.setVisibility(View.INVISIBLE);
            }

            ArrayList<String> stringList = new ArrayList<>();

            // Radars with a bundled topography asset decode it into radarBitmap. A missing asset
            // is logged and loading goes on. onComplete later overwrites radarBitmap with the
            // loader's result.
            if (currentRadar.hasLocalTopo) {
                try {

                    radarBitmap = BitmapFactory.decodeStream(getAssets()
                            .open("localTopoImages/" + currentRadar.areaCode + "_topo_short.jpg"));
                    Log.e(LOG_TAG + "TopoImage", "Setting topo image from file : "
                            + "localTopoImages/" + currentRadar.areaCode + "_topo_short.jpg");
                } catch (Exception e) {
                    Log.e(LOG_TAG + "TopoImage", "Cannot find topo image file");
                    e.printStackTrace();
                    Log.v(LOG_TAG + "TopoImage", "Setting topo image online");

                }
            }

            // Topography and layer-1 URLs are built as base, upper-cased area code and postfix.
            // They are the first two entries handed to RadarImageLoader.
            stringList.add(currentRadar.urlTopo + currentRadar.areaCode.toUpperCase(Locale.US)
                    + currentRadar.topoPostfix);

            stringList.add(currentRadar.urlLayer1 + currentRadar.areaCode.toUpperCase(Locale.US)
                    + currentRadar.layer1Postfix);

            // Only source 1 offers the radar-type choice and adds the rivers, highways and layer-2
            // overlays to the list.
            if (currentRadar.source == 1) {
                radarTypeButton.setVisibility(View.VISIBLE);

                stringList.add("https://radar.weather.gov/ridge/Overlays/Rivers/Short/"
                        + currentRadar.areaCode.toUpperCase(Locale.US) + "_Rivers_Short.gif");

                stringList.add("https://radar.weather.gov/ridge/Overlays/Highways/Short/"
                        + currentRadar.areaCode.toUpperCase(Locale.US) + "_Highways_Short.gif");

                if (currentRadar.source == 6) {
                    stringList.add(currentRadar.urlLayer2 + currentRadar.areaCode
                            + currentRadar.layer2Postfix);
                } else {
                    stringList.add(currentRadar.urlLayer2
                            + currentRadar.areaCode.toUpperCase(Locale.US)
                            + currentRadar.layer2Postfix);
                }

                // The loader's combined bitmap arrives through onComplete. That callback then
                // starts the frame loader with the bitmap as the base for every frame.
                RadarImageLoader radarImageLoader =
                        new RadarImageLoader(RadarActivity.this, stringList);
                radarImageLoader.setLoadCompleteListener(this);
                radarImageLoader.execute(new Void[0]);

            } else if (currentRadar.source == 6) {

                // Source 6 has no base image, so its frames are used exactly as downloaded.
                new RadarAnimationBitmapsLoader(null, currentRadar.source, null)
                        .execute(new Void[0]);

            }

        } else {
            // No radar covers the station, so only the dialog is closed and nothing is displayed.
            progressDialog.dismiss();
        }
    }

    /**
     * Walks imageList on a worker thread and saves each frame into the file cache, then posts
     * message 2. For non-6 sources it also appends one label per name to timeList.
     */
    public void loadRadarImages() {
        new Thread() {
            public void run() {
                super.run();
                for (String imageUrl : imageList) {
                    // Reassigning the loop variable changes only the local URL; imageList keeps
                    // the bare names.
                    if (currentRadar.source == 6) {
                        imageUrl = currentRadar.urlImage
                                + currentRadar.areaCode.toUpperCase(Locale.US) + imageUrl;
                    } else {
                        try {
                            // Characters 14 to 15 give the hour, 16 to 17 the minute and 11 to 12
                            // the day. Example: "14", "35" and "03" give "14:35 UTC (03.)". A name
                            // that is too short gets an empty label, so each name still has
                            // exactly one label.
                            timeList.add(imageUrl.substring(14, 16) + ":"
                                    + imageUrl.substring(16, 18) + " UTC (" + imageUrl.substring(11,
                                            13)
                                    + ".)");
                        } catch (Exception e) {
                            timeList.add("");
                        }
                        imageUrl = "https://radar.weather.gov/ridge/RadarImg/" + radarType + "/"
                                + currentRadar.areaCode.toUpperCase(Locale.US)
                                + imageUrl;

                    }
                    // A failed download is printed and skipped, and the loop goes on to the next
                    // name.
                    try {
                        File f = fileCache.getFile(imageUrl);
                        URL url;

                        url = new URL(imageUrl);
                        InputStream is = ((HttpURLConnection) url.openConnection()).getInputStream();
                        OutputStream os = new FileOutputStream(f);
                        Utils.CopyStream(is, os);
                        os.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Sent after every name has been tried, whether or not the downloads succeeded.
                messageHandler.sendEmptyMessage(2);
            }
        }.start();

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // All three items share group 1 and the clicked view's id, so onContextItemSelected can
        // only tell them apart by title.
        menu.setHeaderTitle(getString(R.string.radar_type));
        menu.add(1, v.getId(), 0, getString(R.string.precipitation));
        menu.add(1, v.getId(), 0, getString(R.string.velocity));
        menu.add(1, v.getId(), 0, getString(R.string.reflectivity));
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        String menuText = "";

        // Precipitation maps to N1P and velocity to N0V. Any other title falls through to N0R,
        // reflectivity. The button then shows the short label.
        if (item.getTitle().equals(getString(R.string.precipitation))) {
            radarType = "N1P";
            menuText = getString(R.string.precipitation_short);
        } else if (item.getTitle().equals(getString(R.string.velocity))) {
            radarType = "N0V";
            menuText = getString(R.string.velocity_short);
        } else {
            radarType = "N0R";
            menuText = getString(R.string.reflectivity_short);
        }
        radarTypeButton.setText(menuText);

        // Playback is stopped first so the timer does not step the seek bar while the lists are
        // cleared and rebuilt.
        if (playflag) {
            playflag = false;
            timer.cancel();
            playButton.setBackgroundResource(R.drawable.playbutton);
        }

        // Empties the image cache and both lists before reloading, so getRadar rebuilds frames and
        // labels for the new product from scratch.
        imageLoader.clearCache();
        timeList.clear();
        imageList.clear();
        getRadar();

        return super.onContextItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.radar_type_button:
                openContextMenu(view);
                break;
            case R.id.radar_play_button:
                if (playflag) {
                    playflag = false;
                    timer.cancel();
                    playButton.setBackgroundResource(R.drawable.playbutton);
                } else {
                    playflag = true;

                    startTimer();

                    playButton.setBackgroundResource(R.drawable.pausebutton);
                }
                break;
            case R.id.text_button_1:
                // Missing values read as true. The flag is written only when it changes, and
                // commit writes it synchronously before the activity finishes.
                if (settings.getBoolean("currentstatebool", true) != true) {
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
            case R.id.text_button_4:
                // Only this button reports RESULT_OK before closing. The two text buttons close
                // without setting a result.
                setResult(RESULT_OK);

                finish();
                break;
            case R.id.radar_refresh_button:
                // Re-enabled when the frames are loaded (refresh and seek bar) or by message 8
                // (refresh only).
                radarRefreshButton.setEnabled(false);
                seekBar.setEnabled(false);
                // The timer stays null until play is pressed once. Calling cancel on an already
                // cancelled Timer has no effect, so this is fine after a pause.
                if (timer != null) {
                    timer.cancel();
                    playflag = false;
                    playButton.setBackgroundResource(R.drawable.playbutton);
                }
                imageLoader.clearCache();
                timeList.clear();
                imageList.clear();
                getRadar();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so its task no longer posts seek-bar steps after the activity is
        // destroyed.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Checks whether device is connected to Internet.
     * 
     * @return boolean
     */
    private boolean checkInternetConnection() {
        ConnectivityManager conManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Counts as connected only when an active network exists and reports itself both available
        // and connected.
        if (conManager.getActiveNetworkInfo() != null
                && conManager.getActiveNetworkInfo().isAvailable()
                && conManager.getActiveNetworkInfo().isConnected()) {
            return true;
        } else {
            Log.v(LOG_TAG, "Internet Connection Not Present");
            return false;
        }
    }

    public int getdp(int dp) {
        float density = getResources().getDisplayMetrics().density;
        // Converts dp to whole pixels, rounding to nearest. Example: 16dp at density 2.0 gives
        // 32.5, which truncates to 32; at density 1.5 it gives 24.5, which truncates to 24.
        int px = (int) (dp * density + 0.5f);
        return px;
    }

    @Override
    public void onComplete(Bitmap bitmap, int sourceId) {
        Log.v("", "on radar image load complete");
        radarBitmap = bitmap;
        if (radarBitmap != null) {
            changingOverlay.setImageBitmap(bitmap);
            if (currentRadar != null) {
                new RadarAnimationBitmapsLoader(bitmap, currentRadar.source, null)
                        .execute(new Void[0]);
            }
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (pb != null) {
                pb.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Runs on an AsyncTask worker, builds the frame URL list for source 1 or 6, downloads and
     * composites every frame, and fills radarAnimationBitmaps and timeList for the seek bar. As an
     * inner class it writes the activity's fields directly, and onPostExecute reads them on the
     * main thread.
     */
    public class RadarAnimationBitmapsLoader extends AsyncTask<Void, Void, Void> {
        Bitmap baseBitmap;
        int radarSource;
        Canvas canvas;
        ArrayList<String> imageUrls;

        public RadarAnimationBitmapsLoader(Bitmap baseBitmap, int source,
                ArrayList<String> imageUrls) {
            // baseBitmap may be null, and then frames are used as downloaded. imageUrls is rebuilt
            // for sources 1 and 6.
            this.baseBitmap = baseBitmap;
            this.imageUrls = imageUrls;
            radarSource = source;
        }

        @Override
        protected Void doInBackground(Void... params) {

            if (radarSource == 1) {

                // For source 1, RadarLoader returns the frame names found at the product directory
                // for the current radarType and area.
                RadarLoader radarLoader = new RadarLoader();
                imageUrls = radarLoader
                        .getRadarImage("https://radar.weather.gov/ridge/RadarImg/" + radarType + "/"
                                + currentRadar.areaCode.toUpperCase(Locale.US) + "/");
            } else if (radarSource == 6) {
                if (imageUrls != null) {
                    imageUrls.clear();
                } else {
                    imageUrls = new ArrayList<>();
                }
                // Converts the device clock to UTC by subtracting the zone and daylight offsets,
                // given in milliseconds and turned into minutes.
                Calendar cal = new GregorianCalendar();
                cal.setTime(new Date());
                cal.add(Calendar.MINUTE, (-1 * (cal.get(Calendar.ZONE_OFFSET)
                        + cal.get(Calendar.DST_OFFSET)) / (1000 * 60)));
                // Going back 90 minutes and then adding 10 before each of the 8 frames gives
                // frames from 80 down to 10 minutes before now. Example: at 14:37 UTC the first
                // frame is 13:17, labelled 13:10, and the last is 14:27, labelled 14:20.
                cal.add(Calendar.MINUTE, -90);
                for (int index = 0; index < 8; index++) {
                    cal.add(Calendar.MINUTE, 10);
                    String month = "";
                    String day = "";
                    String hour = "";
                    String minute = "";
                    month += (cal.get(Calendar.MONTH) < 9 ? "0" + (cal.get(Calendar.MONTH) + 1) + ""
                            : (cal.get(Calendar.MONTH) + 1) + "");
                    day += (cal.get(Calendar.DAY_OF_MONTH) < 10
                            ? "0" + cal.get(Calendar.DAY_OF_MONTH) + "" : cal.get(
                                    Calendar.DAY_OF_MONTH) + "") + "";
                    hour += (cal.get(Calendar.HOUR_OF_DAY) < 10
                            ? "0" + cal.get(Calendar.HOUR_OF_DAY) + "" : cal.get(
                                    Calendar.HOUR_OF_DAY) + "") + "";
                    // Floors the minute to tens, so 17 becomes 10 and 7 becomes "00".
                    minute += (((cal.get(Calendar.MINUTE) / 10) * 10) < 10
                            ? "0" + ((cal.get(Calendar.MINUTE) / 10) * 10)
                            : ((cal.get(Calendar.MINUTE) / 10) * 10) + "") + "";
                    // Source 6 labels are all appended before any download, which is why
                    // labelIndex below starts at the first of these eight.
                    timeList.add(hour + ":" + minute + " UTC " + "(" + day + ".)");

                    // Frame name pattern: "/AREA_PRECIP_RAIN_yyyy_MM_dd_HH_mm.GIF", with the area
                    // code upper-cased. The radar's urlImage base is prepended later.
                    String snapshot = "/" + currentRadar.areaCode.toUpperCase(Locale.US)
                            + "_PRECIP_RAIN_" + cal.get(Calendar.YEAR) + "_" + month + "_" + day + "_"
                            + hour + "_" + minute + ".GIF";
                    imageUrls.add(snapshot);

                }

            }

            if (imageUrls != null) {
                radarAnimationBitmaps = new ArrayList<>();
                // Index in timeList of the label for the first URL. Source 6 labels already exist,
                // so it is size minus URL count. Source 1 labels are appended inside the loop, so
                // it starts at the current size.
                int labelIndex = radarSource == 6 ? timeList.size() - imageUrls.size()
                        : timeList.size();
                for (String urlString : imageUrls) {
                    // Frame count before this URL. It tells whether this URL produced a frame.
                    int frameCount = radarAnimationBitmaps.size();
                    if (radarSource == 1) {
                        try {
                            timeList.add(urlString.substring(14, 16) + ":"
                                    + urlString.substring(16, 18) + " UTC (" + urlString.substring(11,
                                            13)
                                    + ".)");
                        } catch (Exception e) {
                            timeList.add("");
                        }
                        urlString = "https://radar.weather.gov/ridge/RadarImg/" + radarType + "/"
                                + currentRadar.areaCode.toUpperCase(Locale.US) + urlString;
                    } else if (radarSource == 6) {
                        try {
                            urlString = currentRadar.urlImage
                                    + currentRadar.areaCode.toUpperCase(Locale.US) + urlString;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (urlString != null && urlString.length() > 0
                            && memoryCache.get(urlString) == null) {
                        File f = fileCache.getFile(urlString);
                        try {
                            URL url = new URL(urlString);
                            HttpURLConnection urlConnection;

                            // An https URL is opened as HttpsURLConnection and any other as plain
                            // HttpURLConnection. The header is set the same way on both.
                            if (urlString.startsWith("https")) {
                                urlConnection = (HttpsURLConnection) url.openConnection();
                            } else {
                                urlConnection = (HttpURLConnection) url.openConnection();
                            }
                            urlConnection.setRequestProperty("User-Agent",
                                    "Mozilla/5.0 (Windows NT 5.1; rv:19.0) Gecko/20100101 Firefox/19.0");
                            // The download is written to this URL's file-cache entry.
                            // try-with-resources closes both streams even when the copy fails.
                            try (InputStream is = urlConnection.getInputStream();
                                 OutputStream os = new FileOutputStream(f)) {
                                Utils.CopyStream(is, os);
                            }

                            // A file that fails to decode adds no frame, so its label is removed
                            // below.
                            Bitmap bitmap = decodeFile(f);
                            if (bitmap != null) {
                                Bitmap resultBitmap = null;
                                // The composite is the base bitmap's size in ARGB_4444. The base
                                // is drawn first and the frame over it, both at the origin.
                                if (baseBitmap != null) {

                                    resultBitmap = Bitmap.createBitmap(baseBitmap.getWidth(),
                                            baseBitmap.getHeight(),
                                            Bitmap.Config.ARGB_4444);
                                    canvas = new Canvas(resultBitmap);
                                    canvas.drawBitmap(baseBitmap, 0, 0, null);
                                    canvas.drawBitmap(bitmap, 0, 0, null);
                                } else {
                                    resultBitmap = bitmap;
                                }

                                // Source 1 loaders are only started from onComplete with a
                                // non-null base, so canvas here is the one created for this frame.
                                // The marker position is scaled by the frame's own size.
                                if (radarSource == 1) {
                                    Paint ShadowPaint = new Paint();
                                    ShadowPaint.setColor(Color.RED);
                                    ShadowPaint.setStrokeWidth(10);
                                    Bitmap stationPositionImage =
                                            Bitmap.createScaledBitmap(
                                                    BitmapFactory.decodeResource(getResources(),
                                                            R.drawable.stationposition),
                                                    getdp(16), getdp(16), true);

                                    canvas.drawBitmap(stationPositionImage,
                                            (int) (currentRadar.distancefromWRLon
                                                    / (currentRadar.radarAreaDeltaLon
                                                            / bitmap.getWidth()))
                                                    - getdp(8),
                                            (int) (currentRadar.distancefromNRLat
                                                    / (currentRadar.radarAreaDeltaLat
                                                            / bitmap.getHeight()))
                                                    - getdp(8),
                                            ShadowPaint);
                                }

                                radarAnimationBitmaps.add(resultBitmap);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // A URL that gave no frame drops its label so labels stay index-aligned.
                    if (radarAnimationBitmaps.size() > frameCount) {
                        labelIndex++;
                    } else if (labelIndex < timeList.size()) {
                        timeList.remove(labelIndex);
                    }
                }
            }

            return null;
        }

        /**
         * Reads the file twice. The first pass with inJustDecodeBounds reads only the size. The
         * second decodes the full image with default options. An IOException returns null, and
         * each stream is closed in its finally block.
         */
        public Bitmap decodeFile(File f) {
            try {
                // decode image size
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inJustDecodeBounds = true;
                FileInputStream boundsStream = new FileInputStream(f);
                try {
                    BitmapFactory.decodeStream(boundsStream, null, o);
                } finally {
                    boundsStream.close();
                }

                int width_tmp = o.outWidth, height_tmp = o.outHeight;

                BitmapFactory.Options o2 = new BitmapFactory.Options();
                FileInputStream imageStream = new FileInputStream(f);
                try {
                    return BitmapFactory.decodeStream(imageStream, null, o2);
                } finally {
                    imageStream.close();
                }
            } catch (IOException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread. It ends the loading state and turns the refresh button and
            // seek bar back on even when no frame was built.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (pb != null) {
                pb.setVisibility(View.INVISIBLE);
            }
            radarRefreshButton.setEnabled(true);
            seekBar.setEnabled(true);
            // Shows the first frame at once, so the view does not wait for a seek-bar change.
            if (radarAnimationBitmaps != null && radarAnimationBitmaps.size() > 0) {
                changingOverlay.setImageBitmap(radarAnimationBitmaps.get(0));
            }
            if (radarAnimationBitmaps != null && radarAnimationBitmaps.size() > 0) {
                // The maximum is the last frame index. The listener reads both lists at the same
                // index, which relies on the alignment kept in doInBackground.
                seekBar.setMax(radarAnimationBitmaps.size() - 1);
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                        try {
                            // Both branches show the frame and then the UTC and local labels. The
                            // source 6 branch guards the frame and the labels separately, so a
                            // missing frame still lets the labels update.
                            if (currentRadar.source != 6) {
                                changingOverlay.setImageBitmap(radarAnimationBitmaps.get(progress));
                                changingOverlay.invalidate();
                                loadedUTCTime.setText(timeList.get(progress));
                                try {
                                    String localTime = TimeHelper.convertUTCtoLocalTime(
                                            timeList.get(progress), CommonFunctions.selectedStation)
                                            + " LT";
                                    loadedLocalTime.setText(localTime);
                                } catch (Exception e) {
                                    loadedLocalTime.setText("");
                                }
                            } else {
                                try {
                                    changingOverlay
                                            .setImageBitmap(radarAnimationBitmaps.get(progress));
                                    changingOverlay.invalidate();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    loadedUTCTime.setText(timeList.get(progress));
                                    try {
                                        String localTime = TimeHelper.convertUTCtoLocalTime(
                                                timeList.get(progress),
                                                CommonFunctions.selectedStation)
                                                + " LT";
                                        loadedLocalTime.setText(localTime);
                                    } catch (Exception e) {
                                        loadedLocalTime.setText("");
                                    }
                                } catch (Exception e) {
                                }

                            }

                        } catch (Exception e) {
                        }
                    }

                });
            }
            super.onPostExecute(result);
        }
    }
}
