/*
 * Turns a JSON response body into a list of WebCam entities: it reads the "webcams" array under
 * "result", fills one WebCam per element and returns the list. Nested try blocks keep failures
 * local, so a bad element is skipped, an optional field that fails leaves its value unset, and a
 * malformed body yields an empty list.
 */
package nl.belnotro.aeroweather.parsing;

import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import nl.belnotro.aeroweather.entity.WebCam;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebCamParser {

    public ArrayList<WebCam> parse(String responseBody) {
        ArrayList<WebCam> webCamArrayList = new ArrayList<WebCam>();

        try {
            JSONObject responseJson = new JSONObject(responseBody);
            // If "result" or "webcams" is absent, the outer catch fires and the still-empty list
            // is returned.
            JSONArray webcams = responseJson.getJSONObject("result").getJSONArray("webcams");

            for (int i = 0; i < webcams.length(); i++) {
                try {
                    JSONObject siteInfo = webcams.getJSONObject(i);
                    WebCam webCam = new WebCam();
                    // Title, city, id and thumbnail are required; if any getString throws, the
                    // inner catch drops this webcam and parsing goes on with the next.
                    webCam.title = siteInfo.getString("title");
                    webCam.description = siteInfo.getString("city");
                    webCam.webcamId = siteInfo.getString("id");
                    webCam.webcamthumbimageurl = siteInfo.getString("thumbnail");
                    try {
                        webCam.lastupdate = siteInfo.getString("update");
                        Calendar cal = Calendar.getInstance();
                        long longTime = 0;
                        try {
                            // "update" is taken as epoch seconds, so it is scaled to milliseconds;
                            // the age is then (now - longTime) / 1000 / 60 whole minutes, e.g. 150
                            // seconds old gives 2.
                            longTime = Long.parseLong(webCam.lastupdate)*1000;
                            cal.setTimeInMillis(longTime);
                            // we do minutes here
                            webCam.ageOfImage = (int) ((new Date().getTime()-longTime)/1000/60);
                        }
                        catch (Exception e) {
                            // A non-numeric update string gives an age of -1, while lastupdate
                            // keeps the raw text.
                            webCam.ageOfImage = -1;
                        }
                    }
                    catch (Exception e) {
                        // no update time available
                    }

                    try {
                        // A missing or non-numeric latitude only logs; the webcam is still kept.
                        webCam.latitude = Double.parseDouble(siteInfo.getString("latitude"));
                    }
                    catch (Exception e) {
                        Log.v("parsing","latitude exception");
                    }

                    try {
                        webCam.longitude = Double.parseDouble(siteInfo.getString("longitude"));
                    }
                    catch (Exception e) {
                        Log.v("parsing","latitude exception");
                    }

                    webCamArrayList.add(webCam);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }

        for (int i = 0; i < webCamArrayList.size(); i++) {
            Log.d("demoTest", "parse: Web cam id "+webCamArrayList.get(i).webcamId +"Title = " +webCamArrayList.get(i).title + "Description = " +webCamArrayList.get(i).description + "WebcamUrl = " +webCamArrayList.get(i).webcamthumbimageurl );
        }

        Log.d("demoTest", "parse: " + webCamArrayList.size());
        // Guards get(0), which would throw on an empty list.
        if (!webCamArrayList.isEmpty()) {
            Log.d("demoTest", "parse: " + webCamArrayList.get(0).webcamId);
        }
        return webCamArrayList;
    }

}
