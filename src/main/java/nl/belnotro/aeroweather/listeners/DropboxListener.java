/*
 * Single callback fired when the linked Dropbox account is unlinked.
 */
package nl.belnotro.aeroweather.listeners;

public interface DropboxListener {
    public void onUnlinkAccount();
}
