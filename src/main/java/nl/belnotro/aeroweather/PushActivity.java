/*
 * Shows a push notification's title and message in a non-cancelable dialog, reading them from the
 * Bundle in the PAYLOAD extra under the keys DeviceSelectionActivity writes. With no intent or no
 * payload the activity finishes at once. Each button finishes it; only a FLAG of googleplay adds
 * an Ok button that opens the store page for PACKAGE_NAME.
 */
package nl.belnotro.aeroweather;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

public class PushActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pushactivity);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle pushBundle = intent.getBundleExtra("PAYLOAD");
            if (pushBundle != null)
                showPushnotificationDialog(pushBundle);
            else
                finish();
        } else
            finish();
    }

    public void showPushnotificationDialog(Bundle pushBundle) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(
                this);
        final String FLAG = pushBundle.getString("FLAG");
        final String packageName = pushBundle.getString("PACKAGE_NAME");
        builder.setTitle(pushBundle.getString("TITLE"));
        builder.setMessage(pushBundle.getString("DESCRIPTION"))
                .setCancelable(false);
        // FLAG is checked for null first; any other value leaves Cancel as the only button.
        if (FLAG != null && FLAG.equals("googleplay"))
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    // When no app can handle the market URI the exception is caught and a toast
                    // shown; finish runs in both cases.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                .parse("market://details?id=" + packageName)));
                    } catch (Exception e) {
                        Toast.makeText(PushActivity.this,
                                "Can't open google playstore", Toast.LENGTH_SHORT).show();
                    }
                    finish();
                }
            });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                finish();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
