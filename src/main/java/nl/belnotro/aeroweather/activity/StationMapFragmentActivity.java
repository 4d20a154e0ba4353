/*
 * Shows a station and its nearby stations as markers on a Google map, with two buttons that switch
 * between normal and hybrid map types. onCreate finds the station in the application or else the
 * intent, gathers the nearby stations, applies night colours and requests the map. onMapReady then
 * stores the map, and setUpMap adds the markers and centres the camera. A custom info window shows
 * each marker's code and shortened name. Non-premium users get a native template ad, which is
 * released in onDestroy.
 */
package nl.belnotro.aeroweather.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import nl.belnotro.aeroweather.AeroweatherApplication;
import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.entity.Station;
import nl.belnotro.aeroweather.loaders.PreferenceLoader;

public class StationMapFragmentActivity extends FragmentActivity {

    public static final String TAG = "StationMapFragmentActiv";
    /**
     * Read once in onCreate; both the night theme and the map type buttons choose backgrounds from
     * it.
     */
    private boolean isNightMode;
    public Station selectedStation;
    /**
     * Starts empty and is replaced only when a station is found; setUpMap still checks it for
     * null.
     */
    ArrayList<Station> nearbyStationList = new ArrayList<Station>();
    /**
     * Null until onMapReady runs, so setUpMapIfNeeded and the map type buttons test it first.
     */
    private GoogleMap mMap;

    private AdLoader adLoader;
    private NativeAd nativeAd;
    private NativeAdLayout nativeAdLayout;
    private LinearLayout facebookAdView;
    private MediaView nativeAdIcon;
    private TextView nativeAdTitle;
    private MediaView nativeAdMedia;
    private TextView nativeAdSocialContext;
    private TextView nativeAdBody;
    private TextView sponsoredLabel;
    private Button nativeAdCallToAction;
    private LinearLayout nativeTemplateAdView;
    private RelativeLayout adv_rlv;
    private com.google.android.gms.ads.nativead.NativeAd templateNativeAd;

