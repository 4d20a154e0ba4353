package nl.belnotro.aeroweather.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.fragments.WebSiteFragment;

/**
 * Shows the help page in a web view, as the tablet settings panel does.
 */
public class Help extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the fragment manager restores the page by itself.
        if (savedInstanceState == null) {
            Bundle bundle = new Bundle();
            bundle.putString("header", getResources().getString(R.string.help));
            bundle.putString("website_url", getResources().getString(R.string.help_file_url));
            Fragment webSiteFragment = new WebSiteFragment();
            webSiteFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, webSiteFragment)
                    .commit();
        }
    }
}
