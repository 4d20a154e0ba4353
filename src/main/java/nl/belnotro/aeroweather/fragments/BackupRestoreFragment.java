/*
 * Offers two backup routes, email and Dropbox, from one settings screen. A tap on a panel records
 * the chosen route in backupType. The email route checks storage permission and then opens the
 * BackupRestore activity in backup mode. The Dropbox route either starts the Dropbox OAuth2
 * sign-in or, when a token is already stored, adds a DropboxFragment on top of this one. Sign-in
 * finishes outside this fragment, so onResume picks up the new token, stores it under
 * dropbox_access_token and opens the file list; DropboxFragment reports an unlink back through
 * onUnlinkAccount, which resets the route and the label.
 */
package nl.belnotro.aeroweather.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.dropbox.core.android.Auth;

import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.ThemeUtils;
import nl.belnotro.aeroweather.activity.BackupRestore;
import nl.belnotro.aeroweather.backup.DropboxClientFactory;
import nl.belnotro.aeroweather.backup.Enums;
import nl.belnotro.aeroweather.listeners.DropboxListener;
import nl.belnotro.aeroweather.loaders.PreferenceLoader;
import nl.belnotro.aeroweather.utils.CommonFunctions;

import pub.devrel.easypermissions.EasyPermissions;

public class BackupRestoreFragment extends Fragment implements View.OnClickListener, DropboxListener {
    /**
     * Host activity captured in onCreateView; the click handlers, onResume and listDropboxFolder
     * all use it as their Context, so they assume the view has already been created.
     */
    Activity parentActivity;
    SharedPreferences preference;
    SharedPreferences.Editor prefEditor;
    /**
     * Cached copy of the stored token, where null or blank means no account is linked. The Dropbox
     * panel chooses between sign-in and listing from this copy, which is refreshed in onResume and
     * onUnlinkAccount.
     */
    String dropboxAccessToken;
    TextView txtDropboxTitleLabel;

    /**
     * Route chosen by the last panel tap, or null before any tap and after an unlink; onResume
     * acts only on the Dropbox value.
     */
    Enums.BackupType backupType;
    private static String LOG_TAG = "BackupRestoreFragment";

    public static final String STORAGE_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Request code given to EasyPermissions so the permission result can be matched to this
     * request.
     */
    public static final int RC_STORAGE_PERMISSION = 124;

    public BackupRestoreFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /** Inflate the layout for this fragment */
        View view = inflater.inflate(R.layout.backup_restore, null);
        parentActivity = getActivity();
        view.findViewById(R.id.email_backup_Panel).setOnClickListener(this);
        view.findViewById(R.id.dropbox_backup_Panel).setOnClickListener(this);

        txtDropboxTitleLabel = (TextView) view.findViewById(R.id.dropbox_backup_title_label);

        // Opens the host's private store named by PreferenceLoader, the same store DropboxFragment
        // reads and clears.
        preference = parentActivity.getSharedPreferences(PreferenceLoader.SHARED_PREF_NAME,
                Context.MODE_PRIVATE);

        prefEditor = preference.edit();

        // Only a missing or blank token changes the label here; with a token stored, the inflated
        // text is left as it is.
        dropboxAccessToken = preference.getString("dropbox_access_token", "");
        if(dropboxAccessToken == null || dropboxAccessToken.trim().length() < 1){
            txtDropboxTitleLabel.setText(getResources().getString(R.string.backup_title1_dropbox));//If no account is linked
        }

