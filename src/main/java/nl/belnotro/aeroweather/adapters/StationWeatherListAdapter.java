/*
 * Binds a list of stations to overview rows and, unless edit mode is on or premium is enabled,
 * places empty long-clickable placeholder rows for ads among them. getCount adds the placeholder
 * count from getAdCount, and getItem maps a list position back to a station index, skipping the
 * placeholders before it. getView returns a bare FrameLayout for a placeholder position. For other
 * positions it inflates or reuses a station row and fills it from the station's current and
 * previous METAR, reading display preferences from PreferenceLoader on each call. decideCloudValue
 * reduces the METAR cloud list to the single layer shown in the row.
 */
package nl.belnotro.aeroweather.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.belnotro.aeroweather.AeroweatherApplication;
import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.entity.Metar;
import nl.belnotro.aeroweather.entity.Station;
import nl.belnotro.aeroweather.loaders.PreferenceLoader;
import nl.belnotro.aeroweather.parsing.converters.DistanceConverter;
import nl.belnotro.aeroweather.utils.CommonFunctions;
import nl.belnotro.aeroweather.view.helpers.GUIHelper;

/**
 * Adapter showing the station weather information in the overview list,
 * with empty placeholder rows for ads when premium is not purchased.
 */
public class StationWeatherListAdapter extends ArrayAdapter<Station> {

    private static String LOG_TAG = "StationWetherLstAdptr:";
/**
 * When true, no ad placeholders are inserted, positions map one to one onto stations, and each row
 * shows its drag handle.
 */
public boolean isEditMode = false;
    public int selectedIndex = -1;
    public final int TYPE_STATION_ITEM = 0;
    public final int TYPE_AD_ITEM = 1;
    /**
     * Read once from the application in the constructor. It can be changed later only through
     * setPremiumPurchased. Like isEditMode, it switches the ad placeholders off.
     */
    private boolean isPremiumPurchased = false;
    /**
     * List position of the first ad placeholder, after the first two station rows.
     */
    private final int AD_START_INDEX = 2;
    /**
     * Distance between ad placeholder positions, so seven station rows sit between two
     * placeholders.
     */
    private int AD_POSITION_INTERVAL = 8;

    /**
     * Inflater taken from the constructor's context and used to create new station rows in
     * getView.
     */
    LayoutInflater vi;

    /**
     * This is the station weather list adaptor constructor
     * @param context - Current context of the app
     * @param textViewResourceId - the textview resource passed to the adapter
     * @param stationList - the list which should feed in to this
     */
    public StationWeatherListAdapter(Context context,
                                     int textViewResourceId, ArrayList<Station> stationList) {
        super(context, textViewResourceId, stationList);
        vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Captured at construction, so a later change in the application's pro flag reaches this
        // adapter only through setPremiumPurchased.
        isPremiumPurchased = AeroweatherApplication.isProFeatureEnabled();
    }

    /**
     * Only stores the index. Nothing in getView reads it.
     */
    public void setSelectedIndex(int ind)
    {
        selectedIndex = ind;
    }

