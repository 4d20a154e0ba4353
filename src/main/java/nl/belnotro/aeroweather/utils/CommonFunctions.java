/*
 * Holds application-wide helpers and shared static state: a stored Context that backs resource
 * lookups, regex and number checks, the age of a weather report in minutes, the current UTC day,
 * network checks, alerts, file deletion and a plain HTTP GET. Resource lookups reach the Context
 * through getContext(), so setContext must run before getStringResource, getIdentifier or
 * getAgeOFLoading.
 */
package nl.belnotro.aeroweather.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.entity.Country;
import nl.belnotro.aeroweather.entity.Group;
import nl.belnotro.aeroweather.entity.Metar;
import nl.belnotro.aeroweather.entity.Station;
import nl.belnotro.aeroweather.parsing.time.TimeCalculator;

/**
 * Common function implemented for this application
 * 
 * 
 */

public class CommonFunctions {
	private static String LOG_TAG = "CommonFunctions : ";
	/**
	 * These public static fields start null and can be read or replaced by any caller, so they are
	 * shared mutable state.
	 */
	public static Uri createdBackupFilePath=null;
	public static Uri restoreFileUri=null;
	public static Metar SelectedStationWeather;
	public static Station selectedStation;
	public static Group group; 
	/**
	 * Stored by setContext and returned by getContext; stays null until setContext runs.
	 */
	private static Context context;

	/**
	 * Function to get application context
	 * 
	 * @return
	 */
	public static Context getContext() {
		return context;
	}

	/**
	 * Function to set application context
	 * 
	 * @param contxt
	 */
	public static void setContext(Context contxt) {
		context = contxt;
		try {
			// The call comes after the assignment, so anything it reaches through getContext()
			// sees the new context; its result is discarded and any exception is ignored.
			Country.getCountryName("NL");
		} catch (Exception e) {
		}

	}

	/**
	 * Get string resource for the given id.
	 * 
	 * @param stringId
	 */
	public static String getStringResource(int stringId) {
		// Throws a NullPointerException if setContext has not run, because getContext() is still
		// null.
		return CommonFunctions.getContext().getString(stringId);
	}

	/**
	 * Function to replace all occurrences of matched string pattern
	 * 
	 * @param targetString
	 * @param searchString
	 * @param replacement
	 * @return
	 */
	public static String replaceAllOccurancesOfString(String targetString,
			String searchString, String replacement) {
		// searchString is a regular expression, and replaceAll treats "$" and "\" in replacement
		// as group references and escapes.
		Pattern findPattern = Pattern.compile(searchString);
		Matcher stringMatcher = findPattern.matcher(targetString);
		return stringMatcher.replaceAll(replacement);
	}

	/**
	 * Function to get matched string for the given pattern
	 * 
	 * @param matchedString
	 * @param searchString
	 * @return
	 */
	public static String getMatchedString(String matchedString,
			String searchString) {
		String retVal = "";
		Pattern findPattern = Pattern.compile(searchString);
		Matcher stringMatcher = findPattern.matcher(matchedString);
		// Only the first match is returned, and the result is an empty string when nothing
		// matches.
		if (stringMatcher.find()) {
			retVal = stringMatcher.group();
		}
		return retVal;
	}

	/**
	 * Function to get identifier for the given string
	 * 
	 * @param clearString
	 * @param string
	 * @return
	 */
	public static int getIdentifier(String clearString, String string) {
		Resources res = getContext().getResources();
		// The lookup always uses the package "nl.belnotro.aeroweather.free". The result is 0
		// when no such resource exists.
		int resId = res.getIdentifier(clearString, string,
				"nl.belnotro.aeroweather.free");
		return resId;
	}

