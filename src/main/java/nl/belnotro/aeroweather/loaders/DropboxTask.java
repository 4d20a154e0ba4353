/*
 * Wraps Dropbox backup operations in three prebuilt AsyncTasks: listing .aaw backup files,
 * uploading a local file, and downloading a named file into the app directory. The constructor
 * stores the preferences and listener, initializes the client factory with the stored access token
 * and keeps the resulting client, which all three tasks share. Results flow back through
 * DropboxTaskListener, and listed files arrive one at a time as progress updates. Each task is
 * created once per instance, and an AsyncTask can be executed only once, so repeating an operation
 * needs a new DropboxTask.
 */
package nl.belnotro.aeroweather.loaders;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.WriteMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

import nl.belnotro.aeroweather.AeroweatherApplication;
import nl.belnotro.aeroweather.backup.DropboxClientFactory;
import nl.belnotro.aeroweather.backup.DropboxItem;
import nl.belnotro.aeroweather.listeners.DropboxTaskListener;
import nl.belnotro.aeroweather.utils.CommonFunctions;

public class DropboxTask {

    /**
     * Shared by all three tasks; the constructor is the only place this class assigns it.
     */
    DbxClientV2 dropboxClient;

    private DropboxTaskListener dropboxTaskListener;

    SharedPreferences preference;
    /**
     * Made once from the preferences and used only to save the account display name during
     * listing.
     */
    SharedPreferences.Editor prefEditor;

    private static String LOG_TAG = "DropboxTask";

    public DropboxTask(SharedPreferences preference, DropboxTaskListener dropboxTaskListener){

        setPreference(preference);

        setDropboxTaskListener(dropboxTaskListener);

        // When no token is saved, an empty string is passed to the factory.
        DropboxClientFactory.init(preference.getString("dropbox_access_token", ""));

        dropboxClient = DropboxClientFactory.getClient();
    }

    private void setPreference(SharedPreferences preference){
        this.preference = preference;
        this.prefEditor = preference.edit();
    }

    private void setDropboxTaskListener(DropboxTaskListener dropboxTaskListener){
        this.dropboxTaskListener = dropboxTaskListener;
    }

    private String getDropboxFolderPath(){
       // Falls back to /PilotWeather when no folder path is saved, which is the same folder
       // copyOldFiles moves files into.
       return preference.getString("dropbox_folder_path","/PilotWeather");
    }

