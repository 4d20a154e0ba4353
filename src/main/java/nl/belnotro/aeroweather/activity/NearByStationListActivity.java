/*
 * Lets the user pick stations near a chosen station and queue them for adding to a group. onCreate
 * reads the group from the intent, then setupView takes the current station from
 * CommonFunctions.selectedStation, lists its nearbyStations sorted by distance, and wires the add
 * button. Each row tap toggles that station's isSelected flag and adds or removes a matching
 * StationWeather in stationList, whose size sets the button's count and enabled state. Pressing
 * the button stores each queued entry and finishes the activity. A native template ad is requested
 * unless premium mode is on.
 */
package nl.belnotro.aeroweather.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;
import java.util.Comparator;

import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.adapters.NearByStationListAdapter;
import nl.belnotro.aeroweather.entity.Group;
import nl.belnotro.aeroweather.entity.Station;
import nl.belnotro.aeroweather.entity.StationWeather;
import nl.belnotro.aeroweather.loaders.PreferenceLoader;
import nl.belnotro.aeroweather.utils.CommonFunctions;

/**
 * Class {@code NearByStationListActivity} will show list of nearby stations
 * and check if station is already added in his group.
 *
 */
public class NearByStationListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    public static final String TAG = "NearByStationListActi";

    private TextView addSelectedStationButton;
    ListView lvStations;
    View progressBar;
    private Station selectedStation;
    private Group group;
    /**
     * Same list object as selectedStation.nearbyStations, so isSelected flags written here land on
     * those shared Station objects.
     */
    private ArrayList<Station> stations;
    private NearByStationListAdapter stationListAdapter;
    private String stationCode;
    /**
     * Pending additions, one StationWeather per row checked in this session; its size drives the
     * add button label.
     */
    private ArrayList<StationWeather> stationList;
    private static String LOG_TAG = "NearByListActivity:";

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
    private com.google.android.gms.ads.nativead.NativeAd templateNativeAd;
    private RelativeLayout adv_rlv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nearby_station_list);
        CommonFunctions.setContext(getApplicationContext());

        Intent intent = getIntent();
        stationCode = intent.getStringExtra("stationcode");
        group = intent.getParcelableExtra("group");
        // Must run after group is read, because refreshAdpterData and the adapter use group.id.
        setupView();

        if (PreferenceLoader.getInstance().isNightMode()) {
            LinearLayout layout = findViewById(R.id.nearby_station_list_header_panel);
            layout.setBackgroundResource(R.color.title_bg_color_night);
            layout = findViewById(R.id.nearby_station_list_bottom_panel);
            layout.setBackgroundResource(R.color.title_bg_color_night);

        }


        // The Facebook ad views are looked up but their container is hidden just below; only the
        // template ad is used here.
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

        // Premium users never request an ad.
        if (!PreferenceLoader.getInstance().isPremiumModeEnabled()) loadTemplateNativeAds();
    }

    /**
     * Builds a loader for the native ad unit; when an ad arrives it is kept in templateNativeAd so
     * onDestroy can release it, and is shown in the TemplateView.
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
        // Releases the loaded ad before the activity goes away and drops the reference.
        if (templateNativeAd != null) {
            templateNativeAd.destroy();
            templateNativeAd = null;
        }
        super.onDestroy();
    }


    @Override
    protected void onResume() {
        super.onResume();

        if (adv_rlv != null) {
            if (!PreferenceLoader.getInstance().isPremiumModeEnabled()) {
                adv_rlv.setVisibility(View.VISIBLE);
                loadTemplateNativeAds();
            } else {
                adv_rlv.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // The same position indexes both the adapter and stations, so the tapped row and its
        // Station agree.
        selectedStation = stationListAdapter.getItem(pos);
        // A checked row is unchecked only if a pending entry with the same StationId exists. A row
        // that was checked for another reason and has no pending entry stays checked, and nothing
        // changes.
        if (stations.get(pos).isSelected) {
            Log.e(LOG_TAG, "Station already added in this group with id = " + group.id);
            for (StationWeather station : stationList) {
                if (station.StationId == selectedStation.PrimaryKey) {
                    stations.get(pos).isSelected = false;

                    stationListAdapter.notifyDataSetChanged();
                    // The break right after remove ends the for-each before it can touch the
                    // modified list again.
                    stationList.remove(station);
                    break;
                }
            }
        } else {
            // An unchecked row is marked and its checkbox image is set at once. A StationWeather
            // linking the station to this group is then queued.
            stations.get(pos).isSelected = true;
            stationListAdapter.notifyDataSetChanged();
            ImageView imageView = view.findViewById(R.id.station_selectImage);
            imageView.setImageResource(R.drawable.checkbox_checked);
            StationWeather stationWeather = new StationWeather();
            stationWeather.Station = selectedStation;
            stationWeather.StationId = selectedStation.PrimaryKey;
            stationWeather.StationCode = selectedStation.Code;
            stationWeather.StationName = selectedStation.Name;
            stationWeather.Mygroupid = group.id;
            stationList.add(stationWeather);

        }

        // Runs after either branch so the count and enabled state match stationList.
        setAddSelectedStationButtonText(stationList);

    }

    private void setupView() {
        lvStations = findViewById(R.id.nearby_station_list);
        progressBar = findViewById(R.id.nearby_station_list_progress_bar);

        // The globally selected station supplies the nearbyStations list shown in
        // refreshAdpterData.
        selectedStation = CommonFunctions.selectedStation;
        // The list must exist before the first label update, which reads its size.
        stationList = new ArrayList<>();
        addSelectedStationButton = findViewById(R.id.add_selected_station_button);
        setAddSelectedStationButtonText(stationList);

        addSelectedStationButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The button is disabled while stationList is empty, so this always has at least
                // one entry to store.
                addSelectedStations(stationList);
                finish();
            }
        });
        refreshAdpterData();
    }

    private void refreshAdpterData() {
        stations = selectedStation.nearbyStations;
        // Clears isSelected for stations not yet in this group. Stations already in the group keep
        // whatever flag they had; none is set to true here.
        for (Station station : stations) {
            // A throwaway StationWeather is created only to call the lookup.
            StationWeather stationWeather = new StationWeather();
            if (!stationWeather.isStationAlreadyAdded(station.PrimaryKey, group.id)) {
                station.isSelected = false;
            }
        }

        stationListAdapter = new NearByStationListAdapter(this, R.layout.nearby_station_item, stations, group.id);
        lvStations.setAdapter(stationListAdapter);
        // Removes the list dividers entirely.
        lvStations.setDivider(null);
        lvStations.setDividerHeight(0);
        lvStations.setOnItemClickListener(this);

        // Sorts nearest first, for example distances 10.5 and 3.2 become 3.2, 10.5.
        Comparator<Station> comp = new Comparator<Station>() {
            public int compare(Station s1, Station s2) {
                return Double.compare(s1.distance, s2.distance);
            }
        };
        stationListAdapter.sort(comp);
    }

    /**
     * Shows the label with the pending count in parentheses, for example "(2)" after two taps. The
     * button is disabled at zero.
     */
    private void setAddSelectedStationButtonText(ArrayList<StationWeather> stationList) {

        addSelectedStationButton
                .setText(getString(R.string.add_selected_station) + "(" + stationList.size() + ")");
        if (stationList.size() < 1) {
            addSelectedStationButton.setEnabled(false);
        } else {
            addSelectedStationButton.setEnabled(true);
        }
    }

    /**
     * An entry already stored but not in this group is linked with savetoGroup. An entry already
     * in this group is skipped. An unknown station is stored with save.
     */
    private void addSelectedStations(ArrayList<StationWeather> stationList) {
        for (StationWeather station : stationList) {
            if (station.isStationAlreadyAdded(station.StationId)) {
                if (!station.isStationAlreadyAdded(station.StationId, group.id)) {
                    station.savetoGroup();
                }
            } else {
                station.save();
            }
            // RESULT_OK is set once per entry, so it is set even if every entry was skipped.
            setResult(Activity.RESULT_OK);
        }
    }
}
