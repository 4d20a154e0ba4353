/*
 * Builds the settings tab. onCreateView inflates the layout, routes every panel's click to this
 * fragment, and fills in the app version, the startup-load checkbox and the chosen language; for
 * non-premium users it also requests a native ad. onClick sends each panel to one of several
 * actions: a preference toggle, a confirmation dialog, an email chooser, or a sub-screen fragment
 * added over settings_fragment_container under its own back-stack tag. The host activity must
 * implement StationFrameUpdateListener, because onAttach casts it to that type and the reset
 * dialog later notifies it. The host pushes changes back through updatePreferenceChanges and
 * setTheme, which reuse the view and unitSettingsFragment fields kept from earlier calls.
 */
package nl.belnotro.aeroweather.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.Session;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;

import nl.belnotro.aeroweather.AeroweatherApplication;
import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.entity.Group;
import nl.belnotro.aeroweather.loaders.PreferenceLoader;
import nl.belnotro.aeroweather.utils.Language;

public class SettingsFragment extends Fragment implements View.OnClickListener {

    TextView versionLabel;
    Activity parentActivity;
    /**
     * Set in onAttach; the reset dialog calls onClearStations on it once the stored stations or
     * groups have been deleted.
     */
    StationFrameUpdateListener stationFrameUpdateListener;
    PreferenceLoader preferenceLoader;
    private View loadDataOnStartUp;

    /**
     * Holds the last units screen opened from this page, so updateUnitSettingsPreference can
     * refresh it; null until the units panel is first clicked.
     */
    UnitSettingsFragment unitSettingsFragment;
    private TextView selectedAppLanguageTextView;
    View faceBookLogoutPanel;
    int settingsPageContainerId;

    /**
     * Root of the inflated layout, kept so setTheme can restyle the page after onCreateView has
     * returned.
     */
    private View view;
    private RelativeLayout adv_rlv;
    private AdLoader adLoader;
    private LinearLayout rlNativeTemplateContainer;
    private LinearLayout stationDetailsBottomPanel;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement StationFrameUpdateListener fails here with
        // ClassCastException, so every activity hosting this fragment must implement it.
        stationFrameUpdateListener = (StationFrameUpdateListener) activity;
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        parentActivity = getActivity();
        // This per-activity loader is used for the startup flag and the language, while night and
        // premium mode are read through PreferenceLoader.getInstance().
        preferenceLoader = new PreferenceLoader(parentActivity);
        // Inflated with a null parent, so the layout's root is not attached here and its XML
        // layout params are not resolved against any container.
        view = layoutInflater.inflate(R.layout.tab_settings_screen, null);


        loadDataOnStartUp = view.findViewById(R.id.general_info_load_data_on_startup);
        loadDataOnStartUp.setOnClickListener(this);
        view.findViewById(R.id.display_panel_overview_list).setOnClickListener(this);
        view.findViewById(R.id.display_panel_format).setOnClickListener(this);
        view.findViewById(R.id.display_panel_units).setOnClickListener(this);
        view.findViewById(R.id.settings_page_helpPanel).setOnClickListener(this);
        view.findViewById(R.id.settings_page_reset_panel).setOnClickListener(this);
        view.findViewById(R.id.settings_page_feedback_Panel).setOnClickListener(this);
        view.findViewById(R.id.settings_page_supportPanel).setOnClickListener(this);
        view.findViewById(R.id.settings_page_disclaimer_Panel).setOnClickListener(this);
        view.findViewById(R.id.settings_page_backup_Panel).setOnClickListener(this);
        view.findViewById(R.id.settings_page_products_Panel).setOnClickListener(this);
        view.findViewById(R.id.general_info_app_langugae).setOnClickListener(this);
        selectedAppLanguageTextView = (TextView) view.findViewById(R.id.general_info_app_selected_language);

        versionLabel = (TextView) view.findViewById(R.id.version_text);
        try {
            String versionName = parentActivity.getPackageManager().getPackageInfo(parentActivity.getPackageName(), 0).versionName;
            // Appends the version name after a space to whatever text the label already has in the
            // layout, rather than replacing it.
            versionLabel.setText(versionLabel.getText().toString() + " " + versionName);
        } catch (Exception e2) {
            e2.printStackTrace();
            // If the package lookup fails, the label is hidden rather than shown without a
            // version.
            versionLabel.setVisibility(View.GONE);
        }
        faceBookLogoutPanel = view.findViewById(R.id.settings_page_facebook_logout_panel);

        adv_rlv = view.findViewById(R.id.adv_rlv);
        // The ad area starts hidden and is shown further down only for non-premium users.
        adv_rlv.setVisibility(View.GONE);

