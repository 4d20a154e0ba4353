/*
 * Lists webcams near the currently selected station and opens a gallery when one is tapped.
 * onCreateView inflates the list and the "none available" banner, shows a cancelable progress
 * dialog and warns with an alert when there is no network; the load is still attempted. onStart
 * starts a worker thread that builds a request from the station's latitude and longitude, reads
 * the whole response, parses it into webcamList and then posts message 0. messageHandler handles
 * that message on its own thread: it toggles the banner, attaches a new adapter and dismisses the
 * dialog. Clicking an item passes the whole list and the tapped position to WebCamGalary.
 */
package nl.belnotro.aeroweather.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.activity.WebCamGalary;
import nl.belnotro.aeroweather.adapters.WebcamAdapter;
import nl.belnotro.aeroweather.entity.WebCam;
import nl.belnotro.aeroweather.loaders.ServiceConnector;
import nl.belnotro.aeroweather.parsing.WebCamParser;
import nl.belnotro.aeroweather.utils.CommonFunctions;

public class WebCamFragment extends Fragment implements AdapterView.OnItemClickListener {

    private static String LOG_TAG = "WebCamFragment : ";
    SharedPreferences settings;
    SharedPreferences.Editor prefsEditor;
    private ProgressDialog progressDiag;
    private String webCamTravelId;
    /**
     * Replaced as a whole by the worker thread with the parser's result, then read by the handler
     * and by onItemClick. It starts empty, so a failed or skipped fetch leaves the banner shown.
     */
    private ArrayList<WebCam> webcamList = new ArrayList<>();
    private WebcamAdapter webcamAdapter;
    private ListView webcamListView;
    private Context myContext;
    private View webcamNotAvailableBannerView ;


    /**
     * A Handler built with no Looper argument binds to the Looper of the thread that creates the
     * fragment, which is where handleMessage runs.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                try {
                    if(webcamNotAvailableBannerView!= null){
                        // Banner visible only when no webcams were parsed. INVISIBLE still keeps
                        // its space in the layout.
                        webcamNotAvailableBannerView.setVisibility((webcamList.size() == 0) ? View.VISIBLE : View.INVISIBLE);
                    }
                    // A fresh adapter is built for each message. It requires myContext to be an
                    // Activity.
                    webcamAdapter = new WebcamAdapter((Activity) myContext,
                            R.layout.tab_webcam_list_item, webcamList);
                    webcamListView.setAdapter(webcamAdapter);
                    webcamListView.setOnItemClickListener(WebCamFragment.this);
                    webcamAdapter.notifyDataSetChanged();
                    progressDiag.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.tab_webcamscreen, container, false);

        myContext = getActivity();
        // Developer id from resources, appended to the request as the devid parameter.
        webCamTravelId = myContext.getResources().getString(R.string.webcam_travel_developer_id);

        webcamListView = (ListView) view.findViewById(R.id.webcam_listview);
        webcamNotAvailableBannerView = view.findViewById(R.id.webcam_nowebcam_available_banner);

        // An indeterminate, cancelable dialog kept in a field so the handler can dismiss it.
        progressDiag = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.loading), true, true);

        // Only informs the user; onStart still starts the fetch.
        if (!checkInternetConnection()) {
            AlertDialog.Builder dl = new AlertDialog.Builder(myContext);
            dl.setPositiveButton(myContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                     public void onClick(DialogInterface dialog, int which) {
                                         dialog.dismiss();
                                     }
                                 }
            );
            dl.setMessage(myContext.getResources().getString(R.string.no_network));
            dl.show();

        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs every time the fragment starts, so each start triggers a new fetch and a
        // new message.
        new Thread()
        {
            public void run() {
                super.run();
                ServiceConnector serviceConnector = null;
                InputStream xmlObject = null;
                StringBuilder totalFileContentBuilder = null;
                serviceConnector = new ServiceConnector();
                try {
                    // With no selected station no request is made, but the message below is still
                    // sent.
                    if (CommonFunctions.selectedStation != null) {

                        String webCamUrl = "http://api.webcams.travel/rest?method=wct.webcams.list_nearby&devid="
                                + webCamTravelId;
                        webCamUrl += "&lat=" + CommonFunctions.selectedStation.Latitude;
                        webCamUrl += "&lng=" + CommonFunctions.selectedStation.Longitude;
                        // Searches a 30 km radius and asks for JSON, which WebCamParser receives
                        // as a string.
                        webCamUrl += "&radius=30.00&unit=km&format=json";

                        xmlObject = serviceConnector.getResponseStream(webCamUrl);

                        BufferedReader datainputstream = new BufferedReader(
                                new InputStreamReader(xmlObject, "UTF-8"));

                        String line = null;
                        totalFileContentBuilder = new StringBuilder();

                        // readLine drops line terminators, so a space is appended to keep adjacent
                        // lines from running together.
                        while ((line = datainputstream.readLine()) != null) {
                            totalFileContentBuilder.append(line + " ");

                        }
                        WebCamParser webCamParser = new WebCamParser();
                        webcamList = webCamParser.parse(totalFileContentBuilder.toString());

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (xmlObject != null) {
                        try {
                            xmlObject.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Sent on every path, success or failure, so the handler always runs and closes
                // the dialog.
                messageHandler.sendEmptyMessage(0);
            }
        }.start();
    }

    /**
     * Returns false when there is no active network or when it reports not available or not
     * connected.
     */
    private boolean checkInternetConnection() {

        ConnectivityManager connectivity = (ConnectivityManager) myContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = connectivity.getActiveNetworkInfo();

        if (info == null || !info.isAvailable() || !info.isConnected()) {
            Log.v(LOG_TAG, "Internet Connection Not Present");
            return false;

        } else {

            return true;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.v(LOG_TAG, "onitem clicked ");

        Intent webCamGalaryIntent = new Intent(myContext, WebCamGalary.class);
        // putParcelableArrayListExtra only accepts lists of Parcelable, so WebCam must implement
        // Parcelable.
        webCamGalaryIntent.putParcelableArrayListExtra("webcamlist", webcamList);
        webCamGalaryIntent.putExtra("currentposition", position);
        myContext.startActivity(webCamGalaryIntent);
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
