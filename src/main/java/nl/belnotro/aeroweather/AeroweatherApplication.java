/*
 * Application object that sets up shared state when the process starts and offers static helpers
 * that screens call. onCreate stores the instance and the application context; getDirectory and
 * restartApplication read that instance, so they work only after onCreate has run. Screens also
 * keep the current group and station here, in memory, and register a listener for push messages.
 * Two dialog helpers build their views from layouts. One offers the pro upgrade and ties its
 * result to an in-app purchase. The other shows a push message, keeping at most one open through a
 * static field.
 */
package nl.belnotro.aeroweather;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.LifecycleOwner;

import com.sparklingapps.inapp.AeroWeatherInAppRepository;
import com.squareup.picasso.Picasso;

import java.io.File;

import nl.belnotro.aeroweather.entity.Group;
import nl.belnotro.aeroweather.entity.Station;
import nl.belnotro.aeroweather.listeners.PushNotificationListener;
import nl.belnotro.aeroweather.loaders.PreferenceLoader;
import nl.belnotro.aeroweather.utils.AppOpenManager;
import nl.belnotro.aeroweather.utils.CommonFunctions;

/**
 * Application object named in the manifest. It sets the shared context before any screen runs
 * and keeps the group and station the user is working with.
 */
public class AeroweatherApplication extends Application {

    /**
     * Tag for log output, the simple class name.
     */
    private static final String LOG_TAG = AeroweatherApplication.class.getSimpleName();

    /**
     * Set in onCreate, so the static helpers can reach a context.
     */
    private static AeroweatherApplication instance;

    /**
     * The push message dialog on screen, if any. A new message cancels it first, so only one is
     * ever shown.
     */
    private static Dialog pushDialog;

    /**
     * True when the tablet screen was chosen at start-up.
     */
    public boolean isTablet = false;

    /**
     * Held only in memory and null until a screen sets it, so it does not survive the process
     * being killed.
     */
    private Group currentGroup;
    private Station currentStation;
    private PushNotificationListener pushNotificationListener;
    private AppOpenManager appOpenManager;

    /**
     * Runs before any activity, service or receiver of the process, which is why the static
     * context is set here.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // getDirectory and restartApplication dereference this field, so calling either before
        // onCreate would throw a NullPointerException.
        instance = this;
        // PreferenceLoader and every database record read this context, so it must be set before
        // the first screen (or a restore opened from another app) builds one.
        CommonFunctions.setContext(getApplicationContext());
        appOpenManager = new AppOpenManager(this);
    }

    public Group getCurrentGroup() {
        return currentGroup;
    }

    public void setCurrentGroup(Group group) {
        currentGroup = group;
    }

    public Station getCurrentStation() {
        return currentStation;
    }

    public void setCurrentStation(Station station) {
        currentStation = station;
    }

    /**
     * The screen in front registers itself here to receive push messages.
     */
    public void setPushNotificationListener(PushNotificationListener listener) {
        pushNotificationListener = listener;
    }

    public static boolean isProFeatureEnabled() {
        // Reads only the stored premium flag, which the purchase observer below sets to true; it
        // does not query the store.
        return PreferenceLoader.getInstance().isPremiumModeEnabled();
    }

