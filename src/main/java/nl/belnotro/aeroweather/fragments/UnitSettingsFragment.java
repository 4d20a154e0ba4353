/*
 * Shows a settings screen with one tappable panel per measurement unit and a checkbox panel for
 * original station units, each panel showing the current choice read from PreferenceLoader.
 * onCreateView inflates the layout, stores each panel, registers this fragment as their click
 * listener and then fills in the panels through loadCurrentPreferences. onResume calls
 * loadCurrentPreferences again. Tapping the checkbox panel flips a stored boolean and redraws it
 * in place. Tapping a unit panel pushes a PreferenceSettingsFragment onto the back stack, passing
 * it the preference key, the panel id and a title. The code relies on the child order inside each
 * panel: child 1 is the checkbox image and child 2 is the text showing the current unit.
 */
package nl.belnotro.aeroweather.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import nl.belnotro.aeroweather.AeroWeatherTab;
import nl.belnotro.aeroweather.AeroweatherApplication;
import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.ThemeUtils;
import nl.belnotro.aeroweather.loaders.PreferenceLoader;
import nl.belnotro.aeroweather.utils.Utils;

public class UnitSettingsFragment extends Fragment implements View.OnClickListener {

    /**
     * Index of the TextView that shows the chosen unit inside each unit panel. If the layout's
     * child order changes, getChildAt may return a different view, which breaks the TextView cast,
     * or null.
     */
    private static final int CURRENT_UNIT_TEXTVIEW_POSITION_IN_PARENT = 2;
    /**
     * Host activity, captured in onCreateView. It is used as the Context for resources and
     * preferences, and it is cast to AeroWeatherTab and to FragmentActivity.
     */
    Activity parentActivity;
    View view;
    /**
     * Made anew from the host activity on each onCreateView. It reads every unit choice and writes
     * the original-station toggle.
     */
    PreferenceLoader preferenceLoader;
    /**
     * Each panel field is cast to RelativeLayout elsewhere, so the matching layout elements must
     * be RelativeLayouts.
     */
    private View windUnitPanel;
    private View originalStationUnitPanel;
    private View temperatureUnitPanel;
    private View altitudeUnitPanel;
    private View visibilityUnitPanel;
    private View pressureUnitPanel;
    private View coordinatesUnitPanel;
    private View distanceUnitPanel;
    private View runwayUnitPanel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentActivity = getActivity();

        preferenceLoader = new PreferenceLoader(parentActivity);

        // With a null parent the root's layout_* attributes are not applied. The view is kept in a
        // field for setNightTheme.
        view = inflater.inflate(R.layout.tab_unit_settings, null);
        originalStationUnitPanel = view.findViewById(R.id.unit_settings_orginal_station_panel);
        originalStationUnitPanel.setOnClickListener(this);

        windUnitPanel = view.findViewById(R.id.unit_settings_wind_units_panel);
        windUnitPanel.setOnClickListener(this);

        temperatureUnitPanel = view.findViewById(R.id.unit_settings_temperature_units_panel);
        temperatureUnitPanel.setOnClickListener(this);

        altitudeUnitPanel = view.findViewById(R.id.unit_settings_altitude_units_panel);
        altitudeUnitPanel.setOnClickListener(this);

        visibilityUnitPanel = view.findViewById(R.id.unit_settings_visibility_units_panel);
        visibilityUnitPanel.setOnClickListener(this);

        pressureUnitPanel = view.findViewById(R.id.unit_settings_pressure_units_panel);
        pressureUnitPanel.setOnClickListener(this);

        coordinatesUnitPanel = view.findViewById(R.id.unit_settings_coordinates_units_panel);
        coordinatesUnitPanel.setOnClickListener(this);

        distanceUnitPanel = view.findViewById(R.id.unit_settings_distance_units_panel);
        distanceUnitPanel.setOnClickListener(this);

        runwayUnitPanel = view.findViewById(R.id.unit_settings_runway_units_panel);
        runwayUnitPanel.setOnClickListener(this);

        // Must run after every panel field is assigned, because it reads them all.
        loadCurrentPreferences();

        // Night colors are applied only here at creation time. onResume refreshes the unit text
        // but does not recolor.
        if (PreferenceLoader.getInstance().isNightMode()) {
            setNightTheme(view);
        }

