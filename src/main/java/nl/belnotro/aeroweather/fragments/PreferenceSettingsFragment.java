/*
 * Shows one preference as a single-choice list and saves the user's pick at once. setArguments
 * stores which preference to show, and must run before onCreateView, because setView switches on
 * preferenceId to load the value and label arrays, choose the current selection (or a default when
 * nothing is stored) and hand them to loadPreferences. Each tap writes the chosen value through
 * PreferenceLoader and sets a change flag. onStop then reports the change to the host activity,
 * which must implement StationFrameUpdateListener, and for the language preference it also asks
 * the user to restart.
 */
package nl.belnotro.aeroweather.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import nl.belnotro.aeroweather.AeroWeatherTab;
import nl.belnotro.aeroweather.AeroweatherApplication;
import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.ThemeUtils;
import nl.belnotro.aeroweather.adapters.TabSettingsListAdapter;
import nl.belnotro.aeroweather.loaders.PreferenceLoader;
import nl.belnotro.aeroweather.utils.CommonFunctions;
import nl.belnotro.aeroweather.utils.Language;
import nl.belnotro.aeroweather.utils.Utils;

/**
 * Acts as its own list click handler, so each row tap arrives in onItemClick.
 */
public class PreferenceSettingsFragment extends Fragment implements AdapterView.OnItemClickListener {

    private TabSettingsListAdapter settingsListAdapter;
    /**
     * Stored values, kept index-aligned with settingsEntries: the row at position i shows
     * settingsEntries[i] and saves settingsValues[i].
     */
    private ArrayList<String> settingsValues;
    /**
     * Labels shown in the list; for altitude, pressure, visibility and overview both lists come
     * from the same array, so label and stored value are identical.
     */
    private ArrayList<String> settingsEntries;
    private Activity parentActivity;
    public TextView headerTextView;
    View view;
    /**
     * Holds either an R.id panel id or an R.string id; the switch in setView matches both kinds.
     */
    private int preferenceId;
    private String headerText;
    private String preferenceName = "";
    private PreferenceLoader preferenceLoader;
    private ListView listView;
    /**
     * Set by onItemClick and read and reset in onStop, so listeners hear about changes at most
     * once per stop.
     */
    private boolean isUserMadeAnyChange = false;
    private StationFrameUpdateListener stationFrameUpdateListener;

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // Bundle.getInt returns 0 for a missing "preferenceid", which matches no case in setView,
        // so the list would get no adapter.
        preferenceName = args.getString("preferencename");
        preferenceId = args.getInt("preferenceid");
        headerText = args.getString("headertext");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        parentActivity = getActivity();
        preferenceLoader = new PreferenceLoader(parentActivity);
        // Throws ClassCastException if the host activity does not implement
        // StationFrameUpdateListener.
        stationFrameUpdateListener = (StationFrameUpdateListener) parentActivity;
        view = inflater.inflate(R.layout.tab_settings_list, null);

        listView = view.findViewById(R.id.settings_listview);
        listView.setOnItemClickListener(this);

        headerTextView = view.findViewById(R.id.settings_header_label);

        // Must follow the findViewById calls, since setView writes the header and loadPreferences
        // sizes and fills listView.
        setView(view);
        
        // Apply night mode if enabled
        if (PreferenceLoader.getInstance().isNightMode()) {
            setNightTheme(view);
        }
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // Saves the value at the tapped position, not its label, with no confirmation step.
        preferenceLoader.setPreference(preferenceName, settingsValues.get(position));
        // Moves the selection marker in the adapter and redraws the rows so the new choice shows
        // at once.
        settingsListAdapter.setSelectedPreference(position);
        settingsListAdapter.notifyDataSetChanged();