        rlNativeTemplateContainer = view.findViewById(R.id.rlTemplateNativeContainer);
        stationDetailsBottomPanel = view.findViewById(R.id.station_details_bottom_panel);
        rlNativeTemplateContainer.setVisibility(View.GONE);
        // findViewById returns null if the layout has no logout button, and the call on it would
        // then throw NullPointerException; the empty catch lets the rest of setup continue.
        try {
            view.findViewById(R.id.settings_page_facebook_logout_button).setOnClickListener(this);
        } catch (Exception ex) {
        }


        // The second child of the startup row is the checkbox image, and its drawable mirrors the
        // stored flag. onClick flips this same child, so the layout must keep the checkbox at
        // index 1.
        if (preferenceLoader.loadDataOnStartup()) {
            ((RelativeLayout) view.findViewById(R.id.general_info_load_data_on_startup)).getChildAt(1).setBackgroundResource(R.drawable.checkbox_checked);
        } else {
            ((RelativeLayout) view.findViewById(R.id.general_info_load_data_on_startup)).getChildAt(1).setBackgroundResource(R.drawable.checkbox_unchecked);
        }

        // Runs after loadDataOnStartUp is assigned, because setNightTheme paints that row too;
        // there is no else branch, since the layout already carries the day look.
        if (PreferenceLoader.getInstance().isNightMode()){
            setNightTheme(view);
        }

        // Shows the display name of the stored language as soon as the page is built.
        setAppLanguageView();

        if (adv_rlv != null) {
            // Non-premium users get the ad container plus a native ad request. Premium users also
            // lose the bottom panel, which stays visible otherwise.
            if (!PreferenceLoader.getInstance().isPremiumModeEnabled()) {
                adv_rlv.setVisibility(View.VISIBLE);
                rlNativeTemplateContainer.setVisibility(View.VISIBLE);
                loadTemplateNativeAds();
            } else {
                stationDetailsBottomPanel.setVisibility(View.GONE);
                rlNativeTemplateContainer.setVisibility(View.GONE);
                adv_rlv.setVisibility(View.GONE);
            }

        }

