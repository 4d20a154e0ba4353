package nl.belnotro.aeroweather.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the station details, radar and nearby list screens.
 */
public class BaseActivity extends AppCompatActivity {
}