    private View mapButton, satelliteButton;
    private LatLngBounds.Builder latLngBoundsBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.station_map_layout);
        // Phones are locked to portrait; tablets keep free rotation.
        if (!(((AeroweatherApplication) getApplication()).isTablet))  //check if tablet
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        mapButton = this.findViewById(R.id.map_map_button);
        mapButton.setOnClickListener(mapTypeButtonClickListener);
        // The map button starts selected, matching the MAP_TYPE_NORMAL set when the map becomes
        // ready.
        setTabButtonState(mapButton);

        satelliteButton = this.findViewById(R.id.map_satellite_button);
        satelliteButton.setOnClickListener(mapTypeButtonClickListener);

        // The ad container is hidden until the premium check below decides.
        adv_rlv = (RelativeLayout) findViewById(R.id.adv_rlv);
        adv_rlv.setVisibility(View.GONE);

        isNightMode = PreferenceLoader.getInstance().isNightMode();
        // The application's current station comes first; the "currentStation" intent extra is only
        // the fallback.
        selectedStation = (((AeroweatherApplication) getApplication()).getCurrentStation());

        if (selectedStation == null) {
            Intent intent = getIntent();
            selectedStation = (Station) intent.getExtras().get("currentStation");
        }
        if (selectedStation != null) {
            // With no station the list stays empty, so no markers are added. The camera move in
            // setUpMap then throws inside its try and is printed.
            nearbyStationList = selectedStation.getAllNearByStations(null, selectedStation, 2);
        }

        if (isNightMode) {
            // Runs after both buttons are found, because setNightTheme sets their backgrounds.
            setNightTheme();
        }

        setUpMapIfNeeded();
        nativeAdIcon = findViewById(R.id.native_ad_icon);
        nativeAdTitle = findViewById(R.id.native_ad_title);
        nativeAdMedia = findViewById(R.id.native_ad_media);
        nativeAdSocialContext = findViewById(R.id.native_ad_social_context);
        nativeAdBody = findViewById(R.id.native_ad_body);
        sponsoredLabel = findViewById(R.id.native_ad_sponsored_label);
        nativeAdCallToAction = findViewById(R.id.native_ad_call_to_action);
        facebookAdView = findViewById(R.id.facebook_ad_container);
        nativeTemplateAdView = findViewById(R.id.ll_tem_native_ads);

        facebookAdView.setVisibility(View.GONE);
        // Shows and loads the template ad only for non-premium users.
        if (adv_rlv != null) {
            if (!PreferenceLoader.getInstance().isPremiumModeEnabled()) {
                adv_rlv.setVisibility(View.VISIBLE);
                loadTemplateNativeAds();
            } else {
                adv_rlv.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Same loader as the list screen; the ad is kept in templateNativeAd so onDestroy can destroy
     * it.
     */
    public void loadTemplateNativeAds() {

        AdLoader adLoader = new AdLoader.Builder(this, getResources().getString(R.string.native_ad_unit_id))
                .forNativeAd(ad -> {

                    templateNativeAd = ad;
                    TemplateView template = findViewById(R.id.template_native_adView);
                    template.setNativeAd(ad);

                })


                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }


    @Override
    protected void onDestroy() {
        // Releases the native ad before the activity is destroyed.
        if (templateNativeAd != null) {
            templateNativeAd.destroy();
            templateNativeAd = null;
        }
        super.onDestroy();
    }

    /**
     * Paints the header and bottom panels in the night colour. It gives the buttons the night
     * backgrounds for the initial state, with map selected and satellite unselected.
     */
    public void setNightTheme() {

        ((LinearLayout) findViewById(R.id.Map_header_panel)).setBackgroundResource(R.color.title_bg_color_night);
        ((LinearLayout) findViewById(R.id.map_bottom_panel)).setBackgroundResource(R.color.title_bg_color_night);

        mapButton.setBackgroundResource(R.drawable.curved_left_button_selected_nightmode_background);
        satelliteButton.setBackgroundResource(R.drawable.curved_right_button_unselected_nightmode_background);

    }

    protected void onResume() {
        super.onResume();
        setUpMapIfNeeded();
        //check ad enabled or not
        if (!AeroweatherApplication.isProFeatureEnabled()) {
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.llAdsContainer);
            linearLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Requests the map only while mMap is null and the fragment exists; the result arrives later
     * through onMapReady.
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the
        // map.
        if (mMap == null) {
            // Try to obtain the map from the SupportMapFragment.
            SupportMapFragment mapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));
            if (mapFragment != null)
                mapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        mMap = googleMap;

                        // Normal type matches the map button selected in onCreate.
                        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                        // Set before markers are added so every marker uses the custom window.
                        mMap.setInfoWindowAdapter(new StationInfoWindowAdapter());
                        setUpMap();
                    }
                });

        }
    }

    private void setUpMap() {
        if (nearbyStationList != null) {

            latLngBoundsBuilder = new LatLngBounds.Builder();

            // Each marker takes the station code as title and the name as snippet. The station
            // whose code equals the selected one is blue and the others are red. A failure on one
            // station is printed and does not stop the rest.
            for (Station station : nearbyStationList) {
                try {
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(new LatLng(station.Latitude, station.Longitude));
                    markerOptions.title(station.Code);
                    markerOptions.snippet(station.Name);

                    if (station.Code.equals(selectedStation.Code))
                        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));
                    else
                        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
                    // Adding the map marker
                    mMap.addMarker(markerOptions);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                LatLng latLng = new LatLng(selectedStation.Latitude, selectedStation.Longitude);
                // Centres on the selected station at zoom 15 instead of fitting all markers.
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15.0f));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One inflated view is reused for every marker. Because getInfoWindow returns it, the Maps API
     * replaces the whole window, and getInfoContents is not used.
     */
    class StationInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        private final View mWindow;

        public StationInfoWindowAdapter() {
            mWindow = getLayoutInflater().inflate(R.layout.map_popup, null);
        }

        @Override

        public View getInfoContents(Marker marker) {

            render(marker, mWindow);

            return mWindow;

        }

        @Override
        public View getInfoWindow(Marker marker) {
            render(marker, mWindow);
            return mWindow;
        }

        /**
         * A null title or snippet shows as empty text. A snippet over 20 characters is cut to its
         * first 20 plus "...", so a 25-character name becomes 23 characters; exactly 20 is left as
         * is.
         */
        private void render(Marker marker, View view) {
            //set title
            String title = marker.getTitle();

            TextView titleUi = ((TextView) view.findViewById(R.id.stationid));
            if (title != null) {
                // Spannable string allows us to edit the formatting of the text.
                SpannableString titleText = new SpannableString(title);
                titleUi.setText(titleText);
            } else {
                titleUi.setText("");
            }
            //set Snippet, truncated to 20 characters
            String snippet = marker.getSnippet();
            TextView snippetUi = ((TextView) view.findViewById(R.id.station_name));
            if (snippet != null) {
                if (snippet.length() > 20) {
                    snippet = snippet.substring(0, 20) + "...";
                }
                snippetUi.setText(snippet);
            } else {
                snippetUi.setText("");
            }

        }

    }

    /**
     * The tapped button is always marked selected. The map type and both backgrounds change only
     * once the map exists, so a tap before onMapReady changes just the selection state.
     */
    private View.OnClickListener mapTypeButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setTabButtonState(v);
            if (v.getId() == R.id.map_map_button) {
                if (mMap != null) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    if (isNightMode) {
                        satelliteButton.setBackgroundResource(R.drawable.curved_right_button_unselected_nightmode_background);
                        mapButton.setBackgroundResource(R.drawable.curved_left_button_selected_nightmode_background);
                    } else {
                        satelliteButton.setBackgroundResource(R.drawable.curved_right_button_unselected_background);
                        mapButton.setBackgroundResource(R.drawable.curved_left_button_selected_background);
                    }
                }
            } else {
                if (mMap != null) {
                    // Hybrid shows satellite imagery with map labels.
                    mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    if (isNightMode) {
                        satelliteButton.setBackgroundResource(R.drawable.curved_right_button_selected_nightmode_background);
                        mapButton.setBackgroundResource(R.drawable.curved_left_button_unselected_nightmode_background);
                    } else {
                        satelliteButton.setBackgroundResource(R.drawable.curved_right_button_selected_background);
                        mapButton.setBackgroundResource(R.drawable.curved_left_button_unselected_background);
                    }

                }
            }
        }
    };

    /**
     * Selects the given button and deselects the other one; an id matching neither case is only
     * selected.
     */
    private void setTabButtonState(View tabButton) {
        tabButton.setSelected(true);
        switch (tabButton.getId()) {
            case R.id.map_map_button:
                findViewById(R.id.map_satellite_button).setSelected(false);
                break;
            case R.id.map_satellite_button:
                findViewById(R.id.map_map_button).setSelected(false);
                break;
        }
    }


}