        // Only an AeroWeatherTab host gets this flag; other hosts learn of the change solely
        // through the onStop callbacks.
        if (parentActivity instanceof AeroWeatherTab) {
            ((AeroWeatherTab) parentActivity).isSettingsChanged = true;
        }
        isUserMadeAnyChange = true;
    }

    private void setView(View view) {
        // Header text of two characters or fewer is ignored and the layout's own label stays.
        if (headerText != null && headerText.length() > 2)
            headerTextView.setText(headerText);

        // Each case loads values and entries, reads the stored setting, swaps in a default when it
        // is blank, then selects it via loadPreferences; for example a blank distance unit becomes
        // the first element of distance_unit_types_values.
        switch (preferenceId) {
            case R.id.unit_settings_altitude_units_panel:
                settingsValues = Utils.getPreferenceValues(parentActivity, R.array.altitude_unit_types);
                settingsEntries = Utils.getPreferenceValues(parentActivity, R.array.altitude_unit_types);
                String altitudeType = preferenceLoader.getAltitudeUnit();
                //for default setting
                if (altitudeType.trim().equals(""))
                    altitudeType = parentActivity.getResources().getStringArray(R.array.altitude_unit_types)[0];
                loadPreferences(altitudeType);
                break;

            case R.id.unit_settings_coordinates_units_panel:
                settingsValues = Utils.getPreferenceValues(parentActivity, R.array.coordinates_unit_types_values);
                settingsEntries = Utils.getPreferenceValues(parentActivity, R.array.coordinates_unit_types);

                String coordinatesType = preferenceLoader.getCoordinatesUnit();
                //for default setting
                if (coordinatesType.trim().equals(""))
                    coordinatesType = parentActivity.getResources().getStringArray(R.array.coordinates_unit_types_values)[0];
                loadPreferences(coordinatesType);
                break;

            case R.id.unit_settings_distance_units_panel:
                settingsValues = Utils.getPreferenceValues(parentActivity, R.array.distance_unit_types_values);
                settingsEntries = Utils.getPreferenceValues(parentActivity, R.array.distance_unit_types);
                String typeStation = preferenceLoader.getDistanceUnit();
                //for default setting
                if (typeStation.trim().equals(""))
                    typeStation = parentActivity.getResources().getStringArray(R.array.distance_unit_types_values)[0];
                loadPreferences(typeStation);
                break;

            case R.id.unit_settings_pressure_units_panel:
                settingsValues = Utils.getPreferenceValues(parentActivity, R.array.pressure_unit_types);
                settingsEntries = Utils.getPreferenceValues(parentActivity, R.array.pressure_unit_types);
                String typePressure = preferenceLoader.getPressureUnit();
                //for default setting
                if (typePressure.trim().equals(""))
                    typePressure = parentActivity.getResources().getStringArray(R.array.pressure_unit_types)[0];
                loadPreferences(typePressure);
                break;

            case R.id.unit_settings_runway_units_panel:
                settingsValues = Utils.getPreferenceValues(parentActivity, R.array.runway_unit_types_values);
                settingsEntries = Utils.getPreferenceValues(parentActivity, R.array.runway_unit_types);
                String typeRunway = preferenceLoader.getRunwayUnit();
                //for default setting
                if (typeRunway.trim().equals("feet") || typeRunway.trim().equals(""))
                    typeRunway = parentActivity.getResources().getStringArray(R.array.runway_unit_types_values)[0];
                loadPreferences(typeRunway);

                break;

            case R.id.unit_settings_temperature_units_panel:
                settingsValues = Utils.getPreferenceValues(parentActivity, R.array.temperature_unit_types_values);
                settingsEntries = Utils.getPreferenceValues(parentActivity, R.array.temperature_unit_types);
                String typeTemperature = preferenceLoader.getTemperatureUnit();
                //for default setting
                if (typeTemperature.trim().equals("") || (typeTemperature.trim()
                        .equals(Html.fromHtml("&#176;C").toString())))
                    typeTemperature = parentActivity.getResources().getStringArray(R.array.temperature_unit_types_values)[0];
                loadPreferences(typeTemperature);
                break;

            case R.id.unit_settings_visibility_units_panel:
                settingsValues = Utils.getPreferenceValues(parentActivity, R.array.visibility_unit_types);
                settingsEntries = Utils.getPreferenceValues(parentActivity, R.array.visibility_unit_types);
                String typeVisibility = preferenceLoader.getVisibilityUnit();
                //for default setting
                if (typeVisibility.trim().equals(""))
                    typeVisibility = parentActivity.getResources().getStringArray(R.array.visibility_unit_types)[0];
                loadPreferences(typeVisibility);
                break;

            case R.string.twilight_preference:
                settingsValues = Utils.getPreferenceValues(parentActivity, R.array.twilight_types_values);
                settingsEntries = Utils.getPreferenceValues(parentActivity, R.array.twilight_types_entries);
                String twilightType = preferenceLoader.getTwilightPreference();
                //for default setting
                if (twilightType.trim().equals("Off") || twilightType.trim().equals(""))
                    twilightType = parentActivity.getResources().getStringArray(R.array.twilight_types_values)[0];
                loadPreferences(twilightType);
                break;

            case R.id.unit_settings_wind_units_panel:
                settingsValues = Utils.getPreferenceValues(parentActivity, R.array.wind_unit_types_values);
                settingsEntries = Utils.getPreferenceValues(parentActivity, R.array.wind_unit_types);
                String typeWindSpeed = preferenceLoader.getWindUnit();
                // for default
                if (typeWindSpeed.trim().equals(""))
                    typeWindSpeed = "kts";
                loadPreferences(typeWindSpeed);
                break;

            case R.string.title_flight_rules_list_preference:
                settingsValues = Utils.getPreferenceValues(parentActivity, R.array.flight_rules_types_values);
                settingsEntries = Utils.getPreferenceValues(parentActivity, R.array.flight_rules_types_entries);
                String preferedTypeFlightRules = preferenceLoader.getFlightRule();
                // for default
                if (preferedTypeFlightRules.trim().equals(""))
                    preferedTypeFlightRules = "NOAA";
                loadPreferences(preferedTypeFlightRules);
                break;

            case R.string.title_wind_direction_list_preference:
                settingsValues = Utils.getPreferenceValues(parentActivity, R.array.wind_direction_types_values);
                settingsEntries = Utils.getPreferenceValues(parentActivity, R.array.wind_direction_types_entries);
                String preferedTypeWindIndicator = preferenceLoader.getWindDirectionIndicator();
                // for default
                if (preferedTypeWindIndicator.trim().equals(""))
                    preferedTypeWindIndicator = "To";
                loadPreferences(preferedTypeWindIndicator);
                break;

            case R.string.title_overview_list_preference:
                settingsValues = Utils.getPreferenceValues(parentActivity, R.array.overview_types);
                settingsEntries = Utils.getPreferenceValues(parentActivity, R.array.overview_types);
                // Sets the context in CommonFunctions before the value is read through the shared
                // PreferenceLoader instance instead of the fragment's own loader.
                CommonFunctions.setContext(parentActivity.getApplicationContext());
                String preferedTypeOverview = PreferenceLoader.getInstance().getOverviewListType();
                // for default
                if (preferedTypeOverview.trim().equals(""))
                    preferedTypeOverview = "Decoded";
                loadPreferences(preferedTypeOverview);
                break;

            // Built from Language.getAllLanguages, with getValue as the stored value and toString
            // as the label; there is no blank fallback, so a stored language not in the list
            // leaves no row marked.
            case R.string.app_lang_preference_id:
                settingsValues = new ArrayList<>();
                settingsEntries = new ArrayList<>();
                for (Language lang : Language.getAllLanguages()) {
                    settingsValues.add(lang.getValue());
                    settingsEntries.add(lang.toString());
                }
                loadPreferences(preferenceLoader.getAppLanguage());
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AeroweatherApplication.isProFeatureEnabled();
    }


    /**
     * Requires settingsValues, settingsEntries and listView to be set already. The selected index
     * comes from an exact equals match, so an unmatched value passes -1 to the adapter. The list
     * gets a fixed height of count times (item height plus one dp divider), so all rows are laid
     * out at once; with 4 rows of 48dp that is 4 × 49 = 196dp, converted to pixels.
     */
    public void loadPreferences(String preferedType) {
        final int settingsCount = settingsValues.size();

        int selectedPreferenceIndex = settingsValues.indexOf(preferedType);
        settingsListAdapter = new TabSettingsListAdapter(parentActivity, R.id.settings_listview, settingsEntries, selectedPreferenceIndex);

        // Size the list to fit all items
        float dividerHeight = getResources().getDimension(R.dimen.one_dp);
        listView.getLayoutParams().height = (int) ((settingsCount * getResources().getDimension(R.dimen.settings_item_height))
                + dividerHeight * settingsCount);
        listView.setAdapter(settingsListAdapter);
    }

    @Override
    public void onStop() {
        // Nothing is sent when no row was tapped since the last stop.
        if (isUserMadeAnyChange) {
            // Stays null if onCreateView never ran for this instance.
            if (null != stationFrameUpdateListener) {
                // For a language change the host is told first and the restart dialog is shown,
                // and then the general onPreferenceChanged call still follows.
                if (preferenceId == R.string.app_lang_preference_id) {
                    stationFrameUpdateListener.onAppLanguageChanged();
                    showRestartDialog();
                }
                stationFrameUpdateListener.onPreferenceChanged();
            }
        }

        // Reset so a later stop without new taps does not notify again.
        isUserMadeAnyChange = false;
        super.onStop();
    }

    private void showRestartDialog() {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        // Not cancelable, so the user must press Restart or Later to close it.
        alertDialogBuilder.setMessage("You have to restart the application in order to change the language.")
                .setCancelable(false)
                .setPositiveButton("Restart", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Restart the application
                        AeroweatherApplication.restartApplication();
                    }
                })
                .setNegativeButton("Later", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The new language is already saved by onItemClick; Later only puts off
                        // the restart that applies it.
                        dialog.cancel();
                    }
                });
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    
    /**
     * Colours the root, the header panel and the list background, then the text views through
     * ThemeUtils. Any exception is printed and swallowed, so a missing view leaves a partly themed
     * screen instead of a crash.
     */
    private void setNightTheme(View view) {
        try {
            view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primary_background_nightmode));
            view.findViewById(R.id.settings_header_panel).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.title_bg_color_night));
            
            // Same ListView as the field, looked up again from the passed view.
            ListView listView = view.findViewById(R.id.settings_listview);
            int bgColor = ContextCompat.getColor(getContext(), R.color.panel_background_nightmode);
            listView.setBackgroundColor(bgColor);
            
            // Apply night mode to all TextViews in this fragment
            ThemeUtils.applyNightModeToAllTextViews(view);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