        return view;
    }

    /**
     * The loaded ad is placed in a TemplateView looked up in the activity's hierarchy, not in this
     * fragment's view. That view must exist in the activity when the ad arrives. If the
     * fragment is detached by then, the ad is discarded.
     */
    public void loadTemplateNativeAds() {
        // requireContext throws IllegalStateException if the fragment is not attached when this is
        // called. The ad unit id is read from string resources.
        AdLoader adLoader = new AdLoader.Builder(requireContext(), getResources().getString(R.string.native_ad_unit_id))
                .forNativeAd(nativeAd -> {
                    FragmentActivity activity = getActivity();
                    if (activity == null) {
                        nativeAd.destroy();
                        return;
                    }
                    TemplateView template = activity.findViewById(R.id.template_native_adView);
                    template.setNativeAd(nativeAd);
                })
                .build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Scans Language.getAllLanguages for the entry whose getValue equals the stored value and
     * shows its display name. If the stored value is unknown or null, nothing matches and the
     * English label stays. The null check covers calls made before onCreateView has found the text
     * view.
     */
    private void setAppLanguageView() {
        String appLanguage = preferenceLoader.getAppLanguage();
        String language = Language.English.toString();
        for (Language lang : Language.getAllLanguages()) {
            if (lang.getValue().equals(appLanguage)) {
                language = lang.toString();
                break;
            }
        }
        if (selectedAppLanguageTextView != null)
            selectedAppLanguageTextView.setText(language);
    }

    /**
     * The field keeps the most recently opened units screen even after it has been popped off the
     * back stack, so the refresh is skipped only if no units screen was ever opened.
     */
    public void updateUnitSettingsPreference() {
        if (unitSettingsFragment != null)
            unitSettingsFragment.loadCurrentPreferences();
    }

    /**
     * Entry point for the host after a preference changes: it refreshes any open units screen and
     * the displayed language name.
     */
    public void updatePreferenceChanges() {
        updateUnitSettingsPreference();
        setAppLanguageView();
    }

    /**
     * Dispatches on the clicked view's id. Sub-screens are added rather than replaced on
     * settings_fragment_container and pushed on the back stack, so Back pops them and shows this
     * page again. Most of them use the same slide animations for enter and pop. Ids not handled
     * below reach the final return and do nothing.
     */
    public void onClick(View view) {
        FormatPreferenceFragment formatPreferenceFragment;
        FragmentTransaction fragmentTransaction;
        Bundle bundle;
        PreferenceSettingsFragment preferenceCategoriesFragment;
        switch (view.getId()) {
            // Reuses the generic preference list for the app language and passes it the preference
            // key, its resource id and a header text through the arguments.
            case R.id.general_info_app_langugae:
                try {
                    bundle = new Bundle();
                    bundle.putString("preferencename", "app_language");
                    bundle.putInt("preferenceid", R.string.app_lang_preference_id);
                    bundle.putString("headertext", getActivity().getResources().getString(R.string.app_language));
                    preferenceCategoriesFragment = new PreferenceSettingsFragment();
                    preferenceCategoriesFragment.setArguments(bundle);
                    fragmentTransaction = ((FragmentActivity) parentActivity).getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.add(R.id.settings_fragment_container, preferenceCategoriesFragment);
                    fragmentTransaction.addToBackStack("finallanguagesettingsfragment");
                    fragmentTransaction.commit();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached only when building or committing the transaction threw; the exception is
                // printed and the click has no other effect.
                break;
            // Toggles the stored startup flag and sets the checkbox image to match. The clicked
            // view is the same row that onCreateView colored, so child index 1 is again the
            // checkbox.
            case R.id.general_info_load_data_on_startup:
                if (preferenceLoader.loadDataOnStartup()) {
                    preferenceLoader.setPreference("load_startup_data_preference", false);
                    ((RelativeLayout) view).getChildAt(1).setBackgroundResource(R.drawable.checkbox_unchecked);
                    return;
                }
                preferenceLoader.setPreference("load_startup_data_preference", true);
                ((RelativeLayout) view).getChildAt(1).setBackgroundResource(R.drawable.checkbox_checked);
                return;
            case R.id.display_panel_overview_list:
                bundle = new Bundle();
                bundle.putString("preferencename", "overview_list_preference");
                bundle.putInt("preferenceid", R.string.title_overview_list_preference);
                // The overview list screen gets the preference key and id but no header text, and
                // it opens without custom animations.
                Fragment header = new OverviewListFragment();
                header.setArguments(bundle);
                FragmentTransaction fragmentTransaction2 = ((FragmentActivity) parentActivity).getSupportFragmentManager().beginTransaction();
                fragmentTransaction2.add(R.id.settings_fragment_container, header);
                fragmentTransaction2.addToBackStack("overviewlistfragment");
                fragmentTransaction2.commit();
                return;
            case R.id.display_panel_units:
                // Stored in the field so that a later updatePreferenceChanges can refresh this
                // screen.
                unitSettingsFragment = new UnitSettingsFragment();
                fragmentTransaction2 = ((FragmentActivity) parentActivity).getSupportFragmentManager().beginTransaction();
                fragmentTransaction2.setCustomAnimations(R.anim.animation_slide1, R.anim.tab_animation_slide_out_left, R.anim.animation_slide1, R.anim.tab_animation_slide_out_left);
                fragmentTransaction2.add(R.id.settings_fragment_container, unitSettingsFragment);
                fragmentTransaction2.addToBackStack("unitsettingsfragment");
                fragmentTransaction2.commit();
                return;
            case R.id.display_panel_format:
                formatPreferenceFragment = new FormatPreferenceFragment();
                fragmentTransaction2 = ((FragmentActivity) parentActivity).getSupportFragmentManager().beginTransaction();
                fragmentTransaction2.setCustomAnimations(R.anim.animation_slide1, R.anim.tab_animation_slide_out_left, R.anim.animation_slide1, R.anim.tab_animation_slide_out_left);
                fragmentTransaction2.add(R.id.settings_fragment_container, formatPreferenceFragment);
                fragmentTransaction2.addToBackStack("formatsettingsfragment");
                fragmentTransaction2.commit();
                return;
            case R.id.settings_page_disclaimer_Panel:
                try {
                    // The disclaimer text goes to HtmlFragment under "htmlText". The support and
                    // help panels below instead pass a URL under "website_url" to WebSiteFragment.
                    bundle = new Bundle();
                    bundle.putString("title", getResources().getString(R.string.disclaimer_preference_title));
                    bundle.putString("htmlText", getResources().getString(R.string.disclaimer_text));
                    HtmlFragment htmlFragment = new HtmlFragment();
                    htmlFragment.setArguments(bundle);
                    fragmentTransaction2 = ((FragmentActivity) parentActivity).getSupportFragmentManager().beginTransaction();
                    fragmentTransaction2.setCustomAnimations(R.anim.animation_slide1, R.anim.tab_animation_slide_out_left, R.anim.animation_slide1, R.anim.tab_animation_slide_out_left);
                    fragmentTransaction2.add(R.id.settings_fragment_container, htmlFragment);
                    fragmentTransaction2.addToBackStack("disclaimerfragment");
                    fragmentTransaction2.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            case R.id.settings_page_supportPanel:
                try {
                    bundle = new Bundle();
                    bundle.putString("header", getResources().getString(R.string.support_preference_title));
                    bundle.putString("website_url", getResources().getString(R.string.support_website));
                    WebSiteFragment supportFragment = new WebSiteFragment();
                    supportFragment.setArguments(bundle);
                    fragmentTransaction2 = ((FragmentActivity) parentActivity).getSupportFragmentManager().beginTransaction();
                    fragmentTransaction2.setCustomAnimations(R.anim.animation_slide1, R.anim.tab_animation_slide_out_left, R.anim.animation_slide1, R.anim.tab_animation_slide_out_left);
                    fragmentTransaction2.add(R.id.settings_fragment_container, supportFragment);
                    fragmentTransaction2.addToBackStack("supportfragment");
                    fragmentTransaction2.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return;
            case R.id.settings_page_reset_panel:
                // Reset asks for confirmation first. isProFeatureEnabled picks the dialog message
                // here and is checked again when Yes is pressed to pick which delete runs.
                AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Pro users lose their groups, others only the stations inside them
                            if (AeroweatherApplication.isProFeatureEnabled()) {
                                Group group = new Group();
                                group.deleteallGroups();
                            } else {
                                Group group1 = new Group();
                                group1.deleteAllStationsFromEveryGroup();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs even if the delete threw, so the host clears its station views
                        // either way.
                        stationFrameUpdateListener.onClearStations();
                        dialog.dismiss();
                    }
                });
                // No only closes the dialog; nothing is deleted.
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                if (AeroweatherApplication.isProFeatureEnabled()) {
                    builder.setMessage("This will remove all your Groups, are you sure?");
                } else {
                    builder.setMessage("This will remove all your stations, are you sure?");
                }
                builder.show();
                return;
            case R.id.settings_page_helpPanel:
                bundle = new Bundle();
                // Help reuses WebSiteFragment with a help page URL from resources; the header is
                // read through the activity's resources.
                bundle.putString("header", parentActivity.getResources().getString(R.string.help));
                bundle.putString("website_url", getResources().getString(R.string.help_file_url));
                Fragment baseWebViewFragment = new WebSiteFragment();
                baseWebViewFragment.setArguments(bundle);
                fragmentTransaction2 = ((FragmentActivity) parentActivity).getSupportFragmentManager().beginTransaction();
                fragmentTransaction2.setCustomAnimations(R.anim.animation_slide1, R.anim.tab_animation_slide_out_left, R.anim.animation_slide1, R.anim.tab_animation_slide_out_left);
                fragmentTransaction2.add(R.id.settings_fragment_container, baseWebViewFragment);
                fragmentTransaction2.addToBackStack("helpfragment");
                fragmentTransaction2.commit();

                return;
            case R.id.settings_page_facebook_logout_button:
                try {
                    // Closes the active session and then hides the logout panel. Any exception is
                    // swallowed silently, and the panel then stays visible.
                    Session.getActiveSession().closeAndClearTokenInformation();
                    faceBookLogoutPanel.setVisibility(View.GONE);
                } catch (Exception e) {
                }
                return;
            case R.id.settings_page_feedback_Panel:
                try {
                    // Opens a chooser for a mailto intent whose subject carries the installed
                    // version name. Any exception, such as a failed version lookup, is printed and
                    // ignored.
                    Intent intentFacebook = new Intent(Intent.ACTION_SENDTO);
                    intentFacebook.setData(Uri.parse("mailto:support@mail.example"));
                    intentFacebook.putExtra(Intent.EXTRA_SUBJECT, "Pilot Weather Lite " + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName + " Feedback");
                    startActivity(Intent.createChooser(intentFacebook, "Send Feedback"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return;
            case R.id.settings_page_backup_Panel:
                try {
                    // Backup and restore opens only for pro users; everyone else gets the
                    // pro-feature dialog instead.
                    if (AeroweatherApplication.isProFeatureEnabled()) {
                        Fragment backupRestorefragment = new BackupRestoreFragment();
                        fragmentTransaction2 = ((FragmentActivity) parentActivity).getSupportFragmentManager().beginTransaction();
                        fragmentTransaction2.setCustomAnimations(R.anim.animation_slide1, R.anim.tab_animation_slide_out_left, R.anim.animation_slide1, R.anim.tab_animation_slide_out_left);
                        fragmentTransaction2.add(R.id.settings_fragment_container, backupRestorefragment);
                        fragmentTransaction2.addToBackStack("backup_restore_fragment");
                        fragmentTransaction2.commit();
                    } else {
                        AeroweatherApplication.showProFeatureDialog(getActivity());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return;
            case R.id.settings_page_products_Panel:
                try {
                    // Opens the other-products list with the same slide animations as the other
                    // sub-screens.
                    Fragment othersListFragment = new OthersListFragment();
                    fragmentTransaction2 = ((FragmentActivity) parentActivity).getSupportFragmentManager().beginTransaction();
                    fragmentTransaction2.setCustomAnimations(R.anim.animation_slide1, R.anim.tab_animation_slide_out_left, R.anim.animation_slide1, R.anim.tab_animation_slide_out_left);
                    fragmentTransaction2.add(R.id.settings_fragment_container, othersListFragment);
                    fragmentTransaction2.addToBackStack("other_products_fragment");
                    fragmentTransaction2.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return;

        }

        return;
    }

    public void onResume() {
        super.onResume();
        AeroweatherApplication.isProFeatureEnabled();
    }

    /**
     * Paints the root, the header and each section panel with night colors, then turns every
     * TextView's text white. It uses loadDataOnStartUp and getContext, so it needs onCreateView to
     * have run and the fragment to be attached. Any failure is printed, and the theme may then be
     * only partly applied.
     */
    private void setNightTheme(View view) {
        try {
            int backgroundColor = ContextCompat.getColor(getContext(), R.color.primary_background_nightmode);
            view.setBackgroundColor(backgroundColor);
            view.findViewById(R.id.settings_header_panel).setBackgroundResource(R.color.title_bg_color_night);

            int backgroundColor2 = ContextCompat.getColor(getContext(), R.color.panel_background_nightmode);
            loadDataOnStartUp.setBackgroundColor(backgroundColor2);
            view.findViewById(R.id.general_info_contents).setBackgroundColor(backgroundColor2);
            view.findViewById(R.id.display_info_panel).setBackgroundColor(backgroundColor2);
            view.findViewById(R.id.others_panel).setBackgroundColor(backgroundColor2);
            view.findViewById(R.id.settings_page_reset_panel).setBackgroundColor(backgroundColor2);
            view.findViewById(R.id.settings_page_backup_Panel).setBackgroundColor(backgroundColor2);

            applyNightModeToAllTextViews(view, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of setNightTheme with day colors. Both methods must touch the same panels, or
     * switching back and forth leaves some panels in the other theme.
     */
    private void setNormalTheme(View view) {
        try {

            int backgroundColor = ContextCompat.getColor(getContext(), R.color.middle_bg_color);
            view.setBackgroundColor(backgroundColor);
            view.findViewById(R.id.settings_header_panel).setBackgroundResource(R.color.title_bg_color);

            int backgroundColor2 = ContextCompat.getColor(getContext(), R.color.white);
            loadDataOnStartUp.setBackgroundColor(backgroundColor2);
            view.findViewById(R.id.general_info_contents).setBackgroundColor(backgroundColor2);
            view.findViewById(R.id.display_info_panel).setBackgroundColor(backgroundColor2);
            view.findViewById(R.id.others_panel).setBackgroundColor(backgroundColor2);
            view.findViewById(R.id.settings_page_reset_panel).setBackgroundColor(backgroundColor2);
            view.findViewById(R.id.settings_page_backup_Panel).setBackgroundColor(backgroundColor2);


            applyNightModeToAllTextViews(view, false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks the view tree depth first. TextViews get white or black text and are not descended
     * into. Other ViewGroups are recursed into, and views that are neither are left alone. Buttons
     * extend TextView on Android, so they are recolored too.
     */
    private void applyNightModeToAllTextViews(View mainView, boolean isNightMode) {

        if (mainView instanceof ViewGroup) {
            for (int i = 0; i < (((ViewGroup) mainView).getChildCount()); i++) {
                View child = ((ViewGroup) mainView).getChildAt(i);

                if (child instanceof TextView) {
                    if (isNightMode) {

                        ((TextView) child).setTextColor(Color.WHITE);
                    } else {
                        ((TextView) child).setTextColor(Color.BLACK);

                    }

                } else {
                    applyNightModeToAllTextViews(child, isNightMode);
                }

            }
        }
    }

    /**
     * Lets the host switch themes while this page exists. It relies on the view field set in
     * onCreateView; called earlier, the helper's own catch prints the resulting exception and
     * nothing changes.
     */
    public void setTheme(boolean isNightMode) {
        try {
            if (isNightMode) {
                setNightTheme(view);
            } else {
                setNormalTheme(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onStoragePermissionGranted() {
    }


}
