package nl.belnotro.aeroweather.weather;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.host.AppHost;

/** Report times and what the station list shows, for the weather tests. */
final class Stations {

    private Stations() {
    }

    /** The "ddHHmm" of a report issued the given minutes ago (real UTC time, as the app's clocks read it). */
    static String ago(int minutes) {
        return ZonedDateTime.now(ZoneOffset.UTC).minusMinutes(minutes).format(DateTimeFormatter.ofPattern("ddHHmm"));
    }

    /** The "ddHH" of a whole hour from now (negative: before now), for TAF periods. */
    static String hour(int hours) {
        return ZonedDateTime.now(ZoneOffset.UTC).plusHours(hours).format(DateTimeFormatter.ofPattern("ddHH"));
    }

    static List<String> texts(Activity activity) {
        return AppHost.texts(activity.getWindow().getDecorView());
    }

    /** The texts of the station list row that shows the given code. */
    static List<String> row(Activity list, String code) {
        ListView rows = list.findViewById(R.id.station_list_listview);
        for (int i = 0; i < rows.getChildCount(); i++) {
            List<String> texts = AppHost.texts(rows.getChildAt(i));
            if (texts.contains(code)) return texts;
        }
        throw new AssertionError("no row " + code + " in " + texts(list));
    }

    /** Waits until the list has finished loading: its progress bar is gone and the update label is back. */
    static void loaded(Activity list) throws InterruptedException {
        View label = list.findViewById(R.id.station_list_updated_label);
        AppHost.waitUntil(() -> label.getVisibility() == View.VISIBLE
                && list.findViewById(R.id.station_list_refresh_button).isEnabled(), 30);
        AppHost.idle(1);
    }

    /** The age a row shows ("25 min"), in minutes; -1 if it shows none. */
    static int age(List<String> row) {
        for (String text : row) {
            if (text.matches("\\d+ min")) return Integer.parseInt(text.split(" ")[0]);
        }
        return -1;
    }
}