        return view;
    }

    /**
     * For each unit kind, finds the stored value's index in a values array and shows the label at
     * the same index in a labels array, so each pair of arrays must stay parallel. A stored value
     * missing from the values array gives indexOf -1, and the first label is shown instead.
     * Public, and called from both onCreateView and onResume.
     */
    public void loadCurrentPreferences() {
        // Original Station View
        if (preferenceLoader.showOriginalStationUnits()) {
            ((RelativeLayout) originalStationUnitPanel).getChildAt(1)
                    .setBackgroundResource(R.drawable.checkbox_checked);
        } else {
            ((RelativeLayout) originalStationUnitPanel).getChildAt(1).setBackgroundResource(
                    R.drawable.checkbox_unchecked);
        }

        // Wind panel
        final ArrayList<String> windunitsValueList = Utils.getPreferenceValues(parentActivity,
                R.array.wind_unit_types_values);

        // Example: if the stored wind unit is the third entry of wind_unit_types_values, indexOf
        // gives 2 and the third entry of wind_unit_types becomes the panel text.
        final ArrayList<String> windUnits = Utils.getPreferenceValues(parentActivity, R.array.wind_unit_types);
        int selectedInnerPosition = windunitsValueList.indexOf(preferenceLoader.getWindUnit());

        // Covers an unset or unrecognised stored value, so get() never sees -1.
        if (selectedInnerPosition == -1) {
            selectedInnerPosition = 0;
        }

        ((TextView) ((RelativeLayout) windUnitPanel).getChildAt(CURRENT_UNIT_TEXTVIEW_POSITION_IN_PARENT))
                .setText(windUnits.get(selectedInnerPosition));

        // Temperature Panel
        final ArrayList<String> tempetatureUnitsValueList = Utils.getPreferenceValues(parentActivity,
                R.array.temperature_unit_types_values);
        final ArrayList<String> temeratureUnits = Utils.getPreferenceValues(parentActivity,
                R.array.temperature_unit_types);
        // Same lookup for temperature: the stored value is matched in the values array and its
        // label is shown.
        selectedInnerPosition = tempetatureUnitsValueList.indexOf(preferenceLoader.getTemperatureUnit());

        if (selectedInnerPosition == -1) {
            selectedInnerPosition = 0;
        }

        ((TextView) ((RelativeLayout) temperatureUnitPanel).getChildAt(CURRENT_UNIT_TEXTVIEW_POSITION_IN_PARENT))
                .setText(temeratureUnits.get(selectedInnerPosition));

        // Altitude Panel
        final ArrayList<String> altitudeUnitsValueList = Utils.getPreferenceValues(parentActivity,
                R.array.altitude_unit_types);
        // Here the lookup list and the label list come from the same array. The stored altitude
        // value is matched against the labels themselves, so the text shown equals the stored
        // value when it is found.
        final ArrayList<String> altitudeUnits = Utils.getPreferenceValues(parentActivity, R.array.altitude_unit_types);
        selectedInnerPosition = altitudeUnitsValueList.indexOf(preferenceLoader.getAltitudeUnit());

        if (selectedInnerPosition == -1) {
            selectedInnerPosition = 0;
        }

        ((TextView) ((RelativeLayout) altitudeUnitPanel).getChildAt(CURRENT_UNIT_TEXTVIEW_POSITION_IN_PARENT))
                .setText(altitudeUnits.get(selectedInnerPosition));

        // Distance Panel
        final ArrayList<String> distanceUnitsValueList = Utils.getPreferenceValues(parentActivity,
                R.array.distance_unit_types_values);
        final ArrayList<String> distanceUnits = Utils.getPreferenceValues(parentActivity, R.array.distance_unit_types);
        // Distance uses separate values and labels arrays, like wind.
        selectedInnerPosition = distanceUnitsValueList.indexOf(preferenceLoader.getDistanceUnit());

        if (selectedInnerPosition == -1) {
            selectedInnerPosition = 0;
        }

        ((TextView) ((RelativeLayout) distanceUnitPanel).getChildAt(CURRENT_UNIT_TEXTVIEW_POSITION_IN_PARENT))
                .setText(distanceUnits.get(selectedInnerPosition));

        // Pressure Panel
        final ArrayList<String> pressureUnitsValueList = Utils.getPreferenceValues(parentActivity,
                R.array.pressure_unit_types);
        // As for altitude, pressure uses one array for both lookup and labels.
        final ArrayList<String> pressureUnits = Utils.getPreferenceValues(parentActivity, R.array.pressure_unit_types);
        selectedInnerPosition = pressureUnitsValueList.indexOf(preferenceLoader.getPressureUnit());

        if (selectedInnerPosition == -1) {
            selectedInnerPosition = 0;
        }

        ((TextView) ((RelativeLayout) pressureUnitPanel).getChildAt(CURRENT_UNIT_TEXTVIEW_POSITION_IN_PARENT))
                .setText(pressureUnits.get(selectedInnerPosition));

        // Visibility Panel
        final ArrayList<String> visibilityUnitsValueList = Utils.getPreferenceValues(parentActivity,
                R.array.visibility_unit_types);
        // Visibility also looks up and labels from the same array.
        final ArrayList<String> visibilityUnits = Utils
                .getPreferenceValues(parentActivity, R.array.visibility_unit_types);
        selectedInnerPosition = visibilityUnitsValueList.indexOf(preferenceLoader.getVisibilityUnit());

        if (selectedInnerPosition == -1) {
            selectedInnerPosition = 0;
        }

        ((TextView) ((RelativeLayout) visibilityUnitPanel).getChildAt(CURRENT_UNIT_TEXTVIEW_POSITION_IN_PARENT))
                .setText(visibilityUnits.get(selectedInnerPosition));

        // Coordinates Panel
        final ArrayList<String> coordinatesUnitsValueList = Utils.getPreferenceValues(parentActivity,
                R.array.coordinates_unit_types_values);
        final ArrayList<String> coordinatesUnits = Utils.getPreferenceValues(parentActivity,
                R.array.coordinates_unit_types);
        // Coordinates and runway below use separate values and labels arrays.
        selectedInnerPosition = coordinatesUnitsValueList.indexOf(preferenceLoader.getCoordinatesUnit());

        if (selectedInnerPosition == -1) {
            selectedInnerPosition = 0;
        }

        ((TextView) ((RelativeLayout) coordinatesUnitPanel).getChildAt(CURRENT_UNIT_TEXTVIEW_POSITION_IN_PARENT))
                .setText(coordinatesUnits.get(selectedInnerPosition));

        // Runway Panel
        final ArrayList<String> runwayUnitsValueList = Utils.getPreferenceValues(parentActivity,
                R.array.runway_unit_types_values);
        final ArrayList<String> runwayUnits = Utils.getPreferenceValues(parentActivity, R.array.runway_unit_types);
        selectedInnerPosition = runwayUnitsValueList.indexOf(preferenceLoader.getRunwayUnit());

        if (selectedInnerPosition == -1) {
            selectedInnerPosition = 0;
        }

        ((TextView) ((RelativeLayout) runwayUnitPanel).getChildAt(CURRENT_UNIT_TEXTVIEW_POSITION_IN_PARENT))
                .setText(runwayUnits.get(selectedInnerPosition));
    }

    /**
     * Dispatches on the id of the tapped panel. Every id listed here must be one registered with
     * setOnClickListener in onCreateView, or the tap does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.unit_settings_orginal_station_panel:
            // Reads the current value and stores its opposite. The checkbox image is then set to
            // match the new value directly, without reloading all panels.
            if (preferenceLoader.showOriginalStationUnits()) {

                preferenceLoader.setPreference("original_station_unit_preference", false);
                ((RelativeLayout) v).getChildAt(1).setBackgroundResource(R.drawable.checkbox_unchecked);
            } else {
                preferenceLoader.setPreference("original_station_unit_preference", true);
                ((RelativeLayout) v).getChildAt(1).setBackgroundResource(R.drawable.checkbox_checked);
            }
            // Marks the host as having changed settings. If the host is not an AeroWeatherTab, the
            // cast throws and the exception is printed, but the new preference value has already
            // been stored.
            try {
                ((AeroWeatherTab) parentActivity).isSettingsChanged = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;

        // Each unit panel passes its own preference key and panel id, so the pushed screen knows
        // which setting to edit.
        case R.id.unit_settings_wind_units_panel:
            loadUnitPreferenceFragment(getString(R.string.title_wind_unit_list_preference),
                    "wind_unit_list_preference", R.id.unit_settings_wind_units_panel);
            break;

        case R.id.unit_settings_temperature_units_panel:
            loadUnitPreferenceFragment(getString(R.string.title_temperature_unit_list_preference),
                    "temperature_unit_list_preference", R.id.unit_settings_temperature_units_panel);
            break;

        case R.id.unit_settings_altitude_units_panel:
            loadUnitPreferenceFragment(getString(R.string.title_altitude_unit_list_preference),
                    "altitude_unit_list_preference", R.id.unit_settings_altitude_units_panel);
            break;

        case R.id.unit_settings_visibility_units_panel:
            loadUnitPreferenceFragment(getString(R.string.title_visibility_unit_list_preference),
                    "visibility_unit_list_preference", R.id.unit_settings_visibility_units_panel);
            break;

        case R.id.unit_settings_pressure_units_panel:
            loadUnitPreferenceFragment(getString(R.string.title_pressure_unit_list_preference),
                    "pressure_unit_list_preference", R.id.unit_settings_pressure_units_panel);
            break;

        case R.id.unit_settings_coordinates_units_panel:
            loadUnitPreferenceFragment(getString(R.string.title_coordinates_unit_list_preference),
                    "coordinates_unit_list_preference", R.id.unit_settings_coordinates_units_panel);
            break;

        case R.id.unit_settings_distance_units_panel:
            loadUnitPreferenceFragment(getString(R.string.title_distance_unit_list_preference),
                    "distance_unit_list_preference", R.id.unit_settings_distance_units_panel);
            break;

        case R.id.unit_settings_runway_units_panel:
            loadUnitPreferenceFragment(getString(R.string.title_runway_unit_list_preference),
                    "runway_unit_list_preference", R.id.unit_settings_runway_units_panel);
            break;

        }
    }

    /**
     * Packs the key, panel id and title under the literal keys "preferencename", "preferenceid"
     * and "headertext". A rename here must be matched wherever these arguments are read.
     */
    private void loadUnitPreferenceFragment(String header, String preferencekey, int preferenceId) {
        Bundle bundle = new Bundle();
        bundle.putString("preferencename", preferencekey);
        bundle.putInt("preferenceid", preferenceId);
        bundle.putString("headertext", header);

        Fragment settingsFragment = new PreferenceSettingsFragment();
        settingsFragment.setArguments(bundle);

        // Throws ClassCastException if the host is not a FragmentActivity, because this cast is
        // not caught.
        FragmentManager fragmentManager = ((FragmentActivity) parentActivity).getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // The same enter and exit animations are given for both the forward and the pop
        // transition.
        fragmentTransaction.setCustomAnimations(R.anim.animation_slide1, R.anim.tab_animation_slide_out_left,
                R.anim.animation_slide1, R.anim.tab_animation_slide_out_left);
        // add() puts the new fragment in the container on top, so this fragment and its view stay
        // alive underneath.
        fragmentTransaction.add(R.id.settings_fragment_container, settingsFragment);
        // Recording the transaction on the back stack lets Back remove the pushed screen and show
        // this one again.
        fragmentTransaction.addToBackStack("finalsettingsfragment");
        fragmentTransaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadCurrentPreferences();
        AeroweatherApplication.isProFeatureEnabled();

    }

    /**
     * Recolors the root, the header and each panel, then hands all text views to ThemeUtils. Any
     * exception, such as a missing view id, is printed and the colors set before it remain.
     */
    private void setNightTheme(View view) {
        try {
            view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primary_background_nightmode));
            view.findViewById(R.id.unit_settings_header_panel)
                    .setBackgroundColor(ContextCompat.getColor(getContext(), R.color.title_bg_color_night));

            int color = ContextCompat.getColor(getContext(), R.color.panel_background_nightmode);

            view.findViewById(R.id.unit_settings_orginal_station_panel).setBackgroundColor(color);
            view.findViewById(R.id.unit_settings_wind_units_panel).setBackgroundColor(color);
            view.findViewById(R.id.unit_settings_temperature_units_panel).setBackgroundColor(color);
            view.findViewById(R.id.unit_settings_altitude_units_panel).setBackgroundColor(color);
            view.findViewById(R.id.unit_settings_visibility_units_panel).setBackgroundColor(color);
            view.findViewById(R.id.unit_settings_pressure_units_panel).setBackgroundColor(color);
            view.findViewById(R.id.unit_settings_coordinates_units_panel).setBackgroundColor(color);
            view.findViewById(R.id.unit_settings_distance_units_panel).setBackgroundColor(color);
            view.findViewById(R.id.unit_settings_runway_units_panel).setBackgroundColor(color);
            view.findViewById(R.id.unit_settings_runway_units_panel).setBackgroundColor(color);
            view.findViewById(R.id.unit_settings_runway_units_panel).setBackgroundColor(color);
            ThemeUtils.applyNightModeToAllTextViews(view);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
