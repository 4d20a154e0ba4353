/*
 * Shows weather radar imagery for the station held in CommonFunctions.selectedStation, either as
 * one current image or as an animated series of frames over stacked map overlays. onStart looks up
 * the views and calls create(), which checks connectivity and picks the nearest radar on a worker
 * thread. Control then passes to the main thread through messageHandler: message 4 runs
 * getRadar(), whose worker threads post 8 (single image), 10 (highway overlay) or 12 (frame list).
 * Message 12 wires the seek bar and calls loadRadarImages(), which downloads every frame and posts
 * 2 to finish. currentRadar, imageList and timeList are written on worker threads and read on the
 * main thread, and refresh or a type change clears both lists before getRadar() runs again.
 */
package nl.belnotro.aeroweather.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ZoomControls;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.entity.Radar;
import nl.belnotro.aeroweather.entity.Station;
import nl.belnotro.aeroweather.loaders.PreferenceLoader;
import nl.belnotro.aeroweather.loaders.RadarLoader;
import nl.belnotro.aeroweather.parsing.metar.TimeHelper;
import nl.belnotro.aeroweather.utils.CommonFunctions;
import nl.belnotro.aeroweather.utils.FileCache;
import nl.belnotro.aeroweather.utils.MemoryCache;
import nl.belnotro.aeroweather.utils.TabImageLoader;
import nl.belnotro.aeroweather.utils.Utils;

public class RadarFragment extends Fragment implements OnClickListener{

    /**
     * Animation timer created by startTimer(). It is cancelled by the play toggle, by refresh, by
     * a radar type change and by onDestroy.
     */
    Timer timer;
    private TextView loadedUTCTime,loadedLocalTime,SourceText,ageText;
    private ImageView topoImage,cityImage,countryImage,highwayImage,riverImage,changingOverlay;
    /**
     * Bitmaps keyed by their URL. The worker threads check it before downloading, and message 10
     * reads the highway overlay back from it.
     */
    MemoryCache memoryCache=new MemoryCache();
    /**
     * Created in create(). Each frame or current image is downloaded into the file this cache
     * returns for its URL.
     */
    private FileCache fileCache;
    TabImageLoader imageLoader;
    private RelativeLayout radarImageContainer;
    private TextView timeTextView;
    private ImageView radarCantLoadImageView;
    private TextView radarUtcTimeTextView;
    private ZoomControls zoomControls;
    private TextView radarTypeButton;
    private SeekBar seekBar;
    private Button playButton;
    private Button radarRefreshButton;
    /**
     * Screen size in pixels, set in create(). screenHeight has 188dp taken off, and the zoomed-out
     * layout sizes every image from it.
     */
    private double screenWidth;
    private double screenHeight;
    private ProgressBar pb;
    /**
     * Product code placed in every source-1 frame URL. The context menu sets it to N1P, N0V or
     * N0R, and the default matches the precipitation entry.
     */
    private String radarType="N1P";
    private static String LOG_TAG = "RadarFragment : ";
    /**
     * Frame names indexed by seek bar position. Each name is appended to a source-specific URL
     * prefix.
     */
    ArrayList<String> imageList=new ArrayList<String>();
    /**
     * Frame labels kept parallel to imageList, so one seek bar index selects both. For source 6
     * both lists grow together; for source 1 this one is filled later, while loadRadarImages()
     * runs.
     */
    ArrayList<String> timeList=new ArrayList<String>();
    /**
     * True while the timer is stepping through frames. It also selects the pause or the play
     * button image.
     */
    private boolean playflag=false;
    SharedPreferences settings;
    SharedPreferences.Editor prefsEditor;
    protected ArrayList<Radar> radarList = new ArrayList<Radar>();
    /**
     * Width-to-height ratios of the source images, used to size views from screenHeight. For
     * example, 600/550 gives about 1.09.
     */
    double picRatioOfSource1,picRatioOfSource6Road,picRatioOfSource6Radar;
    private ProgressDialog progressDialog;
    private Station currentStation;
    /**
     * Nearest radar to the station, as returned by getRadarImage(). It stays null when the station
     * has no radar areas.
     */
    private Radar currentRadar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Only views inside the fragment's own layout are cached here. loadedUTCTime and
        // radarUtcTimeTextView share one id, as do loadedLocalTime and timeTextView, so each pair
        // refers to the same TextView.
        View rootView = inflater.inflate(
                R.layout.tab_radarscreenlayout, container, false);

        timeTextView = (TextView) rootView.findViewById(R.id.radar_local_time_text);
        radarCantLoadImageView = (ImageView) rootView.findViewById(R.id.radar_could_not_load_imageview);
        radarUtcTimeTextView = (TextView) rootView.findViewById(R.id.radar_utc_time_text);
        zoomControls = (ZoomControls) rootView.findViewById(R.id.zoomControls1);
        seekBar = (SeekBar) rootView.findViewById(R.id.radar_seeakbar);
        playButton = (Button) rootView.findViewById(R.id.radar_play_button);
        radarRefreshButton = (Button) rootView.findViewById(R.id.radar_refresh_button);