	/**
	 * *Function to check string is double value
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isNumeric(String str) {
		// Any exception counts as not numeric, so null and "abc" give false, while "1e3", "NaN"
		// and "Infinity" give true.
		try {
			Double.parseDouble(str);
		} catch (Exception nfe) {
			return false;
		}
		return true;
	}

	/**
	 * Function to get the color coded age of the metar as HTML
	 * 
	 * @param weatherIssueTime
	 * @param timeAdjustment
	 * @return
	 */
	public static String getAgeOFLoading(Date weatherIssueTime,
			double timeAdjustment) {
		Calendar cal2 = Calendar.getInstance();
		Calendar cal1 = Calendar.getInstance();
		cal2.set(Calendar.AM_PM, 10);
		Log.v(LOG_TAG, "time metar isssue time  " + weatherIssueTime.toString());
		cal1.set(Calendar.AM_PM, 10);
		cal1.set(cal1.HOUR, weatherIssueTime.getHours());
		cal1.set(cal1.MINUTE, weatherIssueTime.getMinutes());
		cal1.set(cal1.SECOND, 0);
		cal1.set(cal1.MILLISECOND, 0);
		// setTime replaces the fields set just above, so the report time comes entirely from
		// weatherIssueTime.
		cal1.setTime(weatherIssueTime);
		Date metarTime = cal1.getTime();
		Log.v(LOG_TAG, "time metar isssue time from calendar "
				+ metarTime.toString() + "  day");
		// timeAdjustment is in hours and is turned into whole minutes; for example, 5.5 adds 330
		// minutes and 0.75 adds 45.
		cal1.add(cal1.MINUTE,
				(int) (60.0 * timeAdjustment));
		SimpleDateFormat df = new SimpleDateFormat("HH:mm");
		String metarTimeString = df.format(cal1.getTime());
		Log.v(LOG_TAG, "time metar isssue time in string  " + metarTimeString);
		Date currrentDate = new Date();
		// The current time passes through the same timeAdjustment before the two instants are
		// compared.
		currrentDate = TimeCalculator.convertToLocalTime(currrentDate, 0,
				timeAdjustment);
		cal2.setTime(currrentDate);
		Log.v(LOG_TAG, "time current time in string cal2 "
				+ cal2.getTime().toString());
		long milis_diff = cal2.getTimeInMillis() - cal1.getTimeInMillis();
		// Integer division truncates toward zero, so a report 30 seconds in the future gives 0
		// minutes rather than a negative value.
		long mins_diff = milis_diff / (1000 * 60);
		if (mins_diff < 0) {
			return "<b><font color=\"green\">&lt;0 "
					+ getStringResource(R.string.min) + "</font> </b>";
		}
		// The checks run in order: 480 minutes or more shows the expired text, 61 to 479 shows red
		// minutes, and 0 to 60 shows green; for example, 75 gives red "75 min" and 60 gives green
		// "60 min".
		if (mins_diff >= 480) {
			return "<b><font color=\"red\">"+
					getStringResource(R.string.expired) + "</font> </b>";
		} else if (mins_diff > 60) {
			return "<b><font color=\"red\">"
					+ String.valueOf(mins_diff) + " "
					+ getStringResource(R.string.min) + "</font> </b>";
		}
		return "<b><font color=\"green\">"
				+ String.valueOf(mins_diff) + " "
				+ getStringResource(R.string.min) + "</font> </b>";
	}

	/**
	 * Function to get the age of the metar in minutes
	 * 
	 * @param weatherIssueTime
	 * @param timeAdjustment
	 * @return
	 */
	public static long getAge(Date weatherIssueTime,
			double timeAdjustment) {
		// Uses the same steps as getAgeOFLoading but returns the raw signed minute count with no
		// thresholds or markup.
		Calendar cal2 = Calendar.getInstance();
		Calendar cal1 = Calendar.getInstance();
		cal2.set(Calendar.AM_PM, 10);
		Log.v(LOG_TAG, "time metar isssue time  " + weatherIssueTime.toString());
		cal1.set(Calendar.AM_PM, 10);
		cal1.set(cal1.HOUR, weatherIssueTime.getHours());
		cal1.set(cal1.MINUTE, weatherIssueTime.getMinutes());
		cal1.set(cal1.SECOND, 0);
		cal1.set(cal1.MILLISECOND, 0);
		cal1.setTime(weatherIssueTime);
		Date metarTime = cal1.getTime();
		Log.v(LOG_TAG, "time metar isssue time from calendar "
				+ metarTime.toString() + "  day");
		cal1.add(cal1.MINUTE,
				(int) (60.0 * timeAdjustment));
		SimpleDateFormat df = new SimpleDateFormat("HH:mm");
		String metarTimeString = df.format(cal1.getTime());
		Log.v(LOG_TAG, "time metar isssue time in string  " + metarTimeString);
		Date currrentDate = new Date();
		currrentDate = TimeCalculator.convertToLocalTime(currrentDate, 0,
				timeAdjustment);
		cal2.setTime(currrentDate);
		Log.v(LOG_TAG, "time current time in string cal2 "
				+ cal2.getTime().toString());
		long milis_diff = cal2.getTimeInMillis() - cal1.getTimeInMillis();
		long mins_diff = milis_diff / (1000 * 60);
		
		return mins_diff;
	}