    private AsyncTask<Void, DropboxItem, Void> listFilesTask = new AsyncTask<Void, DropboxItem, Void>() {
        @Override
        protected Void doInBackground(Void... params) {

            // Without a client nothing is listed, but onPostExecute still reports completion.
            if (dropboxClient != null) {

                if(prefEditor != null){
                    try {
                        // Saves the account display name with a synchronous commit. Any failure is
                        // printed and listing continues.
                        prefEditor.putString("dropbox_name",dropboxClient.users().getCurrentAccount().getName().getDisplayName());
                        prefEditor.commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                try {

                    if (dropboxClient != null) {

                        try {
                            // Old backups are moved before listing, so they appear in this same
                            // listing when the configured folder is /PilotWeather.
                            copyOldFiles(dropboxClient);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        ListFolderResult dropboxFileList = dropboxClient.files().listFolder(getDropboxFolderPath());
                        if (dropboxFileList != null) {
                            List<Metadata> entries = dropboxFileList.getEntries();
                            Log.v(LOG_TAG, "entry count : " + entries.size());
                            for (Metadata metadata : entries) {

                                if (metadata instanceof FileMetadata) {
                                    // Takes the text after the last dot, trims it and compares it
                                    // case-sensitively: backup.aaw passes and backup.AAW does not.
                                    // A name with no dot is compared whole, because lastIndexOf
                                    // returns -1 and substring(0) keeps everything.
                                    if (metadata.getName().substring(metadata.getName().lastIndexOf(".") + 1).trim().equals("aaw")) {
                                        DropboxItem dropboxItem = new DropboxItem();
                                        dropboxItem.isFolder = false;
                                        dropboxItem.name = metadata.getName();
                                        dropboxItem.modified = ((FileMetadata) metadata).getClientModified();
                                        // Each match reaches onProgressUpdate on the main thread
                                        // as its own call, which is why only dropboxItems[0] is
                                        // read there.
                                        publishProgress(dropboxItem);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e1) {
                    // A listing error is only printed. The listener still gets onFileListComplete
                    // after whatever items were published before the error.
                    e1.printStackTrace();
                }
            }
            return null;
        }


        @Override
        protected void onProgressUpdate(DropboxItem... dropboxItems) {
            super.onProgressUpdate(dropboxItems);
            if(dropboxTaskListener != null){
                dropboxTaskListener.onFileList(dropboxItems[0]);
            }
        }

        @Override
        protected void onPostExecute(Void s) {
            super.onPostExecute(s);
            if(dropboxTaskListener != null){
                dropboxTaskListener.onFileListComplete();
            }
        }
    };

    // Moves backup files from the old "/AeroWeather" folder to "/PilotWeather"
    private void copyOldFiles(DbxClientV2 dropboxClient) {

        if(dropboxClient!=null) {
            try {
                // If the old folder is missing, this throws and the outer catch absorbs it, so
                // nothing is moved and listing goes on.
                ListFolderResult dropboxFileList = dropboxClient.files().listFolder("/AeroWeather");
                if (dropboxFileList != null) {
                    List<Metadata> entries = dropboxFileList.getEntries();
                    Log.v(LOG_TAG, "entry count : " + entries.size());
                    for (Metadata metadata : entries) {

                        if (metadata instanceof FileMetadata) {
                            if (metadata.getName().substring(metadata.getName().lastIndexOf(".") + 1).trim().equals("aaw")) {
                                try
                                {
                                    // The target is always /PilotWeather, whatever folder path is
                                    // configured. Each move has its own catch, so one failed move
                                    // does not stop the rest.
                                    dropboxClient.files().moveV2(metadata.getPathDisplay(), "/PilotWeather/" + metadata.getName());
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    private AsyncTask<String, String, Boolean> uploadFileTask = new AsyncTask<String, String, Boolean>() {


        @Override
        protected Boolean doInBackground(String... params) {

            try {

                // params[0] is the local file path, and only the part after the last slash becomes
                // the remote name. For example, /a/b/backup.aaw is uploaded as the folder path
                // plus /backup.aaw.
                String filePath = params[0];

                Log.v(LOG_TAG, "Backup file path : " + filePath);

                File backedupFile = new File(filePath);

                try (FileInputStream inputStream = new FileInputStream(backedupFile)) {
                // OVERWRITE replaces any remote file of the same name. Try-with-resources closes
                // the input stream whether or not the upload succeeds.
                FileMetadata metadata = dropboxClient.files().uploadBuilder(getDropboxFolderPath() +"/"+ filePath.substring(filePath.lastIndexOf("/")+1))
                        .withMode(WriteMode.OVERWRITE)
                        .uploadAndFinish(inputStream);
                Log.v(LOG_TAG, "Uploaded file : " + metadata.getName());
                }

            } catch (Exception e) {
                e.printStackTrace();
                // This failure callback runs on the worker thread, not the main thread. Returning
                // false then makes onPostExecute skip onUploadComplete.
                dropboxTaskListener.onUploadFailed(e);
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // The created backup file path is handed to CommonFunctions.deleteFile and then
            // cleared, whether the upload succeeded or failed.
            if(CommonFunctions.createdBackupFilePath!=null)
            {
                CommonFunctions.deleteFile(CommonFunctions.createdBackupFilePath);
                CommonFunctions.createdBackupFilePath = null;
            }

            if (result == true) {
                dropboxTaskListener.onUploadComplete();
            }
        }
    };


    private AsyncTask<String, String, Uri> downloadFileTask = new AsyncTask<String, String, Uri>() {


        @Override
        protected Uri doInBackground(String... params) {

            try {

                // params[0] is the remote file name. The download is written under that same name
                // in the application directory, replacing any local file with that name.
                File aeroWeatherFile = new File(AeroweatherApplication.getDirectory().getAbsolutePath(),params[0]);
                try (FileOutputStream outputStream = new FileOutputStream(aeroWeatherFile)) {
                    dropboxClient.files().downloadBuilder(getDropboxFolderPath()+"/"+params[0]).download(outputStream);
                }
                return Uri.fromFile(aeroWeatherFile);

            } catch (Exception e) {
                e.printStackTrace();
                // Reported on the worker thread. Returning null makes onPostExecute skip
                // onDownloadComplete.
                dropboxTaskListener.onDownloadFailed(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Uri aeroWeatherFile) {
            super.onPostExecute(aeroWeatherFile);
            if (aeroWeatherFile != null) {
                dropboxTaskListener.onDownloadComplete(aeroWeatherFile);
            }
        }
    };

    /**
     * Callers run these single instances themselves, for example getUploadFileTask().execute(path)
     * or getDownloadFileTask().execute(name).
     */
    public AsyncTask<Void, DropboxItem, Void> getListFilesTask() {
        return listFilesTask;
    }

    public AsyncTask<String, String, Boolean> getUploadFileTask() {
        return uploadFileTask;
    }

    public AsyncTask<String, String, Uri> getDownloadFileTask() {
        return downloadFileTask;
    }
}
