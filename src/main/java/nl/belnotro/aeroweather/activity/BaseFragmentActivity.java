package nl.belnotro.aeroweather.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the group list screen.
 */
public class BaseFragmentActivity extends AppCompatActivity {
}
