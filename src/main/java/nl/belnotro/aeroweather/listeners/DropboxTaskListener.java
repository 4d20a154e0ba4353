/*
 * Receives DropboxTask results: each backup file found, the end of listing, and upload or download
 * outcomes. Both failure callbacks are invoked from the worker thread.
 */
package nl.belnotro.aeroweather.listeners;

import android.net.Uri;

import nl.belnotro.aeroweather.backup.DropboxItem;

public interface DropboxTaskListener {
    public void onFileList(DropboxItem item);
    public void onFileListComplete();
    public void onUploadComplete();
    public void onDownloadComplete(Uri fileUri);
    public void onDownloadFailed(Exception e);
    public void onUploadFailed(Exception e);
}
