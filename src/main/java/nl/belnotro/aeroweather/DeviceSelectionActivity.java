/*
 * Shows the splash screen and decides which screen the app opens into. onCreate runs doinpreexec,
 * which sets up the splash view and language and copies push-notification extras into pushBundle,
 * then allowapptostart, which either waits about one second or, on the first run, shows a
 * disclaimer that must be accepted. Both paths end in startApp, which picks a destination by
 * screen layout and premium mode, forwards pushBundle and the language-change flag, and is
 * followed by finish. A license path is also here: googleplayvalidation starts a LicenseChecker
 * whose callback either resumes the start path or, through mHandler, shows dialog 1 (retry) or 0
 * (restore access) built by onCreateDialog.
 */
package nl.belnotro.aeroweather;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.ServerManagedPolicy;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Locale;

import javax.security.auth.x500.X500Principal;

import nl.belnotro.aeroweather.entity.Group;
import nl.belnotro.aeroweather.loaders.PreferenceLoader;

public class DeviceSelectionActivity extends Activity {
    private static final String BASE64_PUBLIC_KEY ="YOUR_BASE64_PUBLIC_KEY"; //Please get the key from Google Play.
    public static final String TAG = "DeviceSelectionActivity";
    private LicenseCheckerCallback mLicenseCheckerCallback;
    private LicenseChecker mChecker;
    /**
     * Created only in googleplayvalidation; displayResult and displayDialog post to it, so they
     * need that method to have run first.
     */
    private Handler mHandler;
    /**
     * Set only on non-first runs by timerdelay, and cancelled in onDestroy.
     */
    private CountDownTimer mSplashTimer;

    /**
     * Push fields copied from the launch intent under the keys FLAG, TITLE, DESCRIPTION,
     * PACKAGE_NAME and BANNER_URL, which PushActivity reads back from the PAYLOAD extra. Null when
     * launched from history, when there are no extras, or when none of the five source keys is
     * present.
     */
    Bundle pushBundle;

