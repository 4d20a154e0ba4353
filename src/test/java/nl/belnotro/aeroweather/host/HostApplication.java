package nl.belnotro.aeroweather.host;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

import androidx.appcompat.app.AppCompatDelegate;

import nl.belnotro.aeroweather.AeroweatherApplication;

/**
 * The app's own application, started as in a fresh process: the host clears what an earlier test left
 * in the app's static fields (singletons, open databases) before the app's onCreate runs.
 * robolectric.properties names this class.
 */
public class HostApplication extends AeroweatherApplication {

    private static final String[] STATIC_STATE = {
            "nl.belnotro.aeroweather.loaders.PreferenceLoader",
            "nl.belnotro.aeroweather.db.AeroweatherDatabaseAdapter",
            "nl.belnotro.aeroweather.db.StationDatabaseAdapter",
            "nl.belnotro.aeroweather.entity.Country",
            "nl.belnotro.aeroweather.backup.DropboxClientFactory",
            "nl.belnotro.aeroweather.AeroweatherApplication",
            "nl.belnotro.aeroweather.AeroWeather",
            "nl.belnotro.aeroweather.utils.CommonFunctions",
            "nl.belnotro.aeroweather.utils.Extras",
            "com.sparklingapps.inapp.AeroWeatherInAppRepository",
    };

    @Override
    public void onCreate() {
        for (String name : STATIC_STATE) {
            try {
                for (Field field : Class.forName(name).getDeclaredFields()) {
                    int m = field.getModifiers();
                    if (!Modifier.isStatic(m) || field.getType().isPrimitive() || field.getName().contains("TAG")) continue;
                    field.setAccessible(true);
                    if (!Modifier.isFinal(m)) {
                        field.set(null, null);
                    } else if (field.get(null) instanceof Map) {
                        ((Map<?, ?>) field.get(null)).clear();
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        com.dropbox.core.android.AuthActivity.result = null; // a finished Dropbox sign-in of an earlier test
        try { // AppCompat's list of live activities and its night mode
            Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
            delegates.setAccessible(true);
            ((Collection<?>) delegates.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        super.onCreate();
    }
}