    /**
     * Offers the pro upgrade. "Get now" starts the purchase; when the activity is a
     * LifecycleOwner, a completed purchase turns premium mode on and closes the dialog. The dialog
     * is returned so a screen can check the purchase again when it resumes.
     */
    public static Dialog showProFeatureDialog(final Activity activity) {
        // Stays null if building the dialog throws before the assignment, so callers can get null
        // back.
        Dialog alertDialog = null;
        try {
            alertDialog = new Dialog(activity);
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View v = activity.getLayoutInflater().inflate(R.layout.inapp_custom_message, null);
            alertDialog.setContentView(v);
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            alertDialog.setCancelable(true);
            alertDialog.setCanceledOnTouchOutside(true);
            // Final copy so the anonymous click listeners can capture the dialog.
            final Dialog dialog = alertDialog;
            v.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            v.findViewById(R.id.btnGetNow).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same product id is passed to the purchase and to the purchase observer,
                    // so both must change together.
                    AeroWeatherInAppRepository.buySku(activity, "aeroweatherpro");
                    // Without a LifecycleOwner the purchase still starts, but nothing here turns
                    // premium mode on or closes the dialog.
                    if (activity instanceof LifecycleOwner) {
                        // The LiveData observer is tied to the activity's lifecycle, so it stops
                        // delivering once the activity is destroyed.
                        AeroWeatherInAppRepository.isPurchased("aeroweatherpro").observe((LifecycleOwner) activity, isPurchased -> {
                            if (isPurchased) {
                                Log.d(LOG_TAG, "showProFeatureDialog: product purchased dialog");
                                PreferenceLoader.getInstance().setPremiumModeEnabled(true);
                                dialog.dismiss();
                            }
                        });
                    }
                }
            });

            // A separate try means a failing show() still returns the built dialog to the caller
            // instead of null.
            try {
                alertDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return alertDialog;
    }

    /**
     * Does nothing for a null bundle. It reads the string extras FLAG, PACKAGE_NAME, TITLE,
     * DESCRIPTION and BANNER_URL; a missing title or description sets null text.
     */
    public static void showPushnotificationDialog(final Activity activity, final Bundle bundle) {
        if (bundle != null) {
            try {
                // Building and showing views must happen on the UI thread, so this can be called
                // from any thread. Cancelling and replacing pushDialog also happen there, in
                // sequence.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (pushDialog != null) {
                            pushDialog.cancel();
                        }
                        final Dialog alertDialog = new Dialog(activity);
                        pushDialog = alertDialog;
                        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        View layout = activity.getLayoutInflater().inflate(R.layout.app_custom_message, null);
                        String type = bundle.getString("FLAG");
                        final String packageName = bundle.getString("PACKAGE_NAME");
                        TextView textView1 = (TextView) layout.findViewById(R.id.md_styled_dialog_title);
                        textView1.setText(bundle.getString("TITLE"));
                        TextView textView2 = (TextView) layout.findViewById(R.id.md_styled_dialog_description);
                        textView2.setText(bundle.getString("DESCRIPTION"));
                        ImageView bannerImage = (ImageView) layout.findViewById(R.id.md_styled_banner_image);
                        String bannerUrl = bundle.getString("BANNER_URL");
                        // A blank URL such as "  " counts as none, so the banner container keeps
                        // its layout default visibility.
                        if (bannerUrl != null && bannerUrl.trim().length() > 0) {
                            layout.findViewById(R.id.md_styled_banner).setVisibility(View.VISIBLE);
                        }
                        TextView btnGetNow = (TextView) layout.findViewById(R.id.btnGetNow);
                        // The store button is wired only when FLAG is exactly "googleplay" and a
                        // package name is present. Otherwise the button keeps the layout's default
                        // visibility and has no click handler.
                        if (type != null && packageName != null && type.equals("googleplay")) {
                            btnGetNow.setVisibility(View.VISIBLE);
                            btnGetNow.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                                        alertDialog.cancel();
                                    } catch (Exception ex) {
                                        Toast.makeText(activity, "Can't open google playstore", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                        TextView btnCancel = (TextView) layout.findViewById(R.id.btnCancel);
                        btnCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.cancel();
                            }
                        });
                        // The content view is set after all views are filled in and their
                        // listeners attached.
                        alertDialog.setContentView(layout);
                        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        alertDialog.setCancelable(true);
                        try {
                            alertDialog.show();
                            // The image loads only after show() succeeds. The placeholder is
                            // displayed until Picasso delivers the download.
                            if (bannerUrl != null && bannerUrl.trim().length() > 0) {
                                Picasso.get().load(bannerUrl).placeholder(R.drawable.banner_place_holder).into(bannerImage);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The app's private files directory: backup files, Dropbox downloads and the image cache go
     * here.
     */
    public static File getDirectory() {
        // Depends on instance, so it is usable only after onCreate.
        return instance.getFilesDir();
    }

    /**
     * Starts the app again from DeviceSelectionActivity in a fresh task, so a new language is
     * applied to every screen.
     */
    public static void restartApplication() {
        Intent intent = new Intent(instance, DeviceSelectionActivity.class);
        // NEW_TASK is required because the application context, not an activity, starts the
        // intent. CLEAR_TASK removes every existing activity of the task, so no old screen keeps
        // the previous language.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("isLanguageChange", true);
        instance.startActivity(intent);
    }
}