     // Generate 20 random bytes, and put them here.
     private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0,
     0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
     0 };

    private static String LOG_TAG="DeviceSelection : ";

    /**
     * isDevelopmentMode treats the package as debug-signed when a signing certificate's subject
     * equals this name.
     */
    private static final X500Principal DEBUG_DN = new X500Principal(
            "CN=Android Debug,O=Android,C=US");

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        doinpreexec();
        allowapptostart();
    }

    /**
     * Builds a LicenseChecker backed by ServerManagedPolicy, whose stored responses are tied to
     * SALT, the package name and the device's ANDROID_ID, then starts the check; the result
     * arrives on MyLicenseCheckerCallback. The retry button of dialog 1 runs this again.
     */
    private void googleplayvalidation() {
        Log.d(TAG, "googleplayvalidation: Invoked");

        // Bound to the thread running this method, so work posted from the license callbacks runs
        // there.
        mHandler = new Handler();

        final String deviceId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        Log.d(TAG, "googleplayvalidation: Device id "+deviceId);
        // Construct the LicenseCheckerCallback. The library calls this when done.
        mLicenseCheckerCallback = new MyLicenseCheckerCallback();

        // Construct the LicenseChecker with a Policy.
        mChecker = new LicenseChecker(this, new ServerManagedPolicy(this,
                new AESObfuscator(SALT, getPackageName(), deviceId)), BASE64_PUBLIC_KEY);

        doCheck();

    }

    private boolean isTablet() {
        try {
            // Compute screen size
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            float screenWidth = dm.widthPixels / dm.xdpi;
            float screenHeight = dm.heightPixels / dm.ydpi;
            double size = Math.sqrt(Math.pow(screenWidth, 2)
                    + Math.pow(screenHeight, 2));
            Log.v(LOG_TAG, "Screen size : " + size);
            // Tablet devices should have a screen size greater than 6 inches
            return size > 6;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Compares the masked size bucket by order, so large and xlarge pass: SCREENLAYOUT_SIZE_XLARGE
     * (4) is at least LARGE (3), while NORMAL (2) is not.
     */
    private boolean isLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Parses each signing certificate as X.509 and returns true once one has the debug subject; a
     * lookup or parse failure is logged and leaves the result false. Only a log line in
     * doinpreexec depends on it.
     */
    private boolean isDevelopmentMode(Context context) {
        boolean returnValue = false;
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(),
                            PackageManager.GET_SIGNATURES).signatures;
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            for (Signature signature : signatures) {

                X509Certificate cert = (X509Certificate) cf
                        .generateCertificate(new ByteArrayInputStream(signature
                                .toByteArray()));
                returnValue = cert.getSubjectX500Principal().equals(DEBUG_DN);
                // Stopping here keeps a true result, which a later certificate would otherwise
                // overwrite.
                if (returnValue) {
                    break;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(LOG_TAG, "ERROR : " + e.getMessage());
            e.printStackTrace();
        } catch (CertificateException e) {
            Log.e(LOG_TAG, "ERROR : " + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnValue;
    }
    /**
     * Does nothing unless this is the first run. The dialog fills the screen and ignores back and
     * outside touches, so the agree button is the only way on.
     */
    private void showDisclaimerNotice() {
        if(PreferenceLoader.getInstance().isInitialRun()){
            String disclaimer_notice=getString(R.string.disclaimer_notice);
            final Dialog alertDialog=new Dialog(DeviceSelectionActivity.this,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater mInflator=getLayoutInflater();
            View alertDialogView = mInflator.inflate(R.layout.disclaimer_notice_dialog, null);
            alertDialog.setContentView(alertDialogView);
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);

            TextView i_agree_button=(TextView)alertDialogView.findViewById(R.id.i_agree_button);
            i_agree_button.setText(getResources().getString(R.string.i_agree));
            i_agree_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Clearing the first-run flag first means later launches take the timer path
                    // in timerdelay instead of this dialog.
                    PreferenceLoader.getInstance().setInitialRun(false);
                    alertDialog.dismiss();
                    // startApp runs before finish so the next screen is launched from this
                    // activity; finish then drops the splash from the back stack.
                    startApp();
                    finish();
                }
            });
            alertDialog.show();
        }
    }
    /**
     * A large-layout screen opens AeroWeatherTab and marks the application as a tablet; otherwise
     * a phone without premium mode opens AeroWeather with a current group set, and a premium phone
     * opens AeroweatherGroups. Before starting, a present pushBundle is attached as the PAYLOAD
     * extra.
     */
    private void startApp() {
            Intent intent = null;
            boolean isLargeScreen = isLargeScreen(DeviceSelectionActivity.this);
            if (isLargeScreen) {
                ((AeroweatherApplication) getApplication()).isTablet = true;
                intent = new Intent(DeviceSelectionActivity.this, AeroWeatherTab.class);
            } else if (PreferenceLoader.getInstance().isPremiumModeEnabled() == false) {
                Log.v(LOG_TAG, "Its an Android Phone .....");
                /*Check Whether Groups are exists or not if exists directly map to that group and map to HomeScreen*/
                Group groupModal = new Group();
                ArrayList<Group> availableGroups = groupModal.getAllGroups(null);
                Group group;
                // The first group in the list is used when any exist; with a null or empty list a
                // default group named Stations with sequence order 1 is saved instead.
                if (availableGroups != null && availableGroups.size() > 0) {
                    Log.d(TAG, "startApp: if invoked");
                    group = availableGroups.get(0);
                } else {
                    Log.d(TAG, "startApp: else invoked");
                    group = new Group();
                    group.name = "Stations";
                    group.id = 0;
                    group.sequenceOrder = 1;
                    // The placeholder id 0 is replaced by the value save returns, narrowed from
                    // long to int.
                    group.id = (int) group.save();
                    Log.d(LOG_TAG, "Saving new Group");
                }
                ((AeroweatherApplication) getApplication()).setCurrentGroup(group);
                intent = new Intent(DeviceSelectionActivity.this, AeroWeather.class);
            } else {
                intent = new Intent(DeviceSelectionActivity.this, AeroweatherGroups.class);
            }
            // The language-change flag is copied from this activity's intent, defaulting to false
            // when absent.
            Intent prevInt = getIntent();
            if (prevInt != null) {
                boolean isFromLanguageChangeScreen = prevInt.getBooleanExtra("isLanguageChange", false);
                intent.putExtra("isLanguageChange", isFromLanguageChangeScreen);
                if (isFromLanguageChangeScreen) {
                    // setFlags replaces any flags already on the new intent; CLEAR_TOP removes
                    // activities above an existing instance of the target in the task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
            }

            // Pass the push notification bundle on
            if (pushBundle != null)
                intent.putExtra("PAYLOAD", pushBundle);
            startActivity(intent);
    }

    /**
     * Builds a Locale from the stored language code and updates the Resources configuration in
     * place, so later getString calls, such as the disclaimer and license dialog texts, use it.
     * Any failure, for example a null code making the Locale constructor throw, is printed and the
     * current locale is kept.
     */
    private void setApplicationLanguage() {
        try {
            Locale locale=new Locale(PreferenceLoader.getInstance().getAppLanguage());
            Resources resources=getResources();
            DisplayMetrics dm=resources.getDisplayMetrics();
            Configuration config=resources.getConfiguration();
            config.locale = locale;
            resources.updateConfiguration(config, dm);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default handling finishes the activity, the whole process is killed, so back
        // from the splash ends the app.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * allow resumes the normal start path; dontAllow and applicationError both lead to a license
     * dialog, but return without touching the UI when the activity is finishing.
     */
    private class MyLicenseCheckerCallback implements LicenseCheckerCallback {

        public void allow(int reason) {
            Log.d(TAG, "allow: MyLicenseCheckerCallback");
            allowapptostart();
        }

        public void dontAllow(int reason) {
            if (isFinishing()) {
                Log.d(TAG, "dontAllow: MyLicenseCheckerCallback");
                // Don't update UI if Activity is finishing.
                return;
            }
            Log.d(TAG, "dontAllow: Allocated");
            // Should not allow access. In most cases, the app should assume
            // the user has access unless it encounters this. If it does,
            // the app should inform the user of their unlicensed ways
            // and then either shut down the app or limit the user to a
            // restricted set of features.
            // In this example, we show a dialog that takes the user to Market.
            // If the reason for the lack of license is that the service is
            // unavailable or there is another problem, we display a
            // retry button on the dialog and a different message.
            displayDialog(reason == Policy.RETRY);
        }

        public void applicationError(int errorCode) {
            if (isFinishing()) {
                Log.d(TAG, "applicationError: MyLicenseCheckerCallback");
                // Don't update UI if Activity is finishing.
                return;
            }
            Log.d(TAG, "applicationError: "+errorCode);
            // This is a polite way of saying the developer made a mistake
            // while setting up or calling the license checker library.
            // Please examine the error code and fix the error.
            String result = String.format(getString(R.string.application_error), errorCode);
            displayResult(result);
        }
    }

    /**
     * Activity.showDialog calls this only the first time an id is shown and reuses that dialog
     * afterwards. Id 1 gives the retry text and a button that reruns googleplayvalidation; any
     * other id gives the restore-access text and a button that follows the last licensing URL. The
     * dialog is not cancelable, and Quit finishes the activity.
     */
    protected Dialog onCreateDialog(int id) {
        Log.d(TAG, "onCreateDialog: on Created");
        final boolean bRetry = id == 1;
        return new AlertDialog.Builder(this)
                .setTitle(R.string.unlicensed_dialog_title)
                .setMessage(
                        bRetry ? R.string.unlicensed_dialog_retry_body : R.string.unlicensed_dialog_body)
                .setCancelable(false)
                .setPositiveButton(
                        bRetry ? R.string.retry_button : R.string.restore_access_button,
                        new DialogInterface.OnClickListener() {
                            boolean mRetry = bRetry;

                            public void onClick(DialogInterface dialog, int which) {
                                if (mRetry) {
                                    googleplayvalidation();
                                } else {
                                    mChecker.followLastLicensingUrl(DeviceSelectionActivity.this);
                                }
                            }
                        })
                .setNegativeButton(
                        R.string.quit_button,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).create();

    }

    /**
     * Needs mChecker from googleplayvalidation; the check is asynchronous and reports through
     * mLicenseCheckerCallback.
     */
    private void doCheck() {
        setProgressBarIndeterminateVisibility(true);

        mChecker.checkAccess(mLicenseCheckerCallback);
    }

    private void displayResult(final String result) {
        mHandler.post(new Runnable() {
            public void run() {
                setProgressBarIndeterminateVisibility(false);
                displayDialog(false);
            }
        });
    }

    /**
     * Posting through mHandler moves showDialog onto the handler's thread even when called from a
     * license callback.
     */
    private void displayDialog(final boolean showRetry) {
        mHandler.post(new Runnable() {
            public void run() {
                setProgressBarIndeterminateVisibility(false);
                showDialog(showRetry ? 1 : 0);
            }
        });
    }


    /**
     * On later runs a 1000 ms timer with a 1000 ms interval calls onFinish once after about a
     * second, so the splash stays that long before startApp; on the first run no timer is made and
     * the disclaimer is shown instead.
     */
    private void timerdelay()
    {
        if(!PreferenceLoader.getInstance().isInitialRun()){
            mSplashTimer = new CountDownTimer(1000, 1000) {
                public void onTick(long millisUntilFinished){
                }
                public void onFinish() {
                    startApp();
                    finish();
                }
            }.start();
        }else{
            showDisclaimerNotice();
        }
    }

    /**
     * Shared entry to the start path, used by onCreate and by the license allow callback.
     */
    private void allowapptostart(){
        timerdelay();
    }

    /**
     * Sets up the splash view with its asset font, applies the stored language, and turns the
     * launch intent's push extras into pushBundle.
     */
    public void doinpreexec()
    {
        setContentView(R.layout.splashscreen);

        Typeface splashTypeface = Typeface.createFromAsset(getAssets(), "fonts/MOOLBOR.TTF");
        TextView splash_text_view=(TextView)findViewById(R.id.splash_textview);
        splash_text_view.setTypeface(splashTypeface);

        setApplicationLanguage();
        pushBundle = null;

        int flags = getIntent().getFlags();
        // Intents replayed from recents carry their old extras, so push data is skipped when
        // launched from history and pushBundle stays null.
        if ((((flags & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)) == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)) {
            Log.e(LOG_TAG, "Called from history");
        } else {
            if (getIntent().getExtras() != null) { // this is checking for the data passed via a push notification

                // Each present key is copied under a new name through toString, so non-string
                // values arrive as text. Example: extras holding only title "X" give a bundle with
                // TITLE "X" and no FLAG; with none of the five keys the bundle is dropped.
                pushBundle = new Bundle();
                boolean isExtrasAvailable = false;

                if (getIntent().getExtras().containsKey("type")) {
                    pushBundle.putString("FLAG", getIntent().getExtras().get("type").toString());
                    isExtrasAvailable = true;
                }
                if (getIntent().getExtras().containsKey("title")) {
                    pushBundle.putString("TITLE", getIntent().getExtras().get("title").toString());
                    isExtrasAvailable = true;
                }
                if (getIntent().getExtras().containsKey("firebasemessage")) {
                    pushBundle.putString("DESCRIPTION", getIntent().getExtras().get("firebasemessage").toString());
                    isExtrasAvailable = true;
                }
                if (getIntent().getExtras().containsKey("packageName")) {
                    pushBundle.putString("PACKAGE_NAME", getIntent().getExtras().get("packageName").toString());
                    isExtrasAvailable = true;
                }
                if (getIntent().getExtras().containsKey("bannerUrl")) {
                    pushBundle.putString("BANNER_URL", getIntent().getExtras().get("bannerUrl").toString());
                    isExtrasAvailable = true;
                }
                if (!isExtrasAvailable)
                    pushBundle = null;
            }
        }
        // Only the log message depends on this result.
        if(isDevelopmentMode(this))
        {
            Log.v(LOG_TAG, "Application Running in development mode.");
        }
        else{
            Log.v(LOG_TAG, "Application Running in production mode.");
        }

        try {
            // Strips the five push keys from the stored intent after they were copied; other
            // extras such as isLanguageChange remain for startApp.
            if(getIntent().getExtras()!=null){
                getIntent().removeExtra("type");
                getIntent().removeExtra("title");
                getIntent().removeExtra("firebasemessage");
                getIntent().removeExtra("packageName");
                getIntent().removeExtra("bannerUrl");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onFinish from calling startApp and finish after the activity is
        // destroyed, for example when it is closed during the one-second wait.
        if (mSplashTimer != null) {
            mSplashTimer.cancel();
            mSplashTimer = null;
        }
        super.onDestroy();
    }
}
