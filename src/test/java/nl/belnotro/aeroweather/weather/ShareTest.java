/*
 * Checks the text of share intents, first from the station list and then from the details screen.
 * Three stations are seeded with reports timed relative to now, and the list's Send item is
 * checked to produce one mail body with a block per station. In the details, the share helper
 * opens the share panel's dialog, picks an entry by index and takes the started intent. Index 0
 * gives mail, and indexes 1 and 2 give the METAR and TAF SMS.
 */
package nl.belnotro.aeroweather.weather;

import static nl.belnotro.aeroweather.weather.Stations.ago;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.entity.Group;
import nl.belnotro.aeroweather.host.AppHost;

/** Share the reports by mail from the list, and by mail and SMS from the details. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void mailAndSmsIntentsCarryTheReports() throws Exception {
        Group group = AppHost.group("Stations", 1);
        // Report times are built relative to now with the Stations helpers, so the expected
        // strings match whatever the app stores.
        String eham = "EHAM " + ago(20) + "Z 03004KT 0400 FG VV001 06/05 Q1028";
        String ehamTaf = "EHAM " + ago(80) + "Z " + Stations.hour(-1) + "/" + Stations.hour(23) + " 03004KT 0400 FG VV001";
        AppHost.addStation(group, "EHAM", eham, ehamTaf);
        // "--" as TAF appears in the mail as "TAF : no data available".
        AppHost.addStation(group, "EGLL", "EGLL " + ago(20) + "Z 19016G28KT 6000 -RA BKN012 11/09 Q1013", "--");
        AppHost.addStation(group, "EDDF", "EDDF " + ago(20) + "Z 04007KT 9999 NSC 08/01 Q1029", "--");

        // the list's overflow menu "Send": one block per station (a free list has an ad row after the second station)
        AppHost host = new AppHost();
        Activity list = host.launchMain();
        Stations.loaded(list);
        AppHost.click(list.getWindow().getDecorView(), R.id.menuOverflow);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.main_menu_item_send));
        Intent mail = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // Station blocks are separated by four line breaks, and within a block the METAR and TAF
        // follow the name after blank lines.
        assertTrue(body, body.startsWith("Amsterdam Schiphol(EHAM/AMS)\n\nMETAR : " + eham + "\n\nTAF : " + ehamTaf + "\n\n\n\n"
                + "London Heathrow(EGLL/LHR)\n\nMETAR : EGLL ") && body.contains("TAF : no data available\n\n\n\nFrankfurt Main(EDDF/FRA)"));
        // Counts the occurrences of the name; it must be 1, so the ad row does not add a second
        // Heathrow block.
        assertEquals(1, body.split("London Heathrow").length - 1);

        // details: the share panel's menu offers mail, METAR SMS and TAF SMS
        AppHost.tap(list.findViewById(R.id.station_list_listview), 0);
        Activity details = host.follow();
        assertEquals("Amsterdam Schiphol(EHAM/AMS)\n\nMETAR : " + eham + "\n\nTAF : " + ehamTaf,
                share(details, 0, Intent.ACTION_SEND).getStringExtra(Intent.EXTRA_TEXT).split("\n\n\n\n")[0]);
        Intent sms = share(details, 1, Intent.ACTION_SENDTO);
        // The SMS is addressed to "sms:" with no number, and the text is passed as the sms_body
        // extra.
        assertEquals("sms:", sms.getDataString());
        assertEquals("Amsterdam Schiphol\nMETAR: " + eham, sms.getStringExtra("sms_body"));
        assertEquals("Amsterdam Schiphol\nTAF: " + ehamTaf, share(details, 2, Intent.ACTION_SENDTO).getStringExtra("sms_body"));
    }

    /** Taps the share panel, then the given entry of its menu; returns the intent the app starts. */
    private static Intent share(Activity details, int entry, String action) {
        // Each call reopens the share panel, so the helper can be used several times in a row.
        AppHost.click(details.getWindow().getDecorView(), R.id.fifthPanel);
        ListView entries = ((AlertDialog) AppHost.dialog()).getListView();
        // The entry's child view, position and id are all the same index, which matches item i of
        // the dialog list.
        entries.performItemClick(entries.getChildAt(entry), entry, entry);
        AppHost.idle(1);
        // The intent is taken from the queue, so each call sees only the intent its own entry
        // started.
        Intent intent = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        return intent;
    }
}