        if (PreferenceLoader.getInstance().isNightMode()) {
            setNightTheme(view);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.email_backup_Panel:
                backupType = Enums.BackupType.EMAIL;
                /*
                 * We need storage permission to perform backup and restore tasks.
                 * If not granted, request permission from user.
                 */
                if(getActivity() != null && ActivityCompat.checkSelfPermission(getActivity(), STORAGE_PERMISSION) != 
                        PackageManager.PERMISSION_GRANTED){
                    // Without the permission, this tap only asks for it and does not open the
                    // backup screen.
                    EasyPermissions.requestPermissions(
                            getActivity(),
                            getString(R.string.rationale_storage),
                            RC_STORAGE_PERMISSION,
                            STORAGE_PERMISSION);
                }else{
                    try {
                        // A backup file left from an earlier run is deleted and the shared static
                        // path cleared before a new backup starts. A failure here is only logged,
                        // and the backup screen still opens.
                        Log.v(LOG_TAG, "Delete backup file if any created");
                        if(CommonFunctions.createdBackupFilePath != null){
                            CommonFunctions.deleteFile(CommonFunctions.createdBackupFilePath);
                            CommonFunctions.createdBackupFilePath = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        Intent intent = new Intent(parentActivity, BackupRestore.class);
                        // isBackup true opens BackupRestore for a backup; DropboxFragment opens
                        // the same activity with a file uri and isFromApp for a restore.
                        intent.putExtra("isBackup", true);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            case R.id.dropbox_backup_Panel:
                backupType = Enums.BackupType.DROPBOX;
                try {
                    // Sign-in and listing both need the network, so offline only a toast is shown.
                    // Auth.startOAuth2Authentication leaves this app for the Dropbox sign-in, and
                    // the result is collected in onResume because backupType is already set to
                    // Dropbox.
                    if(CommonFunctions.checkInternetConnection(this.parentActivity)){
                        /*
                         * Check if dropbox is already has an access token
                         */
                        if(dropboxAccessToken == null || dropboxAccessToken.trim().length() < 1){
                            /*
                             * If no access token available start auth enquiry
                             */
                            Auth.startOAuth2Authentication(parentActivity, getResources().getString(R.string.dropbox_app_key));
                        }else{
                            /*
                             * If already authenticated, list backup files in dropbox
                             */
                            Log.v(LOG_TAG, "Dropbox access token available");
                            // Uses the cached token as last read in onCreateView, onResume or
                            // onUnlinkAccount.
                            listDropboxFolder();
                        }
                        
                    }else{
                        //Toast no intenet connection
                        Toast.makeText(parentActivity, parentActivity.getResources()
                                .getString(R.string.no_internet_connection), 
                                Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v(LOG_TAG, "onResume");
        // Resume also runs on return from the sign-in screen. With the Dropbox route chosen, a
        // stored token only updates the title, while a missing token is looked up in the sign-in
        // result.
        if (backupType == Enums.BackupType.DROPBOX) {
            /*
             * This part is being called after the authentication is done
             */
            //Check if access token is available
            dropboxAccessToken = preference.getString("dropbox_access_token", "");
            if(dropboxAccessToken == null || dropboxAccessToken.trim().length() < 1){
                txtDropboxTitleLabel.setText(getResources().getString(R.string.backup_title1_dropbox));//If no account is linked
                try {
                    // getOAuth2Token gives the token from the last finished sign-in, or null if
                    // there is none; with null nothing else changes and the not-linked title
                    // stays.
                    dropboxAccessToken = Auth.getOAuth2Token();
                    if (dropboxAccessToken != null) {
                        DropboxClientFactory.init(dropboxAccessToken);

                        //Save the access token
                        if(prefEditor != null){
                            prefEditor.putString("dropbox_access_token", dropboxAccessToken);
                            // commit writes synchronously, so the token is stored before the list
                            // screen opens; that screen hands the same preferences to its
                            // DropboxTask.
                            prefEditor.commit();
                        }

                        //change title
                        txtDropboxTitleLabel.setText(getResources().getString(R.string.backup_title_dropbox));

                        //List dropbox folder
                        listDropboxFolder();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                txtDropboxTitleLabel.setText(getResources().getString(R.string.backup_title_dropbox));
            }

        }
    }

    /**
     * Adds a new DropboxFragment in the activity's settings_fragment_container and registers this
     * fragment as its listener, so an unlink is reported back here. The back stack name
     * dropboxfragment is the one DropboxFragment pops on unlink. The cast needs a FragmentActivity
     * host, and any failure, including a ClassCastException, is only logged.
     */
    private void listDropboxFolder(){
        try {
            DropboxFragment dropboxFragment = new DropboxFragment();
            dropboxFragment.setDropboxListener(this);
            FragmentActivity fragmentActivity = (FragmentActivity) parentActivity;
            FragmentTransaction transaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.animation_slide1, R.anim.tab_animation_slide_out_left,
                    R.anim.animation_slide1,R.anim.tab_animation_slide_out_left);
            transaction.add(R.id.settings_fragment_container, dropboxFragment);
            transaction.addToBackStack("dropboxfragment");
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by DropboxFragment after it has committed an empty token and name and popped itself,
     * so the re-read below finds an empty token and switches the label to the not-linked title.
     */
    @Override
    public void onUnlinkAccount() {
        // The finished sign-in stays in AuthActivity.result, so onResume must not look for a new
        // token again until the Dropbox panel is tapped.
        backupType = null;
        //Check if access token is removed in shared preference
        dropboxAccessToken = preference.getString("dropbox_access_token", "");
        if(dropboxAccessToken == null || dropboxAccessToken.trim().length() < 1){
            txtDropboxTitleLabel.setText(getResources().getString(R.string.backup_title1_dropbox));//If no account is linked
        }

        //Remove user reference
        try {
            // revoke runs after the local state is reset; if it throws, the failure is only logged
            // and the screen still shows the account as unlinked.
            DropboxClientFactory.revoke();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }


    /**
     * Applies night colours to the root, the header and both panels, then passes the view to
     * ThemeUtils for its text views. Any exception stops the recolouring at that step and is only
     * logged.
     */
    private void setNightTheme(View view) {
        try {
            view.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.primary_background_nightmode));
            view.findViewById(R.id.backup_restore_header_panel).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.title_bg_color_night));
            int panelBgColor = ContextCompat.getColor(getContext(),R.color.panel_background_nightmode);
            view.findViewById(R.id.email_backup_Panel).setBackgroundColor(panelBgColor);
            view.findViewById(R.id.dropbox_backup_Panel).setBackgroundColor(panelBgColor);
            ThemeUtils.applyNightModeToAllTextViews(view);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void onStoragePermissionGranted(){
    }
}
