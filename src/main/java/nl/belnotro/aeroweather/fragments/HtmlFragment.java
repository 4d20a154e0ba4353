/*
 * Shows a title and an HTML body taken from the fragment arguments under "title" and "htmlText".
 * Html.fromHtml turns the markup into styled text for the TextView. Without arguments, both text
 * views keep whatever the layout defines. In night mode, only the title panel background is
 * recoloured.
 */
package nl.belnotro.aeroweather.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import nl.belnotro.aeroweather.AeroweatherApplication;
import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.loaders.PreferenceLoader;

public class HtmlFragment extends Fragment{

	View view;
	private TextView htmlView;
	private TextView titleView;
	
	@Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    view = inflater.inflate(R.layout.html_view, null);
    if (new PreferenceLoader(getActivity()).isNightMode()) {
      ((RelativeLayout)view.findViewById(R.id.title_panel)).setBackgroundResource(R.color.title_bg_color_night);
    }
    titleView = (TextView)view.findViewById(R.id.title_label);
    htmlView = (TextView)view.findViewById(R.id.txtHtmlText);
	  
    // Arguments are read once at view creation, so changing them afterwards does not update a view
    // already shown.
    Bundle htmlDataBundle = getArguments();
    if(htmlDataBundle != null)
    {
      titleView.setText(htmlDataBundle.getString("title"));
    	htmlView.setText(Html.fromHtml(htmlDataBundle.getString("htmlText")));
    }  	
  	return view;
  }

  @Override
	public void onResume() {
		super.onResume();
		AeroweatherApplication.isProFeatureEnabled();
	}

}
