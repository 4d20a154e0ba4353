/*
 * Lists the backup files in the linked Dropbox account and lets the user upload a new backup,
 * restore a chosen file or unlink the account. Each network action first checks connectivity and
 * shows the shared progress dialog if one exists. It then runs a DropboxTask built from the
 * preferences and this fragment, which receives results through the DropboxTaskListener callbacks.
 * A listing arrives item by item in pendingList and is copied into the adapter's list, sorted
 * newest first, only when it completes. A downloaded file is handed to the BackupRestore activity
 * under request code 99, and its result decides between finishing and restarting from device
 * selection or clearing the selection.
 */
package nl.belnotro.aeroweather.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Comparator;

import nl.belnotro.aeroweather.DeviceSelectionActivity;
import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.activity.BackupRestore;
import nl.belnotro.aeroweather.adapters.DropboxItemListAdapter;
import nl.belnotro.aeroweather.backup.BackupData;
import nl.belnotro.aeroweather.backup.DropboxItem;
import nl.belnotro.aeroweather.listeners.DropboxListener;
import nl.belnotro.aeroweather.listeners.DropboxTaskListener;
import nl.belnotro.aeroweather.loaders.DropboxTask;
import nl.belnotro.aeroweather.loaders.PreferenceLoader;
import nl.belnotro.aeroweather.utils.CommonFunctions;

public class DropboxFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener, DropboxTaskListener {
    TextView txtAccountName;
    /**
     * A TextView used as a button. setButtonState changes only its colour, so it stays clickable,
     * and the restore branch itself ignores taps when nothing is selected.
     */
    TextView restoreButton;
    ListView fileListView;
    SharedPreferences preference;
    SharedPreferences.Editor prefEditor;
    Activity parentActivity;

    /**
     * Item chosen in the list; null means nothing is chosen.
     */
    DropboxItem selectedFile;
    String dropboxName;
    private static String LOG_TAG = "DropboxFragment";
    View emptyView;
    /**
     * Built over fileList in onCreateView. That list object is only cleared and refilled, never
     * replaced, so the adapter always sees the current items.
     */
    DropboxItemListAdapter fileListAdapter;
    /**
     * Created once by the first online listing as an indeterminate, non-cancelable dialog and
     * reused afterwards. Backup and restore show it only if it exists, so before any listing they
     * run without it.
     */
    ProgressDialog progressDialog;
    /**
     * List handed to the adapter. It is refilled from pendingList when a listing completes.
     */
    ArrayList<DropboxItem> fileList = new ArrayList<DropboxItem>();
    /**
     * Items collected by onFileList during a listing. Cleared at the start of every listing.
     */
    private ArrayList<DropboxItem> pendingList = new ArrayList<DropboxItem>();

    /**
     * Set by BackupRestoreFragment and used only to report an unlink.
     */
    DropboxListener dListener;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentActivity = getActivity();
        View view = inflater.inflate(R.layout.dropbox, null);

        txtAccountName = (TextView) view.findViewById(R.id.txtAccountName);
        restoreButton = (TextView) view.findViewById(R.id.dropbox_restore_button);
        fileListView = (ListView) view.findViewById(R.id.lstDropboxFileList);
        emptyView = view.findViewById(R.id.dropbox_list_empty_view);
        // The empty view shows the no-backup message while the list is empty; listDropboxFiles
        // overwrites the same text with a not-loaded message when offline.
        if(emptyView != null){
            TextView txtEmptyText = (TextView)emptyView.findViewById(R.id.dropbox_empty_view_text);
            txtEmptyText.setText(parentActivity.getResources()
                    .getString(R.string.dropbox_no_backup_file_message));
            fileListView.setEmptyView(emptyView);
        }

        view.findViewById(R.id.dropbox_backup_button).setOnClickListener(this);
        restoreButton.setOnClickListener(this);
        view.findViewById(R.id.dropbox_unlink_button).setOnClickListener(this);
        view.findViewById(R.id.dropbox_view).setOnClickListener(this);

        preference = parentActivity.getSharedPreferences(PreferenceLoader.SHARED_PREF_NAME,
                Context.MODE_PRIVATE);
        prefEditor = preference.edit();
        dropboxName = preference.getString("dropbox_name", "");
        
        // The stored name is shown at once and refreshed from preferences when a listing
        // completes.
        txtAccountName.setText(dropboxName);

        fileListAdapter = new DropboxItemListAdapter(parentActivity, R.layout.dropbox_item, fileList);
        fileListView.setAdapter(fileListAdapter);
        fileListView.setOnItemClickListener(this);
        try {
            // The first listing starts as soon as the view is built, and its items arrive later
            // through onFileList and onFileListComplete.
            listDropboxFiles();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With no selection, this paints the restore button in the disabled colour.
        setButtonState();
        return view;
    }

