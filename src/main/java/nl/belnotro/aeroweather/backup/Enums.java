/*
 * Two small enums: button enabled state and backup channel.
 */
package nl.belnotro.aeroweather.backup;

public class Enums {

    public enum ButtonState {
        ENABLED,
        DISABLED
    }

    public enum BackupType {
        EMAIL,
        DROPBOX
    }
}
