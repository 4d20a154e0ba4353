/*
 * Shows a screen of display-format settings: most rows are on/off toggles, and three open a
 * list-style sub screen. onCreateView inflates the layout and routes every row's clicks to
 * onClick. It then paints each toggle's checkbox from the stored values via
 * loadCurrentPreferences, and applies night colours if night mode is on. A toggle tap reads the
 * current boolean from PreferenceLoader, stores its negation under the row's key, redraws the
 * checkbox, and sets isSettingsChanged on the host when it is an AeroWeatherTab. The flight rules,
 * wind direction and civil twilight rows instead stack a PreferenceSettingsFragment. The runway
 * and previous-METAR toggles change only when the pro feature is enabled.
 */
package nl.belnotro.aeroweather.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import nl.belnotro.aeroweather.AeroWeatherTab;
import nl.belnotro.aeroweather.AeroweatherApplication;
import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.ThemeUtils;
import nl.belnotro.aeroweather.loaders.PreferenceLoader;

public class FormatPreferenceFragment extends Fragment implements View.OnClickListener{

	/**
	 * Host activity captured in onCreateView; onClick casts it to FragmentActivity to reach the
	 * fragment manager and checks it against AeroWeatherTab to flag changes.
	 */
	private Activity context;
	View view;
	StationFrameUpdateListener stationFrameUpdateListener;
	PreferenceLoader preferenceLoader;
	
	@Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    
	  context = getActivity();
	  
	  preferenceLoader = new PreferenceLoader(context);
	  
	  // With a null root, the layout params of the layout's root element are not resolved against
	  // the container.
	  view = inflater.inflate(R.layout.tab_format_settings,null);
    
    // The listener is set on the whole panel, so onClick receives the panel itself and can switch
    // on its id.
    view.findViewById(R.id.local_time_settings_panel).setOnClickListener(this);
    view.findViewById(R.id.civil_twilight_settings_panel).setOnClickListener(this);
    view.findViewById(R.id.moon_data_settings_panel).setOnClickListener(this);
    view.findViewById(R.id.rmk_settings).setOnClickListener(this);
    view.findViewById(R.id.calculations_settings_panel).setOnClickListener(this);
    view.findViewById(R.id.noaa_heat_index_settings_panel).setOnClickListener(this);
    view.findViewById(R.id.runway_settings_panel).setOnClickListener(this);
    view.findViewById(R.id.previous_metars_settings_panel).setOnClickListener(this);
    view.findViewById(R.id.flight_Rules_settings).setOnClickListener(this);
    view.findViewById(R.id.wind_direction_settings).setOnClickListener(this);
    view.findViewById(R.id.mil_code_settings_panel).setOnClickListener(this);
   
    // Runs after inflation so every checkbox matches the stored values before the first tap; the
    // flight rules, wind direction and civil twilight rows have no checkbox to paint.
    loadCurrentPreferences(view);
    