    @Override
    public void onClick(View v) {
        
        switch(v.getId()){
            // Taps on the dropbox_view area clear the current selection.
            case R.id.dropbox_view:
                resetDropboxItemSelection();
                break;
            case R.id.dropbox_backup_button:
                Log.v(LOG_TAG, "Backup to dropbox");
                try {
                    Log.v(LOG_TAG, "Delete backup file if any created");
                    // Same clean-up as the email route: the earlier generated backup file is
                    // deleted and the static path cleared before a new file is made.
                    if(CommonFunctions.createdBackupFilePath != null){
                        CommonFunctions.deleteFile(CommonFunctions.createdBackupFilePath);
                        CommonFunctions.createdBackupFilePath = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(CommonFunctions.checkInternetConnection(this.parentActivity)){
                    try {
                        if(progressDialog != null){
                            progressDialog.show();
                        }
                        // generateFileFromUserData produces a local file whose path is uploaded.
                        // If building the file or starting the task throws, the dialog is
                        // dismissed here; otherwise onUploadComplete or onUploadFailed ends it.
                        BackupData backupData = new BackupData();
                        Uri backupFileUri = backupData.generateFileFromUserData();
                        String fileToUpload = backupFileUri.getPath();
                        new DropboxTask(preference, this).getUploadFileTask().execute(fileToUpload);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if(progressDialog != null){
                            progressDialog.dismiss();
                        }
                    }
                }else{
                    //Toast no intenet connection
                    Toast.makeText(parentActivity, parentActivity.getResources()
                            .getString(R.string.check_internet_connection), 
                            Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.dropbox_restore_button:
                // With no selection the tap does nothing. The file is fetched by its name, and
                // onDownloadComplete or onDownloadFailed dismisses the dialog.
                if(selectedFile != null){
                    if(CommonFunctions.checkInternetConnection(this.parentActivity)){
                        try {
                            if(progressDialog != null){
                                progressDialog.show();
                            }
                            new DropboxTask(preference, this).getDownloadFileTask().execute(selectedFile.name);
                        } catch (Exception e) {
                            e.printStackTrace();
                            if(progressDialog != null){
                                progressDialog.dismiss();
                            }
                        }
                    }else{
                        //Toast no intenet connection
                        Toast.makeText(parentActivity, parentActivity.getResources()
                                .getString(R.string.check_internet_connection), 
                                Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.dropbox_unlink_button:
                Log.v(LOG_TAG, "Unlink dropbox account");
                try {
                    // Unlinking is refused offline, and the stored account stays as it is.
                    if(CommonFunctions.checkInternetConnection(this.parentActivity)){
                        //Remove account details from shared preference
                        if(prefEditor != null){
                            // Token and name are cleared and committed before the listener runs,
                            // because BackupRestoreFragment.onUnlinkAccount re-reads the token to
                            // pick its label.
                            prefEditor.putString("dropbox_access_token", "");
                            prefEditor.putString("dropbox_name", "");
                            prefEditor.commit();
                        }
                        //Go back to Backup fragment and revoke account
                        FragmentActivity fragmentActivity = (FragmentActivity) parentActivity;
                        FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
                        // Pops the entry named dropboxfragment and everything above it, which
                        // removes this fragment from the screen.
                        fragmentManager.popBackStack("dropboxfragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        
                        if(dListener != null){
                            dListener.onUnlinkAccount();
                        }
                    }else{
                        //Toast no intenet connection
                        Toast.makeText(parentActivity, parentActivity.getResources()
                                .getString(R.string.check_internet_connection), 
                                Toast.LENGTH_LONG).show();
                    }
                    
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
                
        }
    }

    @Override
    public void onItemClick(AdapterView<?> av, View v, int position, long id) {
        // The adapter is given the chosen item so its row can be drawn as selected, and the
        // restore button colour follows the new selection.
        selectedFile = (DropboxItem)fileListAdapter.getItem(position);
        fileListAdapter.setSelectedItem(selectedFile);
        fileListAdapter.notifyDataSetChanged();
        Log.v(LOG_TAG, "Selected file : "+selectedFile.name);
        setButtonState();
    }

    public void setDropboxListener(DropboxListener dListener){
        this.dListener = dListener;
    }

    private void listDropboxFiles(){
        Log.v(LOG_TAG, "Going to list files in dropbox");
        // pendingList is emptied before the task starts, so items from an earlier listing are not
        // merged into this one.
        pendingList.clear();
        if(CommonFunctions.checkInternetConnection(this.parentActivity)){
            // Only the first listing creates and shows the dialog. An existing dialog is not shown
            // again here, so a reload after an upload relies on the dialog the upload already
            // showed.
            if(progressDialog == null){
                progressDialog = ProgressDialog.show(parentActivity, "",
                        getResources().getString(R.string.loading), true,false);
            }
            new DropboxTask(preference, this).getListFilesTask().execute();
        }else{
            if(progressDialog != null){
                progressDialog.dismiss();
            }
            //Toast no intenet connection
            Toast.makeText(parentActivity, parentActivity.getResources()
                    .getString(R.string.check_internet_connection), 
                    Toast.LENGTH_LONG).show();
            // Offline, the empty text switches to the not-loaded message so an empty list is not
            // taken to mean there are no backups.
            TextView txtEmptyText = (TextView)emptyView.findViewById(R.id.dropbox_empty_view_text);
            txtEmptyText.setText(this.parentActivity.getResources()
                    .getString(R.string.dropbox_data_not_loaded_message));
        }
    }

    /**
     * Ends a listing by dismissing the dialog before the adapter refresh, so the dialog closes
     * even if the refresh throws.
     */
    private void updateUIList(){
        if(progressDialog != null){
            progressDialog.dismiss();
        }
        try {
            Log.v(LOG_TAG, "We have "+fileList.size() +" files in the App folder");
            fileListAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFileList(DropboxItem dbi) {
        // Items are only collected here; the visible list changes once onFileListComplete runs.
        pendingList.add(dbi);
    }

    @Override
    public void onFileListComplete() {
        // Re-reads the name from the preferences the task was built with, so the label shows
        // whatever name they hold when the listing ends.
        txtAccountName.setText(preference.getString("dropbox_name", ""));
        // Refilling in place keeps the adapter bound to the same list object.
        fileList.clear();
        fileList.addAll(pendingList);
        fileListAdapter.notifyDataSetChanged();
        try {
            Comparator<DropboxItem> compare = new Comparator<DropboxItem>() {
                @Override
                public int compare(DropboxItem lhs, DropboxItem rhs) {
                    // The arguments are reversed to sort newest first. If lhs was modified before
                    // rhs, rhs.compareTo(lhs) is positive, so lhs sorts after rhs.
                    return rhs.modified.compareTo(lhs.modified);
                }
            };
            fileListAdapter.sort(compare);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            updateUIList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The upload's dialog stays up through this reload and is dismissed by updateUIList when the
     * listing completes, or at once if the device is now offline.
     */
    @Override
    public void onUploadComplete() {
        //Reload file list
        listDropboxFiles();
    }

    @Override
    public void onUploadFailed(Exception ex) {
        // Dialog and toast are handled inside runOnUiThread, so they run on the main thread
        // whichever thread reports the failure.
        parentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(progressDialog != null){
                    progressDialog.dismiss();
                }
                //Show error message
                Toast.makeText(parentActivity, "Something failed while uploading the file", 
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDownloadComplete(Uri fileUri) {
        try {
            // The dialog is closed even when the uri is null, in which case nothing else happens.
            if(progressDialog != null){
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.v(LOG_TAG, "File saved path : "+fileUri);
        if(fileUri != null){
            try {
                // The uri is also kept statically so that onActivityResult can delete the
                // downloaded copy afterwards.
                CommonFunctions.restoreFileUri = fileUri;
                Intent intent = new Intent(parentActivity, BackupRestore.class);
                intent.setData(fileUri);
                intent.putExtra("isFromApp", true);
                // The file uri plus isFromApp open BackupRestore for a restore, and request code
                // 99 routes its result to onActivityResult.
                startActivityForResult(intent, 99);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDownloadFailed(Exception ex) {
        parentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if(progressDialog != null){
                    progressDialog.dismiss();
                }
                //Show error message
                Toast.makeText(parentActivity, "Something failed while fetching the file", 
                        Toast.LENGTH_SHORT).show();

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) { 
        super.onActivityResult(requestCode, resultCode, data); 

        // The downloaded copy is deleted for any result code once BackupRestore returns.
        if(requestCode == 99){
            Log.v(LOG_TAG, "Restore uri : "+CommonFunctions.restoreFileUri);
            if(CommonFunctions.restoreFileUri != null){
                CommonFunctions.deleteFile(CommonFunctions.restoreFileUri);
            }
            if(resultCode == Activity.RESULT_OK){
                // On success, the host activity is finished and DeviceSelectionActivity is started
                // with that activity as Context, so the user starts over from device selection.
                parentActivity.finish();
                restartApp();
            }else if(resultCode == Activity.RESULT_CANCELED){
                //Show error message
                Toast.makeText(parentActivity, "Restore cancelled", 
                        Toast.LENGTH_SHORT).show();
                // A cancelled restore clears the selection so that restore is greyed out again.
                resetDropboxItemSelection();
            }else if(resultCode == Activity.RESULT_FIRST_USER){
                //restore failed
                Log.v(LOG_TAG, "Restore failed");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Starts DeviceSelectionActivity from the host activity, and a failure to start it is only
     * logged.
     */
    private void restartApp(){
        try {
            Intent intent = new Intent(parentActivity, DeviceSelectionActivity.class);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows whether restore is available by text colour only: the normal colour with a selection
     * and the disabled colour without one.
     */
    private void setButtonState(){
        try {
            if(selectedFile != null){
                restoreButton.setTextColor(parentActivity.getResources().getColor(R.color.text_color));
            }else{
                restoreButton.setTextColor(parentActivity.getResources().getColor(R.color.disabled_text_color));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the selection in both the field and the adapter, redraws the rows and greys out
     * restore. It runs after background taps and after a cancelled restore.
     */
    private void resetDropboxItemSelection(){
        try {
            selectedFile = null;
            fileListAdapter.setSelectedItem(null);
            fileListAdapter.notifyDataSetChanged();
            setButtonState();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