    /**
     * This is used for creating or modifying a row in listview
     * @param position - current position in the table
     * @param convertView - this is used for the optimum usage of the rows
     * @param parent - this is used to set the parent of the node
     * @return - should return back a view which should be replaced.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Starts as the recycled view and is replaced by a freshly inflated row whenever the
        // recycled view cannot be reused.
        View updatedConvertView = convertView;
        Log.v(LOG_TAG,"Aeroweather meatar details " + position);
        // Placeholder positions are 2, 10, 18 and so on. For example, position 10 gives (10 - 2) %
        // 8 == 0 and becomes a placeholder, while 9 gives 7 and shows a station. This test must
        // stay in step with getItem and getAdCount, or stations would be skipped or shown twice.
        if (!isEditMode && !isPremiumPurchased && (position == AD_START_INDEX || (position > AD_START_INDEX && (position - AD_START_INDEX) % AD_POSITION_INTERVAL == 0))) {
            FrameLayout frameLayout = new FrameLayout(getContext());
            frameLayout.setLongClickable(true);

            // Returning true consumes the long press on a placeholder, so the list's own
            // long-click handling never fires for it.
            frameLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            return frameLayout;
        }

        ViewHolder viewHolder = null;
        // getItemViewType reports a single type, so the list can hand back an ad FrameLayout as
        // convertView. That view has no ViewHolder tag and must not be reused for a station row,
        // nor must a row whose row two raw text mode has emptied.
        if (convertView != null && !(convertView instanceof FrameLayout)
                && ((ViewGroup) convertView.findViewById(R.id.row2relativelayout)).getChildCount() > 0) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            // attachToRoot is false because the ListView itself adds the returned row to the
            // parent.
            updatedConvertView = vi.inflate(R.layout.station_list_item, parent,false);
            viewHolder = new ViewHolder();
            viewHolder.stationName = (TextView) updatedConvertView
                    .findViewById(R.id.station_name_text);
            viewHolder.stationCode = (TextView) updatedConvertView
                    .findViewById(R.id.station_code_text);
            viewHolder.stationiataCode = (TextView) updatedConvertView
        .findViewById(R.id.station_iata_code_text);
            viewHolder.windDirection = (TextView) updatedConvertView
                    .findViewById(R.id.station_wind_direction_text);
            viewHolder.windSpeed = (TextView) updatedConvertView
                    .findViewById(R.id.station_wind_speed_text);
            viewHolder.temperature = (TextView) updatedConvertView
                    .findViewById(R.id.station_temperature_text);
            viewHolder.humidity = (TextView) updatedConvertView
                    .findViewById(R.id.station_humidity_text);
            viewHolder.pressure = (TextView) updatedConvertView
                    .findViewById(R.id.station_pressure_text);
            viewHolder.visibility = (TextView) updatedConvertView
                    .findViewById(R.id.station_visibility_text);
            viewHolder.clouds = (TextView) updatedConvertView
                    .findViewById(R.id.station_cloud_text);
            viewHolder.flightRules = (ImageView) updatedConvertView
                    .findViewById(R.id.station_rules_image);
            viewHolder.status = (TextView) updatedConvertView
                    .findViewById(R.id.station_status_text);
            viewHolder.windImage = (ImageView) updatedConvertView
                    .findViewById(R.id.station_wind_direction_image);
            viewHolder.weather2 = (TextView) updatedConvertView
                    .findViewById(R.id.station_weather_text);
            viewHolder.windGustImage = (ImageView) updatedConvertView
                    .findViewById(R.id.station_wind_gust_image);
            viewHolder.windGustSpeed = (TextView) updatedConvertView
                    .findViewById(R.id.station_wind_gust_text);
            viewHolder.pressurevariationimage = (ImageView) updatedConvertView
                    .findViewById(R.id.station_pressure_direction);
            viewHolder.MILCodeView = (ImageView) updatedConvertView.findViewById(R.id.station_milcode_image);
            viewHolder.distance = (TextView) updatedConvertView.findViewById(R.id.station_list_item_distance_text);
            viewHolder.dragHandle = (ImageView) updatedConvertView.findViewById(R.id.station_list_row_handle);
            // The holder is stored as the tag so a later reuse of this row can skip all the
            // findViewById lookups.
            updatedConvertView.setTag(viewHolder);
        }

        // The handle is null-checked, so a layout without it still binds. Its visibility follows
        // edit mode on every bind, because a reused row may come from the other mode.
        if (viewHolder.dragHandle != null) {
            if (isEditMode) {
                viewHolder.dragHandle.setVisibility(View.VISIBLE);
            } else {
                viewHolder.dragHandle.setVisibility(View.GONE);
            }
        }

        // Goes through the overriding getItem, so the position is already mapped past any
        // placeholders before it. getItem can return null beyond the station range, which the
        // field reads below would not survive.
        Station modifiedStation = getItem(position);
        Metar currentMetar = modifiedStation.currentMetar;
        Metar previousMetar = modifiedStation.previousMetar;

        viewHolder.station = modifiedStation;
        viewHolder.stationName.setText(modifiedStation.Name);

        // With "iata", the IATA code replaces the main code and the second code field is cleared.
        // Any other value shows the ICAO-style Code, and adds the IATA code only for "both" or
        // "iata & icao" when it is not blank.
        String prefStationCodeView = PreferenceLoader.getInstance()
                .getStationCodeInOverViewListPreference();
        if (prefStationCodeView.equalsIgnoreCase("iata")) {
            if (modifiedStation.iata != null
                    && modifiedStation.iata.trim().length() > 0) {
                viewHolder.stationCode.setText(modifiedStation.iata);
            } else {
                viewHolder.stationCode.setText("");
            }
            viewHolder.stationiataCode.setText("");
        } else {
            viewHolder.stationCode.setText(modifiedStation.Code);
            if (modifiedStation.iata != null
                    && (prefStationCodeView.equalsIgnoreCase("both") || prefStationCodeView
                    .equalsIgnoreCase("iata & icao"))) {
                if (modifiedStation.iata.trim().length() > 0) {
                    viewHolder.stationiataCode.setText(modifiedStation.iata);
                } else {
                    viewHolder.stationiataCode.setText("");
                }
            } else {
                viewHolder.stationiataCode.setText("");
            }
        }

// Row 2 Settings
        RelativeLayout rowTwo = (RelativeLayout) updatedConvertView.findViewById(R.id.row2relativelayout);
        // Raw text mode hides the decoded fields and shows the raw METAR string over four lines in
        // the weather text view.
        boolean isRawTextEnabled = PreferenceLoader.getInstance().showRawText();
        if (isRawTextEnabled) {
            rowTwo.setVisibility(View.INVISIBLE);
            // Emptying row two is what marks this row as unusable for reuse in the check above. A
            // later call will inflate a fresh row instead of restoring the removed children.
            rowTwo.removeAllViews();
            viewHolder.clouds.setVisibility(View.INVISIBLE);
            viewHolder.visibility.setVisibility(View.INVISIBLE);
            viewHolder.pressure.setVisibility(View.INVISIBLE);
            viewHolder.temperature.setVisibility(View.INVISIBLE);
            viewHolder.humidity.setVisibility(View.INVISIBLE);
            viewHolder.pressurevariationimage.setVisibility(View.INVISIBLE);
            viewHolder.weather2.setTextColor(Color.BLACK);
            viewHolder.weather2.setPadding(5, 1, 4, 1);
            viewHolder.weather2.setLines(4);
            viewHolder.weather2.setText(currentMetar.MetarRawString);
        } else {
            rowTwo.setVisibility(View.VISIBLE);

            // Sets the pressure picture (Down, up or stays the same)
            if (previousMetar.Pressure == 0 || currentMetar.Pressure == 0) {
                viewHolder.pressurevariationimage.setVisibility(View.INVISIBLE);
            } else {
                if (previousMetar.Pressure < currentMetar.Pressure) {
                    if (PreferenceLoader.getInstance().isNightMode())
                        viewHolder.pressurevariationimage.setBackgroundResource(R.drawable.pressureup_night);
                    else
                        viewHolder.pressurevariationimage.setBackgroundResource(R.drawable.pressureup);
                    viewHolder.pressurevariationimage.setVisibility(View.VISIBLE);
                } else {
                    if (previousMetar.Pressure > currentMetar.Pressure) {
                        if (PreferenceLoader.getInstance().isNightMode())
                            viewHolder.pressurevariationimage.setBackgroundResource(R.drawable.pressuredown_night);
                        else
                            viewHolder.pressurevariationimage.setBackgroundResource(R.drawable.pressuredown);
                        viewHolder.pressurevariationimage.setVisibility(View.VISIBLE);
                    } else {
                        if (PreferenceLoader.getInstance().isNightMode())
                            viewHolder.pressurevariationimage.setBackgroundResource(R.drawable.pressure_night);
                        else
                            viewHolder.pressurevariationimage.setBackgroundResource(R.drawable.pressure);
                        viewHolder.pressurevariationimage.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Sets the wind direction image
            String windDirectionPreference = PreferenceLoader.getInstance().getWindDirectionIndicator();
            // The arrow is shown only when the indicator preference is not "Off" and the direction
            // is a number. "Calm", "var" and a direction of -1 all hide it.
            if (!windDirectionPreference.equals("Off") && (!currentMetar.WindDirectionString.equals("Calm")) && !currentMetar.WindDirectionString.equals("var") && currentMetar.WindDirection != -1) {
                viewHolder.windImage.setVisibility(View.VISIBLE);
                viewHolder.windImage.setBackgroundResource(R.drawable.arrow);
                long windDirection = currentMetar.WindDirection;
                if (windDirectionPreference.equals("To")) {
                    // For "To", the arrow is turned a half circle further, so it points where the
                    // wind blows to. For example, a wind from 270 degrees is drawn at 450, which
                    // looks the same as 90.
                    windDirection = windDirection + 180;
                }

                try {
                    // The pivot is half the layout width and height in pixels, so the arrow turns
                    // around its centre. Any failure here is only printed, and the arrow keeps
                    // whatever rotation it had.
                    int pivotX = viewHolder.windImage.getLayoutParams().width;
                    int pivotY = viewHolder.windImage.getLayoutParams().height;

                    RotateAnimation rotateAnimation = new RotateAnimation(0,
                            windDirection, pivotX / 2.0f, pivotY / 2.0f);
                    rotateAnimation.setFillEnabled(true);
                    // Fill-after keeps the arrow at the end angle once the animation finishes.
                    // Without it, the arrow would snap back to its unrotated drawable.
                    rotateAnimation.setFillAfter(true);
                    viewHolder.windImage.startAnimation(rotateAnimation);
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                viewHolder.windImage.setVisibility(View.INVISIBLE);
                // Making the background transparent drops the arrow drawable that a reused row may
                // still carry.
                viewHolder.windImage.setBackgroundColor(Color.argb(0, 255, 255, 255));
            }

            //Sets wind direction text
            if (currentMetar.WindDirectionString.equals("Calm")) {
                viewHolder.windDirection.setText(this.getContext().getString(R.string.metar_wind_calm));
            } else {
                viewHolder.windDirection.setText(Html.fromHtml(currentMetar.WindDirectionString));
            }

            // Sets wind speed text
            String windSpeedUnit = PreferenceLoader.getInstance().getWindUnit();
            String windSpeedCurrentMetar = currentMetar.WindSpeed;
            // The preferred unit and the literal "kts" inside the speed text are wrapped in small
            // superscript markup. For example, "12kmh" with the unit "kmh" becomes 12 followed by
            // a raised, smaller kmh.
            windSpeedCurrentMetar = windSpeedCurrentMetar.replace(windSpeedUnit, "<sup><small>" + windSpeedUnit + "</small></sup>");
            windSpeedCurrentMetar = windSpeedCurrentMetar.replace("kts", "<sup><small>kts" + "</small></sup>");
            viewHolder.windSpeed.setText(Html.fromHtml(windSpeedCurrentMetar));


            // Sets Temperature Text
            String currentMetarTemperature = currentMetar.Temperature;
            // The degree entity with its C or F is turned into small superscript, so the number
            // stands out in the row.
            currentMetarTemperature = currentMetarTemperature.replace("&#176;C", "<sup><small>&#176;C</small></sup>");
            currentMetarTemperature = currentMetarTemperature.replace("&#176;F", "<sup><small>&#176;F</small></sup>");
            // The same superscript wrapping is applied when the unit letter follows this other
            // three-character prefix instead of the entity.
            currentMetarTemperature = currentMetarTemperature.replace("\u00ef\u00bf\u00bdC", "<sup><small>\u00ef\u00bf\u00bdC</small></sup>");
            currentMetarTemperature = currentMetarTemperature.replace("\u00ef\u00bf\u00bdF", "<sup><small>\u00ef\u00bf\u00bdF</small></sup>");
            viewHolder.temperature.setText(Html.fromHtml(currentMetarTemperature));

            // Sets Humidity Text
            viewHolder.humidity.setText(Html.fromHtml(currentMetar.Humidity));
            // Sets Pressure Text
            viewHolder.pressure.setText(currentMetar.PressureString);
            //Sets Visibility Text
            viewHolder.visibility.setText(currentMetar.VisibilityString);
            //Sets Cloud Text
            ArrayList<String> arrMetarClouds = currentMetar.Clouds;
            // An empty or null cloud list shows nothing. Otherwise only the one layer chosen by
            // decideCloudValue is shown.
            viewHolder.clouds.setText((arrMetarClouds != null && arrMetarClouds.size() > 0) ? decideCloudValue(arrMetarClouds) : "");
            // Sets status
            viewHolder.status.setText(currentMetar.Status);
            viewHolder.weather2.setText(Html.fromHtml("<b>" + currentMetar.Weather2 + "</b>"));

            // A gust value of a single space means no gusts, which hides the gust icon and clears
            // its text. Otherwise the gust text gets the same superscript unit treatment as the
            // wind speed.
            if (!viewHolder.station.currentMetar.WindGusts.equals(" ")) {
                viewHolder.windGustImage.setVisibility(View.VISIBLE);
                String windGustUnit = windSpeedUnit;
                String windGustCurrentMetar = viewHolder.station.currentMetar.WindGusts;
                windGustCurrentMetar = windGustCurrentMetar.replace(windGustUnit, "<sup><small>" + windGustUnit + "</small></sup>");
                windGustCurrentMetar = windGustCurrentMetar.replace("kts", "<sup><small>kts" + "</small></sup>");
                viewHolder.windGustSpeed.setText(Html.fromHtml(windGustCurrentMetar));
            } else {
                viewHolder.windGustImage.setVisibility(View.INVISIBLE);
                viewHolder.windGustSpeed.setText("");
            }

        }

        // A distance of -1 or less is treated as unknown, and the view is collapsed to height 0.
        // The original height is kept in the view's tag, so a reused row with a known distance can
        // grow back.
        if (modifiedStation.distance > -1) {
            Object savedDistanceHeight = viewHolder.distance.getTag();
            if (savedDistanceHeight instanceof Integer) {
                // Restores the height saved when this view was collapsed, and requestLayout makes
                // the change take effect on a reused row.
                viewHolder.distance.getLayoutParams().height = (Integer) savedDistanceHeight;
                viewHolder.distance.requestLayout();
            }
            String currentDistanceUnit = PreferenceLoader.getInstance().getDistanceUnit();
            // The stored distance is in nautical miles and is converted only for the "KM" and "MI"
            // units. Any other unit prints the raw value with "NM".
            if (currentDistanceUnit.equals("KM")) {
                viewHolder.distance.setText(String.valueOf(DistanceConverter.nauticalMileToKilometer(modifiedStation.distance)) + " " + currentDistanceUnit);
            } else if (currentDistanceUnit.equals("MI")) {
                viewHolder.distance.setText(String.valueOf(DistanceConverter.nauticalMileToMiles(modifiedStation.distance)) + " " + currentDistanceUnit);
            } else {
                viewHolder.distance.setText(String.valueOf(modifiedStation.distance) + " NM");
            }
        } else {
            // The height is saved only once. After a first collapse the tag already holds an
            // Integer, so a later collapse does not overwrite it with 0.
            if (!(viewHolder.distance.getTag() instanceof Integer)) {
                viewHolder.distance.setTag(viewHolder.distance.getLayoutParams().height);
            }
            viewHolder.distance.getLayoutParams().height = 0;
        }

        // Sets FlightRuleImage
        viewHolder.flightRules.refreshDrawableState();
        // The image is hidden first, so it stays hidden when the preference is "Off". When the
        // preference is on, the final state is left to GUIHelper with the METAR's flight rule.
        viewHolder.flightRules.setVisibility(View.INVISIBLE);
        String flightRulePreference = PreferenceLoader.getInstance().getFlightRule();

        if (!flightRulePreference.equals("Off")) {
            GUIHelper.setFlightRuleImage(viewHolder.flightRules, currentMetar.FlightRule);
        }

        // Sets age of loading as color and text
        try {
            // The age text decides both the colour and the content: green text when it contains
            // "green", red otherwise. Any exception is swallowed, and the status then keeps the
            // text and colour it already had.
            String color = CommonFunctions.getAgeOFLoading(viewHolder.station.currentMetar.metarIssueTime, viewHolder.station.currentMetar.TimeDifferenceInHours);
            if (color.contains("green")) {
                viewHolder.status.setTextColor(ContextCompat.getColor(getContext(), R.color.age_of_loading_color_green));
            } else {
                viewHolder.status.setTextColor(ContextCompat.getColor(getContext(), R.color.age_of_loading_color_red));
            }

            // The returned string is parsed as HTML and set as plain text, so its markup is
            // stripped and only the colour above styles it.
            CharSequence charSequence = Html.fromHtml(color);
            viewHolder.status.setText(charSequence.toString());
        } catch (Exception ex) {
        }

        // Placeholders when no METAR data is available
        if (currentMetar.MetarRawString.equals("--")
                || currentMetar.MetarRawString.trim().equals("")) {
            // A raw string of "--" or only whitespace marks a station without data. Dashes then
            // overwrite whatever the earlier branches set, and the views raw mode hid are made
            // visible again.
            viewHolder.windImage.setVisibility(View.INVISIBLE);

            String tempUnit = PreferenceLoader.getInstance()
                    .getTemperatureUnit();
            if (tempUnit.equals("F")) {
                viewHolder.temperature.setText(Html.fromHtml("-- &#176;F"));
            } else {
                viewHolder.temperature.setText(Html.fromHtml("-- &#176;C"));
            }

            viewHolder.temperature.setVisibility(View.VISIBLE);

            viewHolder.humidity.setText("--%");
            viewHolder.humidity.setVisibility(View.VISIBLE);
            viewHolder.weather2.setText(this.getContext().getResources()
                    .getString(R.string.no_data_available));
            viewHolder.weather2.setVisibility(View.VISIBLE);
            // "TAF" and the localized ok text are appended only when the station has a TAF raw
            // string that is neither blank nor "--".
            if (modifiedStation != null && modifiedStation.taf != null
                    && modifiedStation.taf.rawString != null
                    && modifiedStation.taf.rawString.trim().length() > 0
                    && !modifiedStation.taf.rawString.equals("--")) {
                viewHolder.weather2.setText(viewHolder.weather2.getText()
                        .toString()
                        + ", TAF "
                        + this.getContext().getResources()
                        .getString(R.string.ok));
            }
            viewHolder.windDirection.setText(Html.fromHtml("---&#176;"));
            viewHolder.windDirection.setVisibility(View.VISIBLE);

            String windUnit = PreferenceLoader.getInstance().getWindUnit();
            // Placeholders follow the current wind and pressure unit preferences, for example "--"
            // followed by the wind unit.
            viewHolder.windSpeed.setText("--" + windUnit);
            viewHolder.windDirection.setVisibility(View.VISIBLE);
            viewHolder.pressure.setText("--"
                    + PreferenceLoader.getInstance().getPressureUnit());
            viewHolder.pressure.setVisibility(View.VISIBLE);

        }

        // Sets the row background and text colors for night or day mode
        if (PreferenceLoader.getInstance().isNightMode()) {
            // Both colour schemes set every text colour explicitly, so a reused row never keeps
            // colours from the other mode.
            LinearLayout rootContainer = (LinearLayout) updatedConvertView.findViewById(R.id.station_listitem_container);

            rootContainer.setBackgroundResource(R.drawable.list_selector_nightmode);
            viewHolder.stationName.setTextColor(Color.WHITE);
            viewHolder.stationCode.setTextColor(Color.WHITE);
            viewHolder.windDirection.setTextColor(Color.rgb(75, 169, 213));
            viewHolder.windSpeed.setTextColor(Color.rgb(75, 169, 213));
            viewHolder.temperature.setTextColor(Color.rgb(75, 169, 213));
            viewHolder.humidity.setTextColor(Color.WHITE);
            viewHolder.pressure.setTextColor(Color.WHITE);
            viewHolder.visibility.setTextColor(Color.WHITE);
            viewHolder.clouds.setTextColor(Color.WHITE);
            viewHolder.weather2.setTextColor(Color.WHITE);
            viewHolder.windGustSpeed.setTextColor(Color.rgb(75, 169, 213));
            viewHolder.distance.setTextColor(Color.WHITE);
        } else {
            Log.v(LOG_TAG,"selected position " );
            LinearLayout rootContainer = (LinearLayout) updatedConvertView.findViewById(R.id.station_listitem_container);

            rootContainer.setBackgroundResource(R.drawable.list_selector);
            viewHolder.stationName.setTextColor(Color.BLACK);
            viewHolder.stationCode.setTextColor(Color.rgb(103, 103, 100));
            viewHolder.windDirection.setTextColor(Color.rgb(103, 103, 100));
            viewHolder.windSpeed.setTextColor(Color.rgb(103, 103, 100));
            viewHolder.temperature.setTextColor(Color.rgb(103, 103, 100));
            viewHolder.humidity.setTextColor(Color.BLACK);
            viewHolder.pressure.setTextColor(Color.BLACK);
            viewHolder.visibility.setTextColor(Color.BLACK);
            viewHolder.clouds.setTextColor(Color.BLACK);
            viewHolder.weather2.setTextColor(Color.BLACK);
            viewHolder.windGustSpeed.setTextColor(Color.rgb(103, 103, 100));
            viewHolder.distance.setTextColor(Color.BLACK);
        }

        // When enabled, the METAR colour code image is left to GUIHelper. Otherwise it is hidden.
        if (PreferenceLoader.getInstance().isMILCode()) {
            GUIHelper.setMILColorCode(viewHolder.MILCodeView, currentMetar.ColorText);
        } else {
            viewHolder.MILCodeView.setVisibility(View.INVISIBLE);
        }

        return updatedConvertView;

    }

/**
 * Picks the lowest cloud layer of the most significant kind:
 * broken/overcast before scattered before few.
 */
private String decideCloudValue(ArrayList<String> arr) {
    // Keeps the chosen entry and its number. A number of 0 means nothing has been chosen yet in
    // the current category.
    String strToShow = "";
    // Takes the first run of digits in an entry as its level. Entries without digits are ignored
    // and do not set their category flag.
    Pattern pattern = Pattern.compile("[0-9]{1,}");
    Matcher matcher1 = null;
    int minLevel = 0;
    boolean isOvercast = false;
    boolean isScatered = false;
    boolean isFew = false;
    int brokenDensity = 0;
    int scatteredDensity = 0;
    int fewDensity = 0;
    // Empty or null input returns the empty string, which getView shows as blank cloud text.
    if (arr == null || arr.size() <= 0) {
        return strToShow;
    }

    try {

        for (String str : arr) {
            try {
                // Category is found by case-sensitive substring match. Entries mentioning none of
                // the three kinds are ignored.
                if (str.contains("broken") || str.contains("overcast")) {
                    // The level is reset until the first numbered broken or overcast entry, so an
                    // earlier scattered or few choice cannot block it. After that, later entries
                    // of this kind only compete on lower numbers. For example, few 020, scattered
                    // 045, broken 030, overcast 080 gives "broken 030".
                    if (!isOvercast) {
                        minLevel = 0;
                    }
                    matcher1 = pattern.matcher(str);

                    if (matcher1.find()) {
                        brokenDensity = Integer.parseInt(matcher1.group());
                        // The first numbered entry of a category is always taken. After that, a
                        // later entry replaces it only when its number is lower.
                        if (minLevel < 1) {
                            minLevel = brokenDensity;
                            strToShow = str;
                        }
                        if (brokenDensity < minLevel) {
                            minLevel = brokenDensity;
                            strToShow = str;
                        }
                        isOvercast = true;
                    }
                } else if (str.contains("scattered")) {
                    // Once any broken or overcast layer has been taken, scattered entries are
                    // skipped entirely.
                    if (!isOvercast) {
                        if (!isScatered) {
                            minLevel = 0;
                        }
                        matcher1 = pattern.matcher(str);

                        if (matcher1.find()) {
                            scatteredDensity = Integer.parseInt(matcher1
                                    .group());
                            if (minLevel < 1) {
                                minLevel = scatteredDensity;
                                strToShow = str;
                            }
                            if (scatteredDensity < minLevel) {
                                minLevel = scatteredDensity;
                                strToShow = str;
                            }
                            isScatered = true;
                        }
                    }
                } else if (str.contains("few")) {
                    // Few entries count only while no broken, overcast or scattered layer has been
                    // taken.
                    if (!(isOvercast || isScatered)) {
                        if (!isFew) {
                            minLevel = 0;
                        }
                        matcher1 = pattern.matcher(str);

                        if (matcher1.find()) {
                            fewDensity = Integer.parseInt(matcher1.group());
                            if (minLevel < 1) {
                                minLevel = fewDensity;
                                strToShow = str;
                            }
                            if (fewDensity < minLevel) {
                                minLevel = fewDensity;
                                strToShow = str;
                            }
                            isFew = true;
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    } catch (Exception e) {
        e.printStackTrace();
    }
    return strToShow;
}

@Override
    public int getItemViewType(int position) {
        // Returns the single default type for every position, placeholders included. This is why
        // getView must check the class and children of a recycled view before reusing it.
        return super.getItemViewType(position);
    }

    @Override
    public Station getItem(int position) {
        // With no placeholders in play, the position is the station index as it stands.
        if (isEditMode || isPremiumPurchased) {
            return super.getItem(position);
        } else if (position < AD_START_INDEX) {
            return super.getItem(position);
        } else if (position >= AD_START_INDEX) {
            Log.d(LOG_TAG, " item " + position);
            // Skip the ad rows placed before this position
            int newPosition = position - (((position - AD_START_INDEX) / AD_POSITION_INTERVAL) + 1);
            Log.d(LOG_TAG, " item " + newPosition + " " + super.getItem(newPosition));

        // The mapped index is checked against the station count. A position past the last station
        // returns null instead of throwing.
        if (newPosition < super.getCount() && newPosition >= 0) {
            return super.getItem(newPosition);
        }
        }

        // Only reached when the mapped index is out of range.
        return null;

    }

    @Override
    public int getCount() {
        // Edit mode and premium report only the stations. Otherwise the count includes the
        // placeholders from getAdCount.
        if (isEditMode || isPremiumPurchased) {
            return super.getCount();
        } else {
            return super.getCount() + getAdCount();
        }

    }

    /**
     * Station count without placeholders, for callers that need the real number of stations.
     */
    public int getStationCount() {
        return super.getCount();
    }

    /**
     * Counts the placeholders that fit among the stations for getCount, using a spacing of seven
     * stations that matches getView's placeholder positions.
     */
    private int getAdCount() {
        int stationCount = super.getCount();
        if (stationCount >= AD_START_INDEX) {
            // Ads sit at positions 2, 10, 18 and so on, 7 stations apart, and one is counted as
            // soon as there are two stations, so an ad may be the last row. For 10 stations this
            // gives (8 / 7) + 1 = 2 ads and a count of 12, with ads at positions 2 and 10.
            return (((stationCount - AD_START_INDEX) / (AD_POSITION_INTERVAL - 1)) + 1);
        } else {
            // Reached only with zero or one station, where dividing by 8 always gives 0, so no
            // placeholder is added.
            return (super.getCount() / AD_POSITION_INTERVAL);
        }
    }

    /**
     * Only updates the flag. getCount, getItem and getView pick up the new value the next time the
     * list asks for them.
     */
    public void setPremiumPurchased(boolean isPremiumPurchased) {
        this.isPremiumPurchased = isPremiumPurchased;
    }
    /**
     * This class is used as a data holder for each row added in the table
     */
    public static class ViewHolder {
        /**
         * The station last bound to this row, set on every getView call. Unlike the view fields,
         * it is public.
         */
        public Station station;
        TextView stationName;
        TextView stationCode;
        TextView stationiataCode;
        TextView windDirection;
        TextView windSpeed;
        TextView temperature;
        TextView humidity;
        TextView pressure;
        TextView visibility;
        TextView clouds;
        ImageView flightRules;
        TextView status;
        ImageView windImage;
        TextView weather2;
        ImageView pressurevariationimage;
        ImageView windGustImage;
        TextView windGustSpeed;
        ImageView MILCodeView;
        ImageView dragHandle;
        TextView distance;
    }
}