        loadedUTCTime = (TextView) rootView.findViewById(R.id.radar_utc_time_text);
        loadedLocalTime = (TextView) rootView.findViewById(R.id.radar_local_time_text);
        SourceText = (TextView) rootView.findViewById(R.id.radar_source_text);
        ageText=(TextView) rootView.findViewById(R.id.radar_age_text);
        radarTypeButton = (TextView) rootView.findViewById(R.id.radar_type_button);
        pb=(ProgressBar) rootView.findViewById(R.id.radar_progressBar);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The map layers and the container are looked up through the activity rather than
        // rootView. They must therefore be in the activity's view hierarchy by the time onStart
        // runs.
        topoImage = (ImageView) getActivity().findViewById(R.id.radar_topo);
        countryImage = (ImageView) getActivity().findViewById(R.id.radar_country);
        cityImage = (ImageView) getActivity().findViewById(R.id.radar_city);
        highwayImage = (ImageView) getActivity().findViewById(R.id.radar_highway);
        riverImage = (ImageView) getActivity().findViewById(R.id.radar_river);
        changingOverlay = (ImageView) getActivity().findViewById(R.id.radar_changing_overlay);

        radarTypeButton.setOnClickListener(this);
        radarRefreshButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        // Needed so that openContextMenu() in onClick can show the radar type menu for this
        // button.
        registerForContextMenu(radarTypeButton);

        radarImageContainer = (RelativeLayout)getActivity().findViewById(R.id.radar_image_container);

        imageLoader=new TabImageLoader(getActivity());
        imageLoader.showNoImage(false);

        // Read from shared static state. create() dereferences it on a worker thread, so it must
        // be set before the fragment starts.
        currentStation = CommonFunctions.selectedStation;

        settings = getActivity().getSharedPreferences(
                PreferenceLoader.SHARED_PREF_NAME, Context.MODE_PRIVATE);
        prefsEditor = settings.edit();

