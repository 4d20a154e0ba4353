/*
 * Shows a page in a WebView under a title bar. onCreateView takes the title and URL from the
 * fragment arguments and sets the title. In night mode it also changes the title background.
 * onStart loads the URL each time the fragment starts, unless it is blank.
 */
package nl.belnotro.aeroweather.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import nl.belnotro.aeroweather.AeroweatherApplication;
import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.loaders.PreferenceLoader;

public class WebSiteFragment extends Fragment {
	
	View view;
	
	/**
	 * Used as the title only when there is no arguments bundle. A bundle without "header" yields
	 * null, and the title shows empty.
	 */
	private String header="Hacker";
	
	private String websiteUrl;
	
	private WebView webView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.web_site, null);

		if (new PreferenceLoader(getActivity()).isNightMode()) {
			((RelativeLayout) view.findViewById(R.id.titleParent)).setBackgroundResource(
					R.color.title_bg_color_night);
		}

		Bundle arguments = getArguments();

		if (null != arguments) {
			header = arguments.getString("header");
			websiteUrl = arguments.getString("website_url");
		}

		((TextView) view.findViewById(R.id.txtWebSiteHeader)).setText(header);

		webView = (WebView)view.findViewById(R.id.wbvWebSite);
		
		return view;
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
		// Skips loading when no URL was given or it is only whitespace.
		if(null != websiteUrl && websiteUrl.trim().length()>0){
			webView.loadUrl(websiteUrl);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		AeroweatherApplication.isProFeatureEnabled();
	}
}
