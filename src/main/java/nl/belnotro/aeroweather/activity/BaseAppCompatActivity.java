package nl.belnotro.aeroweather.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the phone station list screen.
 */
public class BaseAppCompatActivity extends AppCompatActivity {
}
