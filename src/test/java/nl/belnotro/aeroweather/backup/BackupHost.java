package nl.belnotro.aeroweather.backup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.AuthActivity;
import com.dropbox.core.http.OkHttp3Requestor;
import com.dropbox.core.v2.DbxClientV2;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.activity.PreferencesScreenActivity;
import nl.belnotro.aeroweather.entity.Group;
import nl.belnotro.aeroweather.entity.Station;
import nl.belnotro.aeroweather.host.AppHost;
import nl.belnotro.aeroweather.host.HostNetwork;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * Host part of the backup tests: the settings screen opened from the group list with its controller
 * kept (so the host can pause and resume it as a device does around another app), activity results
 * handed back, and the Dropbox sign-in stand-in.
 */
class BackupHost {
    /** "Group: CODE CODE" for each group in the order the group list shows them. */
    static List<String> groups() {
        List<String> result = new ArrayList<>();
        for (Group group : new Group().getAllGroups(null)) {
            StringBuilder line = new StringBuilder(group.name + ":");
            for (Station station : group.getStations(null)) line.append(' ').append(station.Code);
            result.add(line.toString());
        }
        return result;
    }

    /** Taps the settings button of the group list and then "Backup and restore" in the settings. */
    static ActivityController<PreferencesScreenActivity> openBackupScreen(Activity groupList) {
        AppHost.click(groupList.getWindow().getDecorView(), R.id.station_group_list_info_button);
        Intent settings = shadowOf(AppHost.app()).getNextStartedActivity();
        ActivityController<PreferencesScreenActivity> controller =
                Robolectric.buildActivity(PreferencesScreenActivity.class, settings).setup();
        AppHost.idle(1);
        AppHost.click(controller.get().getWindow().getDecorView(), R.id.settings_page_backup_Panel);
        return controller;
    }

    /** What the system does when an activity started for a result finishes: the caller gets its result. */
    static void returnResult(Activity caller, Activity finished) {
        Intent request = finished.getIntent();
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        AppHost.idle(1);
    }

    /**
     * The sign-in stand-in: what the Dropbox SDK's AuthActivity leaves when a sign-in finishes
     * (AuthActivity.result, read by Auth.getOAuth2Token()), and the app's one client pointed at the
     * replacement server: an OkHttp client that sends https://api.dropboxapi.com/... and
     * https://content.dropboxapi.com/... to http://127.0.0.1:PORT/HOST/...
     */
    static void signIn(String token) throws Exception {
        HttpUrl server = HttpUrl.get(HostNetwork.install());
        OkHttpClient client = OkHttp3Requestor.defaultOkHttpClientBuilder()
                .addInterceptor(chain -> {
                    HttpUrl url = chain.request().url();
                    HttpUrl local = server.newBuilder().addPathSegment(url.host())
                            .addEncodedPathSegments(url.encodedPath().substring(1)).encodedQuery(url.encodedQuery()).build();
                    return chain.proceed(chain.request().newBuilder().url(local).build());
                })
                .build();
        DbxRequestConfig config = DbxRequestConfig.newBuilder("PilotWeather")
                .withHttpRequestor(new OkHttp3Requestor(client)).build();
        Field field = DropboxClientFactory.class.getDeclaredField("sDbxClient");
        field.setAccessible(true);
        field.set(null, new DbxClientV2(config, token));
        AuthActivity.result = new Intent()
                .putExtra(AuthActivity.EXTRA_ACCESS_TOKEN, "oauth2:")
                .putExtra(AuthActivity.EXTRA_ACCESS_SECRET, token)
                .putExtra(AuthActivity.EXTRA_UID, "3235641");
    }
}