    try {
			// Throws ClassCastException when the host does not implement
			// StationFrameUpdateListener; the trace is printed and the field stays null.
			stationFrameUpdateListener = (StationFrameUpdateListener) context;
		} catch (Exception e) {
			e.printStackTrace();
		}
    // Night colours are applied only when the view is created, so a later night-mode change does
    // not recolour a screen already showing.
    if (PreferenceLoader.getInstance().isNightMode()) {
      setNightTheme(view);
    }
    return view;
  }
  
  @Override
  public void onStart(){
  	super.onStart();
  }

	/**
	 * Relies on each toggle panel being a RelativeLayout whose child at index 1 is the checkbox
	 * view; reordering the panel's children would paint the wrong view, and a different panel type
	 * throws ClassCastException. Each true preference gets checkbox_checked and each false one
	 * gets checkbox_unchecked.
	 */
	private void loadCurrentPreferences(View view) {
		
		
		if(preferenceLoader.showLocalTimes())
		{
			((RelativeLayout)view.findViewById(R.id.local_time_settings_panel)).getChildAt(1).setBackgroundResource(R.drawable.checkbox_checked);
		} else
		{
			((RelativeLayout)view.findViewById(R.id.local_time_settings_panel)).getChildAt(1).setBackgroundResource(R.drawable.checkbox_unchecked);
		}
		
		if(preferenceLoader.showMoonData())
		{
		  ((RelativeLayout)view.findViewById(R.id.moon_data_settings_panel)).getChildAt(1).setBackgroundResource(R.drawable.checkbox_checked);
		} else
		{
		  ((RelativeLayout)view.findViewById(R.id.moon_data_settings_panel)).getChildAt(1).setBackgroundResource(R.drawable.checkbox_unchecked);
		}
		if(preferenceLoader.showRemarks())
		{
			((RelativeLayout)view.findViewById(R.id.rmk_settings)).getChildAt(1).setBackgroundResource(R.drawable.checkbox_checked);
		} else
		{
			((RelativeLayout)view.findViewById(R.id.rmk_settings)).getChildAt(1).setBackgroundResource(R.drawable.checkbox_unchecked);
		}
		if(preferenceLoader.showCalculations())
		{
			((RelativeLayout)view.findViewById(R.id.calculations_settings_panel)).getChildAt(1).setBackgroundResource(R.drawable.checkbox_checked);
		} else
		{
			((RelativeLayout)view.findViewById(R.id.calculations_settings_panel)).getChildAt(1).setBackgroundResource(R.drawable.checkbox_unchecked);
		}
		
		if(preferenceLoader.showHeatIndex())
		{
			((RelativeLayout)view.findViewById(R.id.noaa_heat_index_settings_panel)).getChildAt(1).setBackgroundResource(R.drawable.checkbox_checked);
		} else
		{
			((RelativeLayout)view.findViewById(R.id.noaa_heat_index_settings_panel)).getChildAt(1).setBackgroundResource(R.drawable.checkbox_unchecked);
		}
		if(preferenceLoader.showRunways())
		{
			((RelativeLayout)view.findViewById(R.id.runway_settings_panel)).getChildAt(1).setBackgroundResource(R.drawable.checkbox_checked);
		} else
		{
			((RelativeLayout)view.findViewById(R.id.runway_settings_panel)).getChildAt(1).setBackgroundResource(R.drawable.checkbox_unchecked);
		}
		if(preferenceLoader.showPreviousMetars())
		{
			((RelativeLayout)view.findViewById(R.id.previous_metars_settings_panel)).getChildAt(1).setBackgroundResource(R.drawable.checkbox_checked);
		} else
		{
			((RelativeLayout)view.findViewById(R.id.previous_metars_settings_panel)).getChildAt(1).setBackgroundResource(R.drawable.checkbox_unchecked);
		}
		if(preferenceLoader.isMILCode())
		{
		  ((RelativeLayout)view.findViewById(R.id.mil_code_settings_panel)).getChildAt(1).setBackgroundResource(R.drawable.checkbox_checked);
		} else
		{
		  ((RelativeLayout)view.findViewById(R.id.mil_code_settings_panel)).getChildAt(1).setBackgroundResource(R.drawable.checkbox_unchecked);
		}
	}

	@Override
	public void onClick(View view) {
		
	  FragmentTransaction transaction;
		// Sub-screen rows build a fresh fragment and transaction on every tap; toggle rows flip a
		// stored boolean in place.
		switch (view.getId()) {
		case R.id.flight_Rules_settings:
			// The sub screen receives the preference key, a title string resource id and the
			// already-resolved header text under the keys "preferencename", "preferenceid" and
			// "headertext".
			Bundle bundle = new Bundle();
			bundle.putString("preferencename","flight_rules_list_preference");
			bundle.putInt("preferenceid",R.string.title_flight_rules_list_preference);
			bundle.putString("headertext",getResources().getString(R.string.title_flight_rules_types_list_preference));
			PreferenceSettingsFragment preferenceFragment = new PreferenceSettingsFragment();
			preferenceFragment.setArguments(bundle);
			transaction = ((FragmentActivity)context).getSupportFragmentManager().beginTransaction();
			// The pop animations repeat the enter and exit pair, so going back plays the same
			// slide.
			transaction.setCustomAnimations(R.anim.animation_slide1, R.anim.tab_animation_slide_out_left, R.anim.animation_slide1, R.anim.tab_animation_slide_out_left);
			// add rather than replace keeps this fragment in the container underneath; the
			// back-stack entry lets Back remove the sub screen and reveal this one again.
			transaction.add(R.id.settings_fragment_container, preferenceFragment);
			transaction.addToBackStack("finalsettingsfragment");
			transaction.commit();
			break;
		case R.id.wind_direction_settings:
			bundle = new Bundle();
			bundle.putString("preferencename","wind_direction_list_preference");
			bundle.putInt("preferenceid",R.string.title_wind_direction_list_preference);
			bundle.putString("headertext",getResources().getString(R.string.title_wind_direction_types_list_preference));
			preferenceFragment = new PreferenceSettingsFragment();
			preferenceFragment.setArguments(bundle);
			transaction = ((FragmentActivity)context).getSupportFragmentManager().beginTransaction();
			transaction.setCustomAnimations(R.anim.animation_slide1, R.anim.tab_animation_slide_out_left, R.anim.animation_slide1, R.anim.tab_animation_slide_out_left);
			transaction.add(R.id.settings_fragment_container, preferenceFragment);
			transaction.addToBackStack("finalsettingsfragment");
			transaction.commit();
			break;
		  
		  // Uses the same string resource for both the title id and the header text.
		  case R.id.civil_twilight_settings_panel:
	
			bundle = new Bundle();
			bundle.putString("preferencename","twilight_preference");
			bundle.putInt("preferenceid",R.string.twilight_preference);
			bundle.putString("headertext",getResources().getString(R.string.twilight_preference));
			preferenceFragment = new PreferenceSettingsFragment();
			preferenceFragment.setArguments(bundle);
			transaction = ((FragmentActivity)context).getSupportFragmentManager().beginTransaction();
			transaction.setCustomAnimations(R.anim.animation_slide1, R.anim.tab_animation_slide_out_left, R.anim.animation_slide1, R.anim.tab_animation_slide_out_left);
			transaction.add(R.id.settings_fragment_container, preferenceFragment);
			transaction.addToBackStack("finalsettingsfragment");
			transaction.commit();
			break;
			
		  case R.id.local_time_settings_panel:
			
			// Toggle pattern shared by every boolean row: if show_local_time_preference is true, a
			// tap stores false and shows checkbox_unchecked; the next tap stores true and shows
			// checkbox_checked. The drawable is set on the clicked panel's child 1, which is the
			// same view loadCurrentPreferences paints.
			if(preferenceLoader.showLocalTimes())
			{
			  preferenceLoader.setPreference("show_local_time_preference", false);
			  ((RelativeLayout)view).getChildAt(1).setBackgroundResource(R.drawable.checkbox_unchecked);
			} else
			{
			  preferenceLoader.setPreference("show_local_time_preference", true);
			  ((RelativeLayout)view).getChildAt(1).setBackgroundResource(R.drawable.checkbox_checked);
			}
			// Only an AeroWeatherTab host is told that settings changed; any other host gets no
			// signal.
			if (context instanceof AeroWeatherTab) {
				((AeroWeatherTab)context).isSettingsChanged = true;
			}
			break;
			
			case R.id.mil_code_settings_panel:
				
        // Same toggle pattern, keyed by show_milcode_preference and read back through isMILCode.
        if(preferenceLoader.isMILCode())
        {
          preferenceLoader.setPreference("show_milcode_preference", false);
          ((RelativeLayout)view).getChildAt(1).setBackgroundResource(R.drawable.checkbox_unchecked);
        } else
        {
          preferenceLoader.setPreference("show_milcode_preference", true);
          ((RelativeLayout)view).getChildAt(1).setBackgroundResource(R.drawable.checkbox_checked);
        }
        if (context instanceof AeroWeatherTab) {
          ((AeroWeatherTab)context).isSettingsChanged = true;
        }
        break;
			
		  case R.id.moon_data_settings_panel:
			
			if(preferenceLoader.showMoonData())
			{
			  preferenceLoader.setPreference("show_moon_data_preference", false);
			  ((RelativeLayout)view).getChildAt(1).setBackgroundResource(R.drawable.checkbox_unchecked);
			} else
			{
			  preferenceLoader.setPreference("show_moon_data_preference", true);
			  ((RelativeLayout)view).getChildAt(1).setBackgroundResource(R.drawable.checkbox_checked);
			}
			if (context instanceof AeroWeatherTab) {
				((AeroWeatherTab)context).isSettingsChanged = true;
			}
			break;
			
		  case R.id.rmk_settings:
			
			if(preferenceLoader.showRemarks())
			{
			  preferenceLoader.setPreference("show_remarks_preference", false);
			  ((RelativeLayout)view).getChildAt(1).setBackgroundResource(R.drawable.checkbox_unchecked);
			} else
			{
			  preferenceLoader.setPreference("show_remarks_preference", true);
			  ((RelativeLayout)view).getChildAt(1).setBackgroundResource(R.drawable.checkbox_checked);
			}
			if (context instanceof AeroWeatherTab) {
				((AeroWeatherTab)context).isSettingsChanged = true;
			}
			break;
		  case R.id.calculations_settings_panel:
			
			if(preferenceLoader.showCalculations())
			{
			  preferenceLoader.setPreference("show_calculations_preference", false);
			  ((RelativeLayout)view).getChildAt(1).setBackgroundResource(R.drawable.checkbox_unchecked);
			} else
			{
			  preferenceLoader.setPreference("show_calculations_preference", true);
			  ((RelativeLayout)view).getChildAt(1).setBackgroundResource(R.drawable.checkbox_checked);
			}
			if (context instanceof AeroWeatherTab) {
				((AeroWeatherTab)context).isSettingsChanged = true;
			}
			break;
		  case R.id.noaa_heat_index_settings_panel:
			
			if(preferenceLoader.showHeatIndex())
			{
			  preferenceLoader.setPreference("show_heat_index_preference", false);
			  ((RelativeLayout)view).getChildAt(1).setBackgroundResource(R.drawable.checkbox_unchecked);
			} else
			{
			  preferenceLoader.setPreference("show_heat_index_preference", true);
			  ((RelativeLayout)view).getChildAt(1).setBackgroundResource(R.drawable.checkbox_checked);
			}
			
			if (context instanceof AeroWeatherTab) {
				((AeroWeatherTab)context).isSettingsChanged = true;
			}
			break;
		  case R.id.runway_settings_panel:
			
			// Without the pro feature, only the dialog is shown; the stored value, the checkbox
			// and isSettingsChanged all stay unchanged.
			if(!AeroweatherApplication.isProFeatureEnabled())
      {
        AeroweatherApplication.showProFeatureDialog(getActivity());
        
      } else
      {
  			if(preferenceLoader.showRunways())
  			{
  			  preferenceLoader.setPreference("show_runways_preference", false);
  			  ((RelativeLayout)view).getChildAt(1).setBackgroundResource(R.drawable.checkbox_unchecked);
  			} else
  			{
  			  preferenceLoader.setPreference("show_runways_preference", true);
  			  ((RelativeLayout)view).getChildAt(1).setBackgroundResource(R.drawable.checkbox_checked);
  			}
  			if (context instanceof AeroWeatherTab) {
  				((AeroWeatherTab)context).isSettingsChanged = true;
  			}
      }
			break;
		  case R.id.previous_metars_settings_panel:
			
			  // Same pro gate as the runway row, guarding show_previous_metar_preference.
			  if(!AeroweatherApplication.isProFeatureEnabled())
	      {
	        AeroweatherApplication.showProFeatureDialog(getActivity());
	        
	      } else
	      {
	  			if(preferenceLoader.showPreviousMetars())
	  			{
	  			  preferenceLoader.setPreference("show_previous_metar_preference", false);
	  			  ((RelativeLayout)view).getChildAt(1).setBackgroundResource(R.drawable.checkbox_unchecked);
	  			} else
	  			{
	  			  preferenceLoader.setPreference("show_previous_metar_preference", true);
	  			  ((RelativeLayout)view).getChildAt(1).setBackgroundResource(R.drawable.checkbox_checked);
	  			}
	  			if (context instanceof AeroWeatherTab) {
	  				((AeroWeatherTab)context).isSettingsChanged = true;
	  			}
	      }
				break;
		}
	}
  
	@Override
	public void onResume() {
		super.onResume();
		AeroweatherApplication.isProFeatureEnabled();
	}
	
  /**
   * Any failure, such as a missing view id producing a NullPointerException, is caught and
   * printed, and the remaining colouring steps are skipped.
   */
  private void setNightTheme(View nightThemedView) {
    try {
      nightThemedView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primary_background_nightmode));//main background
      nightThemedView.findViewById(R.id.format_settings_header_panel).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.title_bg_color_night));//title panel
      // One panel colour is resolved once and shared by the times, data and indicator section
      // panels.
      int darkBackground = ContextCompat.getColor(getContext(), R.color.panel_background_nightmode);
      nightThemedView.findViewById(R.id.times_settings_panel).setBackgroundColor(darkBackground);
      nightThemedView.findViewById(R.id.data_settings_panel).setBackgroundColor(darkBackground);
      nightThemedView.findViewById(R.id.indicator_settings_panel).setBackgroundColor(darkBackground);
      
      // apply night mode to all textviews in the view
      ThemeUtils.applyNightModeToAllTextViews(nightThemedView);
      
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
