/*
 * Empty activity that only runs the base onCreate and never sets a content view.
 */
package nl.belnotro.aeroweather.activity;

import android.app.Activity;
import android.os.Bundle;

public class TestImage extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