        // Each start begins with empty frame lists, so entries from an earlier start are not
        // reused.
        imageList = new ArrayList<String>();
        timeList = new ArrayList<String>();
        create();
    }

    /**
     * Sets up zoom and the screen metrics, then starts loading the radar when a network is
     * available. Otherwise it shows a dialog and hides every control.
     */
    protected void create() {
        fileCache=new FileCache(getActivity());

        // The view starts zoomed out, the screen-fit layout, so only zoom-in is offered at first.
        zoomControls.setIsZoomOutEnabled(false);
        zoomControls.setOnZoomInClickListener(new OnClickListener()
        {
            public void onClick(View v){
                // Zooming in switches to the fixed dp sizes. The exception is swallowed, for
                // instance when currentRadar is still null before loading ends.
                try {
                    setNormalSizeRadarImages(currentRadar.source);
                    zoomControls.setIsZoomInEnabled(false);
                    zoomControls.setIsZoomOutEnabled(true);
                } catch (Exception e) {
                }
            }
        });

        zoomControls.setOnZoomOutClickListener(new OnClickListener()
        {
            public void onClick(View v){
                try {
                    setScreenSizeRadarImage(currentRadar.source);
                    zoomControls.setIsZoomInEnabled(true);
                    zoomControls.setIsZoomOutEnabled(false);
                } catch (Exception e) {
                }
            }
        });
        zoomControls.setVisibility(View.INVISIBLE);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        // Screen height minus 188dp converted to pixels. For example, 1920 px at density 3 gives
        // 1920 - (int)(564.5) = 1356.
        screenHeight = metrics.heightPixels-getdp(188);

        picRatioOfSource1 =600.0f/550.0f;
        picRatioOfSource6Road=1;
        picRatioOfSource6Radar=580.0f/480.0f;

        if(checkInternetConnection()){

            // Station lookup and image lookup run off the main thread. The result reaches the UI
            // only through messageHandler.
            new Thread(){

                public void run(){
                    radarList = currentStation.getRadarArea();
                    if (radarList.size() > 0) {
                        currentRadar = radarList.get(0);
                        // Linear search for the smallest distance. The strict comparison keeps the
                        // earlier entry when two distances tie.
                        for (Radar e : radarList) {
                            if (currentRadar.distance > e.distance) {
                                currentRadar = e;
                            }
                        }
                        currentRadar = currentStation.getRadarImage(currentRadar);
                    }
                    // Sent whether or not a radar was found, so getRadar() runs on the main thread
                    // in either case.
                    messageHandler.sendEmptyMessage(4);
                }
            }.start();

        }else{
            // Offline path. A dialog appears and every control is hidden, leaving only the
            // could-not-load image and its text.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setPositiveButton("ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.setMessage("No network");
            builder.show();

            timeTextView.setText("Could not load data");
            radarUtcTimeTextView.setVisibility(View.INVISIBLE);
            radarCantLoadImageView.setVisibility(View.VISIBLE);
            zoomControls.setVisibility(View.INVISIBLE);
            pb.setVisibility(View.INVISIBLE);
            seekBar.setVisibility(View.INVISIBLE);
            ageText.setVisibility(View.INVISIBLE);
            radarTypeButton.setVisibility(View.INVISIBLE);
            playButton.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Advances the seek bar every 880 ms, starting after a first delay of 880 ms. The seek bar
     * listener then displays each frame, so this only moves the index.
     */
    public void startTimer(){
        			/* Time Handler */
        TimerTask repeatedTask = new TimerTask() {
            public void run() {
// runs on a UI thread!
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {

                        // Wraps from the last frame back to the first. With 8 frames, progress 7
                        // becomes 0 and every other value goes up by one.
                        if (seekBar.getProgress()==(imageList.size()-1)){
                            seekBar.setProgress(0);
                        }else{
                            seekBar.setProgress(seekBar.getProgress()+1);
                        }
                    }
                });
            }
        };
        // A new Timer is made on each call. The old one has to be cancelled first, which the play
        // toggle does before calling this again.
        timer = new Timer();
        timer.schedule(repeatedTask, 880, 880);
    }

    public void showNetDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton("ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.setMessage("No network");
        builder.show();
    }

    /**
     * Must run on the main thread because it changes views directly. It selects between
     * single-image mode, when urlCurrentImage is non-empty, and layered frame mode.
     */
    public void getRadar() {
        if(checkInternetConnection()){

            try {
                // Any failure to show the dialog is caught, so loading goes on without it.
                progressDialog=ProgressDialog.show(getActivity(), "", getResources().getString(R.string.loading));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (radarList.size() > 0){
                SourceText.setText("Source: "+currentRadar.sourceName);

                // For this source the current image URL is rebuilt from the UTC time, with the
                // name compared case-insensitively.
                if(currentRadar.sourceName.toLowerCase().equals("buienradar")){
                    Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                    int minutes = c.get(Calendar.MINUTE);
                    // Minutes are rounded down to a multiple of five. For example, 37 becomes 35
                    // and 4 becomes 0.
                    minutes = minutes -(minutes % 5);
                    // Builds yyyyMMddHHmm from the UTC calendar. Calendar.MONTH is zero-based, so
                    // a value below 9 means January to September, and those get a leading zero
                    // after the +1.
                    String dateTime =    c.get(Calendar.YEAR)+ // The full year, e.g. 2012
                            ""+((c.get(Calendar.MONTH)<9)?"0"+(c.get(Calendar.MONTH)+1):(c.get(Calendar.MONTH)+1))+	 // The current month (01-12)
                            ""+((c.get(Calendar.DATE)<10)?"0"+c.get(Calendar.DATE):c.get(Calendar.DATE))+	 // The current day of the month
                            ((c.get(Calendar.HOUR_OF_DAY)<10)?"0"+c.get(Calendar.HOUR_OF_DAY):c.get(Calendar.HOUR_OF_DAY))+       // The hour of the day (00-23)
                            ((minutes<10)?"0"+minutes:minutes);
                    currentRadar.urlCurrentImage = "https://api.buienradar.nl/image/1.0/radarmapnl/png/?t="+dateTime+"&amp;w=550&amp;h=512&amp;nt=1&#x27;";
                    Log.e(LOG_TAG, dateTime+" :: "+currentRadar.urlCurrentImage);
                }

                // Single-image mode. Animation, seek bar, age text and type button are hidden, and
                // the load time is shown in green.
                if(!currentRadar.urlCurrentImage.equals("")){

                    playButton.setVisibility(View.INVISIBLE);
                    seekBar.setVisibility(View.INVISIBLE);
                    loadedLocalTime.setTextColor(Color.GREEN);
                    loadedUTCTime.setTextColor(Color.GREEN);
                    ageText.setVisibility(View.INVISIBLE);
                    // Uses the device's local time, not UTC. The date goes to one label as
                    // dd/MM/yyyy.
                    Calendar c = Calendar.getInstance();
                    String DateString="";
                    if (c.get(Calendar.DATE)<10) {
                        DateString+="0"+c.get(Calendar.DATE);
                    }else{
                        DateString+=""+c.get(Calendar.DATE);
                    }

                    if(c.get(Calendar.MONTH)<9){
                        DateString+="/0"+ (c.get(Calendar.MONTH) + 1);
                    }else{
                        DateString+="/"+ (c.get(Calendar.MONTH) + 1);
                    }
                    DateString+="/"+c.get(Calendar.YEAR);
                    loadedLocalTime.setText("Loaded at: "+DateString);
                    // The same local clock, as HH:mm with zero-padding, is written to the second
                    // label.
                    DateString="";
                    if (c.get(Calendar.HOUR_OF_DAY)<10) {
                        DateString+="0"+c.get(Calendar.HOUR_OF_DAY);
                    }else{
                        DateString+=""+c.get(Calendar.HOUR_OF_DAY);
                    }
                    if (c.get(Calendar.MINUTE)<10) {
                        DateString+=":0"+c.get(Calendar.MINUTE);
                    }else{
                        DateString+=":"+c.get(Calendar.MINUTE);
                    }
                    loadedUTCTime.setText(DateString);
                    radarTypeButton.setVisibility(View.INVISIBLE);

                    // The download runs off the main thread. Message 8 then displays the image
                    // through imageLoader on the main thread.
                    new Thread()
                    {
                        public void run()
                        {
                            super.run();
                            try {

                                // Source 2 always uses its own fixed image URL, whatever the radar
                                // entry held.
                                if(currentRadar.source == 2){
                                    currentRadar.urlCurrentImage = "http://www.meteoschweiz.admin.ch/web/de/wetter/aktuelles_wetter/radarbild.Par.0005.ImageData.img_1.jpg";
                                }

                                Bitmap bitmap1 = null;
                                // The file download is skipped when the bitmap is already in the
                                // memory cache under the same URL.
                                bitmap1 = memoryCache.get(currentRadar.urlCurrentImage);
                                if (bitmap1 == null){
                                    File f=fileCache.getFile(currentRadar.urlCurrentImage);

                                    Utils.downloadToFile(currentRadar.urlCurrentImage, f);
                                }
                            } catch (Exception ex){
                                ex.printStackTrace();
                            }
                            // Posted even after a failed download, so message 8 still dismisses
                            // the dialog and re-enables refresh.
                            messageHandler.sendEmptyMessage(8);
                        }
                    }.start();
                }else{
                    // Layered mode. The topo layer loads only when the radar has one, and the
                    // country and city layers always load.
                    radarTypeButton.setVisibility(View.INVISIBLE);
                    if(currentRadar.hasLocalTopo) imageLoader.DisplayImage(currentRadar.urlTopo+currentRadar.areaCode.toUpperCase(Locale.US)+currentRadar.topoPostfix, getActivity(), topoImage,pb);
                    imageLoader.DisplayImage(currentRadar.urlLayer1+currentRadar.areaCode.toUpperCase(Locale.US)+currentRadar.layer1Postfix, getActivity(), countryImage,pb);

                    // For source 6 the area code goes into the city layer URL unchanged. Every
                    // other layer URL upper-cases it with Locale.US, so the case does not depend
                    // on the device locale.
                    if(currentRadar.source == 6){
                        imageLoader.DisplayImage(currentRadar.urlLayer2+currentRadar.areaCode+currentRadar.layer2Postfix, getActivity(), cityImage,pb);
                    }else{
                        imageLoader.DisplayImage(currentRadar.urlLayer2+currentRadar.areaCode.toUpperCase(Locale.US)+currentRadar.layer2Postfix, getActivity(), cityImage,pb);
                    }

                    // Only source 1 offers the radar type menu and gets the highway and river
                    // overlays.
                    if (currentRadar.source == 1) {
                        radarTypeButton.setVisibility(View.VISIBLE);

                        // Puts the highway overlay into memoryCache off the main thread. Message
                        // 10 reads it back there to draw the station marker.
                        new Thread()
                        {
                            public void run()
                            {
                                super.run();
                                try {
                                    Bitmap bitmap1 = null;

                                    bitmap1 = memoryCache.get("https://radar.weather.gov/ridge/Overlays/Highways/Short/"+currentRadar.areaCode.toUpperCase(Locale.US)+"_Highways_Short.gif");

                                    if (bitmap1 == null) {
                                        File f = fileCache.getFile("https://radar.weather.gov/ridge/Overlays/Highways/Short/"+currentRadar.areaCode.toUpperCase(Locale.US)+"_Highways_Short.gif");

                                        Utils.downloadToFile("https://radar.weather.gov/ridge/Overlays/Highways/Short/"+currentRadar.areaCode.toUpperCase(Locale.US)+"_Highways_Short.gif", f);

                                        // The bitmap decoded by imageLoader is cached under the
                                        // same URL that message 10 looks up.
                                        memoryCache.put("https://radar.weather.gov/ridge/Overlays/Highways/Short/"+currentRadar.areaCode.toUpperCase(Locale.US)+"_Highways_Short.gif", imageLoader.getBitmap("https://radar.weather.gov/ridge/Overlays/Highways/Short/" + "" + currentRadar.areaCode.toUpperCase(Locale.US) + "_Highways_Short.gif"));
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                                messageHandler.sendEmptyMessage(10);
                            }
                        }.start();
                        // These also load the overlays into their views. Message 10 later sets the
                        // highway view's background to the marked copy.
                        imageLoader.DisplayImage("https://radar.weather.gov/ridge/Overlays/Highways/Short/"+currentRadar.areaCode.toUpperCase(Locale.US)+"_Highways_Short.gif", getActivity(), highwayImage,pb);
                        imageLoader.DisplayImage("https://radar.weather.gov/ridge/Overlays/Rivers/Short/"+currentRadar.areaCode.toUpperCase(Locale.US)+"_Rivers_Short.gif", getActivity(), riverImage,pb);
                    }
                    // Builds imageList off the main thread. For source 1 the names come from
                    // RadarLoader reading the frame directory for radarType and the area. For
                    // source 6 they are generated from the clock. Any other source leaves the list
                    // empty.
                    new Thread(){
                        public void run(){
                            RadarLoader r = new RadarLoader();
                            if (currentRadar.source == 1) {
                                imageList = r.getRadarImage("https://radar.weather.gov/ridge/RadarImg/" + radarType + "/" + currentRadar.areaCode.toUpperCase(Locale.US) + "/");
                            } else if (currentRadar.source == 6) {
                                Calendar c = new GregorianCalendar();
                                c.setTime(new Date());
                                // The zone and DST offsets are negated to move local time to UTC.
                                // For example, UTC+2 gives -7200000 ms, which is -120 minutes.
                                int timezone = (c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET)) * -1;
                                c.add(Calendar.MINUTE, timezone / 60000);
                                // Goes back 90 minutes, then adds 10 before each of the 8 frames.
                                // Frames therefore fall at 80, 70 and so on down to 10 minutes
                                // before now.
                                c.add(Calendar.MINUTE, -90);
                                for (int i = 0; i < 8; ++i) {
                                    c.add(Calendar.MINUTE, 10);
                                    String month = "";
                                    if (c.get(Calendar.MONTH) < 9) {
                                        month += "0" + (c.get(Calendar.MONTH) + 1);
                                    } else {
                                        month += "" + (c.get(Calendar.MONTH) + 1);
                                    }
                                    String day = "";
                                    if (c.get(Calendar.DAY_OF_MONTH) < 10) {
                                        day += "0" + c.get(Calendar.DAY_OF_MONTH);
                                    } else {
                                        day += "" + c.get(Calendar.DAY_OF_MONTH);
                                    }
                                    String hour = "";
                                    if (c.get(Calendar.HOUR_OF_DAY) < 10) {
                                        hour += "0" + c.get(Calendar.HOUR_OF_DAY);
                                    } else {
                                        hour += "" + c.get(Calendar.HOUR_OF_DAY);
                                    }
                                    String minute = "";
                                    // minutes rounded down to a multiple of ten
                                    int min = (c.get(Calendar.MINUTE) / 10) * 10;
                                    if (min < 10) {
                                        minute += "0" + min;
                                    } else {
                                        minute += "" + min;
                                    }
                                    // Label shaped like "14:30 UTC (05.)", with hour, minute
                                    // rounded to ten, and day of month.
                                    timeList.add(hour + ":" + minute + " UTC (" + day + ".)");

                                    // The name is the area code, then year, month, day, hour and
                                    // minute joined by underscores, ending in .GIF. Year, month,
                                    // day and hour are in UTC.
                                    String imageName = "/" + currentRadar.areaCode.toUpperCase(Locale.US) + "_PRECIP_RAIN_" + c.get(Calendar.YEAR) + "_" + month + "_" + day + "_" + hour + "_" + minute + ".GIF";
                                    imageList.add(imageName);
                                }
                            }
                            // Sent whether or not any names were found. Message 12 moves straight
                            // on to message 2 when the list is empty.
                            messageHandler.sendEmptyMessage(12);
                        }
                    }.start();
                }

            }else{
                progressDialog.dismiss();
            }
        }else{
            showNetDialog();
            radarRefreshButton.setEnabled(true);
        }
    }

    /**
     * Created when the fragment is constructed, so it processes messages on the main thread. It is
     * the only place where worker results reach the views.
     */
    Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case (4): {
                    getRadar();
                    break;
                }
                case (8): {
                    // Message 8 comes from the single-image download. It applies the screen-fit
                    // layout, shows the current image over the topo view, and then clears the
                    // loading state.
                    if (currentRadar != null) {
                        setScreenSizeRadarImage(currentRadar.source);
                    }
                    imageLoader.DisplayImage(currentRadar.urlCurrentImage, getActivity(), topoImage,pb);
                    try {
                        if(progressDialog!=null)
                            progressDialog.dismiss();
                    } catch (Exception e) {
                    }
                    radarRefreshButton.setEnabled(true);
                    break;
                }
                case (10): {

                    // Message 10 comes from the highway worker. It does nothing if that bitmap
                    // never reached memoryCache.
                    Bitmap bitmap1 = memoryCache.get("https://radar.weather.gov/ridge/Overlays/Highways/Short/"+currentRadar.areaCode.toUpperCase(Locale.US)+"_Highways_Short.gif");
                    if (bitmap1 != null) {
                        Bitmap bm = null;
                        // create a new bitmap and use a canvas to modify it
                        bm = Bitmap.createBitmap(bitmap1.getWidth(), bitmap1.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas c = new Canvas(bm);
                        android.graphics.Paint p = new Paint();
                        p.setColor(Color.RED);
                        p.setStrokeWidth(20);
                        // draw the highway overlay, then the station marker on top
                        c.drawBitmap(bitmap1, 0, 0, null);
                        Bitmap location = BitmapFactory.decodeResource(getResources(), R.drawable.stationposition);
                        location = Bitmap.createScaledBitmap(location, getdp(16), getdp(16), true);
                        // Scales degrees to pixels and subtracts 8dp to centre the 16dp marker.
                        // For example, a 600 px wide overlay over 6 degrees is 100 px per degree,
                        // so 2 degrees from the west edge gives x = 200 - 8dp.
                        c.drawBitmap(location, (int)(currentRadar.distancefromWRLon/(currentRadar.radarAreaDeltaLon/bitmap1.getWidth()))-getdp(8), (int) (currentRadar.distancefromNRLat / (currentRadar.radarAreaDeltaLat/bitmap1.getHeight()))-getdp(8), p);

                        final Drawable d = new BitmapDrawable(bm);
                        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());

                        // The marked copy is set as the view's background, behind whatever image
                        // imageLoader puts in the same view.
                        highwayImage.setBackgroundDrawable(d);
                    }
                    break;
                }
                // Message 2 ends loading, posted by loadRadarImages() or by message 12 when there
                // are no frames.
                case (2): {
                    try {
                        if(progressDialog!=null)
                            progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    radarImageContainer.invalidate();
                    // The seek bar only reports changes. Moving it to 2 and back makes the
                    // listener display frame 0 even when progress was already 0.
                    seekBar.setProgress(2);
                    seekBar.setProgress(0);

                    radarRefreshButton.setEnabled(true);
                    seekBar.setEnabled(true);

                    break;
                }
                // Message 12 arrives once the frame names are ready. It applies the screen-fit
                // layout, resets zoom, and binds the seek bar to the lists.
                case (12): {

                    if (currentRadar != null) {
                        setScreenSizeRadarImage(currentRadar.source);
                    }
                    zoomControls.setIsZoomInEnabled(true);
                    zoomControls.setIsZoomOutEnabled(false);

                    if (imageList.size() > 0) {
                        // The maximum is size - 1, so progress can index imageList and timeList
                        // directly. With 8 frames the range is 0 to 7.
                        seekBar.setMax(imageList.size() - 1);
                        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            public void onStopTrackingTouch(SeekBar seekBar) {

                            }

                            public void onStartTrackingTouch(SeekBar seekBar) {
                            }

                            // Displays the frame at this index and its UTC and local labels. Any
                            // exception is swallowed, including timeList not yet holding the index
                            // while loadRadarImages() still fills it for source 1.
                            public void onProgressChanged(SeekBar seekBar,
                                                          int progress, boolean fromUser) {
                                try {
                                    if (currentRadar.source == 6) {
                                        imageLoader.DisplayImage(currentRadar.urlImage + "" + currentRadar.areaCode.toUpperCase(Locale.US) + imageList.get(progress), getActivity(), topoImage,pb);
                                        loadedUTCTime.setText(timeList.get(progress));
                                        try {
                                            // Copies the station's hour offset into the shared
                                            // weather object before converting the UTC label.
                                            CommonFunctions.SelectedStationWeather.TimeDifferenceInHours = CommonFunctions.selectedStation.TimeDifferenceInHours;
                                            loadedLocalTime.setText(TimeHelper.convertUTCtoLocalTime(timeList.get(progress), CommonFunctions.selectedStation) + " LT");
                                        } catch (Exception e) {
                                            loadedLocalTime.setText("");
                                        }
                                    } else {
                                        // Source-1 frames are drawn into changingOverlay over the
                                        // fixed map layers. Source-6 frames replace topoImage.
                                        imageLoader.DisplayImage("https://radar.weather.gov/ridge/RadarImg/" + radarType + "/" + currentRadar.areaCode.toUpperCase(Locale.US) + imageList.get(progress), getActivity(), changingOverlay,pb);
                                        loadedUTCTime.setText(timeList.get(progress));
                                        try {
                                            CommonFunctions.SelectedStationWeather.TimeDifferenceInHours = CommonFunctions.selectedStation.TimeDifferenceInHours;
                                            loadedLocalTime.setText(TimeHelper.convertUTCtoLocalTime(timeList.get(progress), CommonFunctions.selectedStation) + " LT");
                                        } catch (Exception e) {
                                            loadedLocalTime.setText("");
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });
                        // Downloads the frames in the background. Message 2 follows when all of
                        // them have been tried.
                        loadRadarImages();
                    } else {
                        messageHandler.sendEmptyMessage(2);
                    }
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Tries every name in imageList in order, so later seek bar moves can draw from the file
     * cache. For source 1 it also fills timeList here.
     */
    public void loadRadarImages(){
        new Thread()
        {
            public void run()
            {
                super.run();
                for (String s : imageList){
                    String url = "";

                    if(currentRadar.source == 6){
                        url = currentRadar.urlImage+""+ currentRadar.areaCode.toUpperCase(Locale.US)+s;
                    }else{

                        try{
                            // Reads fixed character positions from the frame name: 14-15 hour,
                            // 16-17 minute, 11-12 day. A name that is too short adds an empty
                            // label, which keeps timeList aligned with imageList.
                            timeList.add(s.substring(14,16) + ":" + s.substring(16,18) + " UTC (" + s.substring(11,13)+ ".)");
                        }catch(Exception e){
                            timeList.add("");
                        }

                        url = "https://radar.weather.gov/ridge/RadarImg/" + radarType + "/" + currentRadar.areaCode.toUpperCase(Locale.US) + s ;
                    }
                    try {
                        // download into the file cache
                        File f=fileCache.getFile(url);

                        // A failed download is only logged, and the loop moves on to the next
                        // frame.
                        Utils.downloadToFile(url, f);
                    } catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
                // Posted after the whole loop, so refresh is re-enabled only once every download
                // has been tried.
                messageHandler.sendEmptyMessage(2);
            }
        }.start();
    }

    /**
     * The three entries share the button's view id. onContextItemSelected therefore tells them
     * apart by title.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        menu.setHeaderTitle(getString(R.string.radar_type));
        menu.add(1, v.getId(), 0, getString(R.string.precipitation));
        menu.add(1, v.getId(), 0, getString(R.string.velocity));
        menu.add(1, v.getId(), 0, getString(R.string.reflectivity));
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    public boolean onContextItemSelected(MenuItem item) {

        String type="";

        // Any title other than precipitation or velocity falls through to reflectivity.
        if (item.getTitle().equals(getString(R.string.precipitation))){
            radarType = "N1P";
            type = getString(R.string.precipitation_short);
        }else if (item.getTitle().equals(getString(R.string.velocity))){
            radarType = "N0V";
            type = getString(R.string.velocity_short);
        }else {
            radarType = "N0R";
            type = getString(R.string.reflectivity_short);
        }

        radarTypeButton.setText(type);

        // Playback stops before the lists are cleared, so the timer never steps through an empty
        // list.
        if (playflag){
            playflag=false;
            timer.cancel();
            playButton.setBackgroundResource(R.drawable.playbutton);
        }

        // Clears cached images and both lists, so frames of the old product are not shown or mixed
        // into the new one.
        imageLoader.clearCache();
        timeList.clear();
        imageList.clear();
        getRadar();

        return super.onContextItemSelected(item);
    }

    public void onClick(View v) {
        switch(v.getId()){
            case R.id.radar_play_button: {
                // Toggles playback. Pausing cancels the timer, and playing starts a new one.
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
            }
            case R.id.radar_refresh_button: {

                // Refresh stays disabled until message 8 or 2 re-enables it, or until the offline
                // branch of getRadar() does.
                radarRefreshButton.setEnabled(false);
                seekBar.setEnabled(false);
                // Needs a null check because the timer exists only after playback has been started
                // once.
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
            }
            case R.id.radar_type_button:
                getActivity().openContextMenu(v);
                break;
        }
    }

    /**
     * Returns true only when an active network exists and reports both available and connected.
     * Any exception counts as offline.
     */
    private boolean checkInternetConnection(){
        try {
            ConnectivityManager connMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr.getActiveNetworkInfo() != null && connMgr.getActiveNetworkInfo().isAvailable() && connMgr.getActiveNetworkInfo().isConnected()) {
                return true;
            }else{
                Log.v(LOG_TAG,"Internet Connection Not Present");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Zoomed-out layout that fits the images to screenHeight. In single-image mode it only hides
     * the zoom controls.
     */
    public void setScreenSizeRadarImage(int source){
        if(!currentRadar.urlCurrentImage.equals("")){
            zoomControls.setVisibility(View.INVISIBLE);
        }else{
            // For source 6 the topo view is screenHeight times 580/480 wide, and the country and
            // city views are square. For example, 1356 gives a width of 1638.
            if (source == 6) {
                //Set width of big screen images (state+radar)
                topoImage.getLayoutParams().width = (int)(screenHeight * picRatioOfSource6Radar);
                topoImage.getLayoutParams().height = (int)screenHeight;
                countryImage.getLayoutParams().height = (int)screenHeight;
                countryImage.getLayoutParams().width = (int)screenHeight;
                cityImage.getLayoutParams().width = (int)screenHeight;
                cityImage.getLayoutParams().height = (int)screenHeight;

                try {
                    imageLoader.DisplayImage(currentRadar.urlImage + "" + currentRadar.areaCode.toUpperCase(Locale.US) + imageList.get(seekBar.getProgress()), getActivity(), topoImage,pb);
                } catch (Exception e) {
                }
            } else if (source == 1) {
                //Set width of big screen images (state+radar)
                topoImage.getLayoutParams().width = (int)(screenHeight * picRatioOfSource1);
                topoImage.getLayoutParams().height = (int)screenHeight ;

                countryImage.getLayoutParams().width = (int)(screenHeight * picRatioOfSource1);
                countryImage.getLayoutParams().height = (int)screenHeight ;

                cityImage.getLayoutParams().width = (int)(screenHeight * picRatioOfSource1);
                cityImage.getLayoutParams().height = (int)screenHeight ;

                highwayImage.getLayoutParams().width = (int)(screenHeight * picRatioOfSource1);
                highwayImage.getLayoutParams().height = (int)screenHeight ;

                riverImage.getLayoutParams().width = (int)(screenHeight * picRatioOfSource1);
                riverImage.getLayoutParams().height = (int)screenHeight ;

                changingOverlay.getLayoutParams().width = (int)(screenHeight * picRatioOfSource1);
                changingOverlay.getLayoutParams().height = (int)screenHeight ;

                // Redraws the frame at the current seek position at the new size. A bad index is
                // swallowed.
                try {
                    imageLoader.DisplayImage("https://radar.weather.gov/ridge/RadarImg/" + radarType + "/" + currentRadar.areaCode.toUpperCase(Locale.US) + imageList.get(seekBar.getProgress()), getActivity(), changingOverlay,pb);
                } catch (Exception e) {
                }
            }
            radarImageContainer.invalidate();
        }

    }

    /**
     * Converts dp to pixels and rounds to the nearest integer. For example, 16 at density 2.625
     * gives (int)(42.5) = 42.
     */
    public int getdp(int pixel){
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (pixel * scale + 0.5f);
    }

    /**
     * Zoomed-in layout using fixed dp sizes instead of the screen height. Only sources 1 and 6
     * change size.
     */
    public void setNormalSizeRadarImages(int source){

        int topoImageW = getdp(600);
        int cityImageW = getdp(600);
        int countryImageW = getdp(600);
        int changingOverlayW = getdp(600);
        int highwayImageW = getdp(600);
        int riverImageW = getdp(600);

        int topoImageH = getdp(550);
        int cityImageH = getdp(550);
        int countryImageH = getdp(550);
        int changingOverlayH = getdp(550);
        int highwayImageH = getdp(550);
        int riverImageH = getdp(550);

        // Source 6 sizes: the topo layer is 580 by 480 dp, and the city and country layers are 480
        // dp square.
        int topoRadarW = getdp(580);
        int cityRadarW = getdp(480);
        int countryRadarW = getdp(480);

        int topoRadarH = getdp(480);
        int cityRadarH = getdp(480);
        int countryRadarH = getdp(480);

        if (source == 6) {
            //Set width of big screen images (state+radar)
            topoImage.getLayoutParams().width = topoRadarW;
            topoImage.getLayoutParams().height = topoRadarH;

            countryImage.getLayoutParams().height = countryRadarH;
            countryImage.getLayoutParams().width = countryRadarW;

            cityImage.getLayoutParams().width = cityRadarW;
            cityImage.getLayoutParams().height = cityRadarH;
            try {
                imageLoader.DisplayImage(currentRadar.urlImage + "" + currentRadar.areaCode.toUpperCase(Locale.US) + imageList.get(seekBar.getProgress()), getActivity(), topoImage,pb);
            } catch (Exception e) {
            }
        } else if (source == 1) {
            //Set width of big screen images (state+radar)
            topoImage.getLayoutParams().width = topoImageW;
            topoImage.getLayoutParams().height = topoImageH;

            countryImage.getLayoutParams().width = countryImageW;
            countryImage.getLayoutParams().height = countryImageH;

            cityImage.getLayoutParams().width = cityImageW;
            cityImage.getLayoutParams().height = cityImageH;

            highwayImage.getLayoutParams().width = highwayImageW;
            highwayImage.getLayoutParams().height = highwayImageH;

            riverImage.getLayoutParams().width = riverImageW;
            riverImage.getLayoutParams().height = riverImageH;

            changingOverlay.getLayoutParams().width = changingOverlayW;
            changingOverlay.getLayoutParams().height = changingOverlayH;
            // Reloads the current frame into the overlay at the new size, with any index error
            // swallowed.
            try {
                imageLoader.DisplayImage("https://radar.weather.gov/ridge/RadarImg/" + radarType + "/" + currentRadar.areaCode.toUpperCase(Locale.US) + imageList.get(seekBar.getProgress()), getActivity(), changingOverlay,pb);
            } catch (Exception e) {
            }

        }
        radarImageContainer.invalidate();
    }

    @Override
    public void onDestroy() {
        // Cancels the timer so its tasks cannot call getActivity() after the fragment is gone.
        // purge drops the cancelled tasks.
        if(timer!=null){
            timer.cancel();
            timer.purge();
            timer=null;
        }
        super.onDestroy();
    }
}
