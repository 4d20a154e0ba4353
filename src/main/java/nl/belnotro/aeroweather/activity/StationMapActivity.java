/*
 * Empty activity that adds nothing to Activity's default behaviour.
 */
package nl.belnotro.aeroweather.activity;

import android.app.Activity;

public class StationMapActivity extends Activity {
}