	/***
	 * Function to get current UTC day.
	 * 
	 * @return
	 */
	public static int getCurrentUTCDay() {
		int preferedDay = 0;
		try {

			// The current instant is formatted as a UTC date and then parsed back in the local
			// zone, so the day read below is the UTC day; for example, 01:30 on the 5th at UTC+2
			// is still the 4th in UTC and gives 4.
			SimpleDateFormat dateFormatGmt = new SimpleDateFormat(
					"dd MMM yyyy");
			dateFormatGmt.setTimeZone(TimeZone.getTimeZone("UTC"));

			// Local time zone
			SimpleDateFormat dateFormatLocal = new SimpleDateFormat(
					"dd MMM yyyy");

			// Time in GMT
			String utcTimeString = dateFormatGmt
					.format(new Date());

			// Time in local timezone
			Date utcDate = dateFormatLocal.parse(utcTimeString);

			SimpleDateFormat df = new SimpleDateFormat("dd");
			preferedDay = Integer.parseInt(df.format(utcDate));

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Stays 0 if formatting or parsing throws.
		return preferedDay;
	}

	/**
	 * Method to check internet is present or not
	 * 
	 * @return
	 */
	public static boolean checkInternetConnection(ConnectivityManager cm) {
		// A null active network gives false at once; otherwise the network must be both available
		// and connected.
		if (cm.getActiveNetworkInfo() != null
				&& cm.getActiveNetworkInfo().isAvailable()
				&& cm.getActiveNetworkInfo().isConnected()) {
			return true;
		} else {

			Log.v(LOG_TAG, "Internet Connection Not Present");
			return false;
		}
	}

	/**
	 * Method to check internet is present or not
	 * 
	 * @return
	 */
	public static boolean checkInternetConnection(Context mContext) {
		// Same check as the ConnectivityManager overload, after getting the manager from the given
		// context.
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm.getActiveNetworkInfo() != null
				&& cm.getActiveNetworkInfo().isAvailable()
				&& cm.getActiveNetworkInfo().isConnected()) {
			return true;
		} else {

			Log.v(LOG_TAG, "Internet Connection Not Present");
			return false;
		}
	}

	/**
	 * Function to set visibility for the current view
	 * 
	 * @param uiView
	 * @param state
	 */
	public static void setVisibility(View uiView, int state) {
		uiView.setVisibility(state);
	}

	/**
	 * Function to get localized string
	 * 
	 * @param country
	 * @return
	 */
	public static String getLocalizedString(String country) {
		// Returns the input unchanged, null included.
		if (country == null)
			return country;

		return country;
	}

	/**
	 * Function to display Alert for alerting the message
	 * 
	 * @param message
	 */
	public static void showAlert(Context context, String message) {
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		b.setMessage(message);
		// The single neutral button only dismisses the dialog.
		b.setNeutralButton("OK", new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int stationId) {
				dialog.dismiss();
			}
		});
		b.show();
	}

	public static boolean deleteFile(Uri filePath) {
		Log.v(LOG_TAG, "Delete file : " + filePath);
		try {
			File file = new File(filePath.getPath());
			if (file.exists()) {
				// Gives true only when the file existed and was removed; a missing file gives
				// false, and a null Uri makes getPath throw, which is caught and also gives false.
				return file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static int getNearByStationRadius() {
		// Always returns 156.
		return 80 + 76;
	}

	

	/**
	 * Sends a GET to urlString and returns the body, or an empty string if the request fails
	 * before anything is read.
	 */
	public static String getResponseFor(String urlString) {

		java.net.URL url;
		StringBuilder responseBody = new StringBuilder();
		InputStream is = null;
		HttpURLConnection conn = null;
		try {
			url = new java.net.URL(urlString);
			Log.v("Request URL : ", url.toString());

			conn = (HttpURLConnection) url.openConnection();
			String USER_AGENT = "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:25.0) Gecko/20100101 Firefox/25.0";
			conn.addRequestProperty("User-Agent", USER_AGENT);
			conn.setDefaultUseCaches(true);

			// The connect and read timeouts are each 40 seconds, so one slow request can block the
			// calling thread for up to 80 seconds.
			conn.setConnectTimeout(40000);
			conn.setReadTimeout(40000);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.connect();
			conn.getResponseMessage();

			is = conn.getInputStream();

			DataInputStream in = new DataInputStream(new BufferedInputStream(is));

			String inputLine;
			// Every line gets a trailing space in place of its line break; for example, "A\nB"
			// becomes "A B ".
			while ((inputLine = in.readLine()) != null) {
				responseBody.append(inputLine + " ");
			}

		} catch (MalformedURLException e) {
			Log.e(LOG_TAG, "Ouch - a MalformedURLException happened.");
			e.printStackTrace();
		} catch (IOException e) {
			Log.e(LOG_TAG, "Oops- an IOException happened.");
			e.printStackTrace();
		} finally {
			// Closing the stream and disconnecting run in finally, so this cleanup also happens
			// after an error.
			if (is != null) {
				try {
					is.close();
				} catch (final Exception e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}

		return responseBody.toString();

	}

}
