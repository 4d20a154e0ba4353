/*
 * Fetches NOTAMs for one station code by posting a form to a NOTAM query endpoint, and turns the
 * returned HTML into a FAANotamsResponse holding a list of Notam objects. getNotams first loads a
 * page cached through StationWeather, re-parsing it when it was saved less than 12 hours ago, then
 * posts online and prefers the online result whenever it is not null. The fields stationCode,
 * listener and isPullToRefresh are set by getNotams and read by the parsers, which build NOTAM ids
 * from stationCode and push items to the listener. The parsers split the page at "<PRE>" or "<div
 * state=" and pick fields out with regular expressions, with B), C), WEF and TIL times turned into
 * Dates by convertTimeStringToDate.
 */
package nl.belnotro.android.notams.loaders;

import android.os.Build;
import android.util.Base64;
import android.util.Log;

import info.guardianproject.netcipher.NetCipher;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import nl.belnotro.aeroweather.entity.FAANotamsResponse;
import nl.belnotro.aeroweather.entity.Notam;
import nl.belnotro.aeroweather.entity.StationWeather;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FAANotamsLoader {

	public static String LOG_TAG = "FAANotamsLoader : ";
	private static final String API_SEARCH_URL = "https://www.notams.faa.gov/dinsQueryWeb/queryRetrievalMapAction.do";

	/**
	 * Station code used in the request body, in the cache key given to StationWeather and as a
	 * prefix or suffix of every notamId; the parsers read it, so it must be set before they run.
	 */
	private String stationCode = "";
	/**
	 * Receives each Notam as parseResponse(html, isOffline) builds it, unless isPullToRefresh is
	 * true, and is told through onImitatePullToRefresh when cached NOTAMs were found.
	 */
	private NotamItemListener listener;
    public boolean shouldApplyTLSFix;
	/**
	 * When true, parseResponse(html, isOffline) builds its list without calling
	 * listener.onNotamsItemFound.
	 */
	private boolean isPullToRefresh;


	/**
	 * Returns the cached response, replaced by the online one when onlineValue gives a non-null
	 * result; isReport picks the "Report" or "Raw" form. Any exception thrown while fetching or
	 * parsing online is caught here, so the caller then gets whatever the cache produced, which
	 * may be null.
	 */
	public FAANotamsResponse getNotams(String stationCode,
                                       NotamItemListener listener, boolean isPullToRefresh, boolean isReport) {
		Log.d("GET NOTAMS", "getNotams: "+isReport);
		this.listener = listener;
		this.isPullToRefresh = isPullToRefresh;
		FAANotamsResponse resp = new FAANotamsResponse();
		this.stationCode = stationCode;
		try {
			// With isPullToRefresh false, parsing the cached page already sends each cached Notam
			// to the listener.
			resp = getOfflineNotams();
			if (resp != null && resp.notamsList != null && resp.notamsList.size() > 0) {
        		Log.v(LOG_TAG, "NotamsList: Got notams list from db");
        		// Switching the flag after a non-empty cache stops the online parse from sending
        		// the same NOTAMs to the listener a second time.
        		this.isPullToRefresh = true;
        		this.listener.onImitatePullToRefresh(true);

        	}
        	FAANotamsResponse onlineresp =  onlineValue(isReport);
			if(onlineresp != null)
				resp =  onlineresp;

		} catch (Exception e) {
				e.printStackTrace();
			}

		return resp;
	}

	/**
	 * On API 16 and above sets a Basic Authorization header whose value is the Base64 of
	 * Build.USER, a colon and a fixed word; NO_WRAP keeps the encoded value on one header line.
	 */
	private void setJellyBeanAuth(HttpURLConnection connection) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString((android.os.Build.USER + ":" + "password").getBytes(), Base64.NO_WRAP));
		}
	}

	private void dateGetting(String html) {
	}

	/**
	 * Sends a GET through NetCipher's HTTPS connection with 20-second timeouts and logs the whole
	 * body, one line per read line; errors are only logged, and the connection is disconnected in
	 * every case once opened.
	 */
	public void httptest() {
		try {
			URL url = new URL(API_SEARCH_URL);
			HttpsURLConnection urlConnection = NetCipher.getHttpsURLConnection(url);
			urlConnection.setDefaultUseCaches(true);
			urlConnection.setConnectTimeout(20000);
			urlConnection.setReadTimeout(20000);
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			urlConnection.setInstanceFollowRedirects(true);
			urlConnection.setRequestMethod("GET");
			urlConnection
					.setRequestProperty(
							"User-Agent",
							"Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10.6; en-US; rv:1.9.2.12) Gecko/20101026 Firefox/3.6.12");

			try {
				InputStream is = new BufferedInputStream(urlConnection.getInputStream());
				DataInputStream in = new DataInputStream(new BufferedInputStream(is));
				String line = "";
				StringBuilder response = new StringBuilder();
				while ((line = in.readLine()) != null) {
					response.append(line + "\n");
				}
				Log.d("httptest", "httptest: "+response.toString());
			} finally {
				urlConnection.disconnect();
			}
		} catch (Exception e) {
			Log.d("httptest", "httptest: error");
			e.printStackTrace();
		}
	}

	private void readStream(InputStream is) {
	}

	/**
	 * Appends stationCode straight to the query URL and reads the body through url.openStream(),
	 * joining lines with no separator before handing it to parseResponse(html); urlConnection is
	 * only used to disconnect in finally.
	 */
	private FAANotamsResponse getOnlineNotamsValue() {
		URL url = null;
		FAANotamsResponse onlineresp = null;
		try {
			url = new URL(API_SEARCH_URL + stationCode);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}

		HttpURLConnection	urlConnection = null;
		try {
			urlConnection = (HttpURLConnection) url.openConnection();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try{
			InputStream stream = url.openStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
			StringBuilder resp = new StringBuilder();
			String line;
			while((line=reader.readLine())!=null){
				resp.append(line);
			}
			Log.d("Value ", "getOnlineNotamsValue: "+resp.toString());
			onlineresp = parseResponse(resp.toString());
			Log.d("Value ", "getOnlineNotamsValue: "+resp.toString());
		}catch (IOException e){
			e.printStackTrace();
		} finally {

			urlConnection.disconnect();

		}
			return onlineresp;
	}

	/**
	 * Posts the form-encoded body and returns the parsed result, or null when the URL or any I/O
	 * step fails, in which case getNotams keeps the cached response. Exceptions thrown by the
	 * parsers are not caught here and travel up to getNotams.
	 */
	private FAANotamsResponse onlineValue(boolean isReport) {
		URL url = null;
		FAANotamsResponse onlineresp = null;
		final String FORM_POST_URL = "https://www.notams.faa.gov/dinsQueryWeb/queryRetrievalMapAction.do";
		InputStream responseStream = null;
		StringBuilder responseBody = new StringBuilder();
		String body;
		if (isReport){
			Log.d("Report", "onlineValue: "+isReport);
			// The body text is built by concatenation, so stationCode goes into it exactly as
			// given.
			body = "reportType=Report&retrieveLocId="+ stationCode+ "&actionType=notamRetrievalByICAOs&submit=View NOTAMs";
		}
		else {
			Log.d("Report", "onlineValue: "+isReport);
			body = "reportType=Raw&retrieveLocId="+ stationCode+ "&actionType=notamRetrievalByICAOs&submit=View NOTAMs";
		}

		HttpURLConnection connection = null;
		try {
			url = new URL(FORM_POST_URL);
			Log.d(LOG_TAG, "Request URL: " + url.toString());
			Log.d(LOG_TAG, "Request BODY: " + body);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.setDefaultUseCaches(true);
			connection.setConnectTimeout(60000);
			connection.setReadTimeout(60000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setDoInput(true);
			// The body is written after connect(); closing the writer finishes the request body
			// before the response is read.
			connection.connect();

			OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
			writer.write(body);
			writer.close();

			connection.getResponseMessage();
			responseStream = connection.getInputStream();
			DataInputStream in = new DataInputStream(new BufferedInputStream(responseStream));
			String line;

			while ((line = in.readLine()) != null) {
				// Lines are joined with a space instead of a newline, so the parsers get the page
				// as a single line.
				responseBody.append(line+" ");

			}
			Log.d("Value ", "onlineValue: "+responseBody.toString());
			onlineresp = parseResponseReprt(responseBody.toString(),isReport);

		} catch (MalformedURLException e) {
			Log.e(LOG_TAG, "Ouch - a MalformedURLException happened.");
			e.printStackTrace();
		} catch (IOException e) {
			Log.e(LOG_TAG, "Oops- an IOException happened.");
			e.printStackTrace();
		} finally {
			// responseStream is still null when the failure came before getInputStream; the empty
			// catch absorbs the resulting exception so the disconnect below still runs.
			try {
				responseStream.close();
			} catch (Exception e) {}
			if (connection != null) {
				connection.disconnect();
			}
		}

	return onlineresp;
	}

	/**
	 * Opens a NetCipher HTTPS connection with the Authorization header from setJellyBeanAuth and
	 * 20-second timeouts, writes the URL text followed by stationCode as the request body, then
	 * parses the newline-joined response with parseResponse(html). Every exception is logged and
	 * gives null.
	 */
	private FAANotamsResponse getOnlineNotams() {
		FAANotamsResponse resp = null;
		try {
			URL url = new URL(API_SEARCH_URL);
			Log.d("URL", "getOnlineNotams: "+ url);


			HttpsURLConnection urlConnection = NetCipher.getHttpsURLConnection(url);

			InputStream stream = null;

			setJellyBeanAuth(urlConnection);

			urlConnection.setDefaultUseCaches(true);
			urlConnection.setConnectTimeout(20000);
			urlConnection.setReadTimeout(20000);
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			urlConnection.setInstanceFollowRedirects(true);
			urlConnection.setRequestMethod("GET");
			urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10.6; en-US; rv:1.9.2.12) Gecko/20101026 Firefox/3.6.12");

			ArrayList<NameValuePair> keyValuePair = new ArrayList<NameValuePair>(11);
			OutputStream param = urlConnection.getOutputStream();

			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(param, "UTF-8"));
			writer.write(url + stationCode);
			writer.close();


			urlConnection.connect();
			String responsemag = urlConnection.getResponseMessage();
			stream = urlConnection.getInputStream();
			DataInputStream in = new DataInputStream(new BufferedInputStream(stream));
			String line;
			StringBuilder response = new StringBuilder();
			while ((line = in.readLine()) != null) {
				response.append(line + "\n");
			}
			resp = parseResponse(response.toString());
			in.close();

		} catch(Exception ex) {
			Log.e(LOG_TAG, "getOnlineNotams: " + ex.getMessage());
			ex.printStackTrace();
		}
		return resp;
	}

    /**
     * Loads the response saved for stationCode; only when its updateTime parses and is less than
     * 12 hours old (1000 * 60 * 60 * 12 = 43,200,000 ms) is its stored page re-parsed. When it is
     * older, or the time cannot be parsed, the saved object is returned as getSavedNotams gave it.
     */
    public FAANotamsResponse getOfflineNotams() {
        FAANotamsResponse offlineresp = null;
        StationWeather weather = new StationWeather();
        weather.StationCode = stationCode;

        offlineresp = weather.getSavedNotams();
        if (offlineresp != null) {
            String saveTime = offlineresp.updateTime;
            try {
                // Same pattern and locale as the timestamp written by parseResponse(html,
                // isOffline) when it saves a page, so the two stay in step.
                SimpleDateFormat date_format = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.US);
                java.util.Date updateTime = date_format.parse(saveTime);
                long diff_i = new Date().getTime() - updateTime.getTime();
                // saved notams are reparsed only when younger than 12 hours
                if (diff_i < 1000 * 60 * 60 * 12) {

                    offlineresp = parseOfflineResponse(offlineresp.responseString);
                    // The offline parse never sets updateTime, so the saved time is put back to
                    // show the age of the data.
                    if (offlineresp != null)
                        offlineresp.updateTime = saveTime;
                }
            } catch (Exception ex) {
            }

        }
        return offlineresp;
    }

	/**
	 * isOffline true keeps the form parser from saving the page again and from stamping it with
	 * the current time.
	 */
	public FAANotamsResponse parseOfflineResponse(String html) {
		return parseResponse(html, true);
	}

	/**
	 * Despite the shared name, this one-argument form routes to the "<PRE>" splitter, not to the
	 * form parser below.
	 */
	public FAANotamsResponse parseResponse(String html) {
		return parseResponsecheckDefence(html, false);
	}

	/**
	 * A "Report" request is parsed by parseResponsecheckDefence and a "Raw" request by
	 * parseResponsecheckDefenceReprt. The form parser reads the raw page as well: it saves the
	 * page for the 12-hour offline store and fills type, traffic, report, times and CreatedTime,
	 * which are copied onto the same NOTAMs. The report page has no Q), B) or C) fields, so those
	 * come from the saved raw page.
	 */
	public FAANotamsResponse parseResponseReprt(String html, boolean isReport) {
		FAANotamsResponse parseresp;
		if (isReport){
			 parseresp = parseResponsecheckDefence(html, false);
			 // The report page is matched against the form fields of whatever the offline store
			 // holds, normally the last raw page saved for this station.
			 copyFormFields(getOfflineNotams(), parseresp);
		}
		else {
			 parseresp = parseResponsecheckDefenceReprt(html, false);
			 // Parsing the same raw page with the form parser also saves it to the offline store
			 // and stamps its updateTime.
			 FAANotamsResponse form = parseResponse(html, false);
			 copyFormFields(form, parseresp);
			 parseresp.updateTime = form.updateTime;
		}

		return parseresp;
	}

	/** Copies the fields only the form parser fills, NOTAM by NOTAM, when both lists match in size. */
	private void copyFormFields(FAANotamsResponse form, FAANotamsResponse resp) {
		// Fields are paired by position, so both lists must list the NOTAMs in the same order; a
		// null form or a count mismatch leaves resp untouched.
		if (form == null || form.notamsList.size() != resp.notamsList.size())
			return;
		for (int i = 0; i < resp.notamsList.size(); i++) {
			Notam f = form.notamsList.get(i);
			Notam n = resp.notamsList.get(i);
			n.type = f.type;
			n.traffic = f.traffic;
			n.report = f.report;
			n.startTime = f.startTime;
			n.endTime = f.endTime;
			n.isEstimatedTime = f.isEstimatedTime;
			n.period = f.period;
			n.CreatedTime = f.CreatedTime;
		}
	}

	/**
	 * Splits the page at "<div state=" and only logs the tag contents the two patterns find in
	 * each block; it always returns null.
	 */
	private FAANotamsResponse parseResponses(String html,boolean isOffline){
		String[] blocks ;
		blocks = html.split("<div state=");
		for (int i = 1; i < blocks.length; i++) {
			String	title = blocks[i].toString().replaceAll("\n", "");
			Matcher	spanmatcher =
					Pattern.compile("<(.+)>([^<>]+)</\\1\\>").matcher(title);
			Matcher	header =
					Pattern.compile("<(.+)>([^<>]+)</\\w\\>").matcher(title);

			while (header.find()) {
				Log.d(LOG_TAG, "parseResponses: "+header.group(2));
			}
			while (spanmatcher.find()) {
				Log.d(LOG_TAG, "parseResponses: "+spanmatcher.group(2));
			}


			}
		Log.d("String", "parseResponses: "+html);
		return null;
	}

	/**
	 * Form parser: cuts out the notamRetrievalResponseForm block, saves it unless isOffline, then
	 * builds one Notam per "<span> <PRE>...</PRE></span>" entry. Each entry is tried as a US NOTAM
	 * first and otherwise parsed as ICAO with B), C), D), E), F), G) and Q) fields. A page without
	 * the form yields an empty list and saves nothing.
	 */
	private FAANotamsResponse parseResponse(String html, boolean isOffline) {
		FAANotamsResponse resp = new FAANotamsResponse();
		ArrayList<Notam> list = new ArrayList<Notam>();

		// Non-greedy with DOTALL, so only the first form is taken, even across line breaks.
		Matcher matcher = Pattern.compile("<form name=\"notamRetrievalResponseForm\".*?</form>", Pattern.MULTILINE | Pattern.DOTALL).matcher(html);
		if (matcher.find()) {
			String modHtml = matcher.group();

			if (!isOffline) {
				try {
					SimpleDateFormat date_format = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.US);
					String strUpdateTime = date_format.format(new java.util.Date());

					StationWeather weather = new StationWeather();
					weather.StationCode = stationCode;
					// The saved HTML is the form block before the clean-up below, so re-parsing it
					// offline goes through the same steps.
					weather.saveNotams(modHtml, strUpdateTime);

					resp.updateTime = strUpdateTime;
				} catch (Exception ex) {
				}

			}

			modHtml = modHtml.replaceAll("\\t|\\r", " ");
			modHtml = modHtml.replaceAll("&nbsp;", "");
			// Putting a newline after every closing div keeps each entry on its own lines for the
			// id and CREATED lookups.
			modHtml = modHtml.replaceAll("</div>", "</div>\n");

			Pattern notamPattern = Pattern.compile("<span> <PRE>.*?</PRE></span>", Pattern.MULTILINE | Pattern.DOTALL);
			Matcher notamMatcher = notamPattern.matcher(modHtml);
			ArrayList<String> allNotams = new ArrayList<String>();
			String strNotam = null;
			while (notamMatcher.find()) {
				strNotam = notamMatcher.group().replaceAll("<span>|</span>|<PRE>|</PRE>", "");
				strNotam = strNotam.trim();
				allNotams.add(strNotam);
			}


			int notamsCount = allNotams.size();

			Notam n = null;

			// Matches a B) or C) label followed by digits with an optional " EST", or by PERM;
			// "PERM" under B) gives a null startTime because convertTimeStringToDate cannot parse
			// it.
			Pattern timePattern = Pattern.compile("[BC][)][ ]+([0-9]+([ ]+EST)*|PERM)", Pattern.MULTILINE | Pattern.DOTALL);
			ArrayList<String> patterns = new ArrayList<String>();
			// Each field pattern starts with a space because they run on the text after newlines
			// become spaces; ".+" runs to the end, and the next field label is cut off later.
			patterns.add("[ ]E[)] .+");
			patterns.add("[ ]D[)] .+");
			patterns.add("[ ]F[)] .+");
			patterns.add("[ ]G[)] .+");
			patterns.add("[ ]Q[)] .+");

			String notamLine;

			for (int i = 0; i < notamsCount; i++) {
				notamLine = allNotams.get(i);
				notamLine = notamLine.trim();

				// A null result means the entry does not start with "!" and three letters, so it
				// is treated as ICAO.
				n = getUSNotam(notamLine);

				if (n == null) {
					n = new Notam();

					n.type = "ICAO";

					try {
						Pattern p = Pattern.compile("CREATED[:].*", Pattern.MULTILINE | Pattern.DOTALL);
						Matcher m = p.matcher(notamLine);
						if (m.find())
							n.CreatedTime = " " + m.group().split("\n")[0];
					} catch (Exception ex) {
					}

					n.text = notamLine;

					// The id is the text up to the first newline; this must run before the
					// newlines are flattened below. An entry starting with a newline, or having
					// none, gets no notamId.
					int endOfID = notamLine.indexOf("\n");
					if (endOfID > 0) {
						n.notamId = stationCode + "-" + notamLine.substring(0, endOfID);
					}

					notamLine = notamLine.replaceAll("\n", " ");
					// Time and field matching need the flattened text, since the field patterns
					// rely on spaces before the labels.
					Matcher matcherTime = timePattern.matcher(notamLine);
					while (matcherTime.find()) {
						String text = matcherTime.group();
						if (text.contains("B) ")) {
							text = text.replaceAll("B[)] ", "");
							text = text.trim();

							if (text.endsWith("EST"))
								text = text.replaceAll("[ ]+EST", "").trim();
							n.startTime = convertTimeStringToDate(text);
						} else {
							text = text.replaceAll("C[)] ", "");
							text = text.trim();
							if (text.endsWith("EST")) {
								text = text.replaceAll("[ ]+EST", "").trim();
								// Only an end time marked EST sets isEstimatedTime; EST after B)
								// is dropped without a flag.
								n.isEstimatedTime = true;
							}
							n.endTime = convertTimeStringToDate(text);
							if (text.equals("PERM")) {
								n.endTimeString = "PERM";
							}
						}
					}

					if (n.startTime != null && n.endTime != null) {
						// Whole hours, truncated: an end 90 minutes after the start gives a period
						// of 1.
						n.period = (int) ((n.endTime.getTime() - n.startTime.getTime()) / (1000 * 3600));
					}

					Matcher m = null;
					String strMatch, strE = "", strD = "", strF = "", strG = "";
					for (String square : patterns) {
						m = Pattern.compile(square).matcher(notamLine);
						if (m.find()) {
							strMatch = m.group();
							if (strMatch.startsWith(" E) ")) {
								strE = strMatch.replaceFirst("E[)] ", "");
								// Cuts at the next field label; " E) RWY CLSD F) SFC G) 500FT"
								// leaves strE as "RWY CLSD".
								strE = strE.replaceAll("[ ][ABCDEQFG][)] .+", "");
							} else if (strMatch.startsWith(" D) ")) {
								strD = strMatch.replaceFirst("D[)] ", "");
								strD = strD.replaceAll("[ ][ABCDEQFG][)] .+", "");
								strD = ", " + strD;
							} else if (strMatch.startsWith(" F) ")) {
								strF = strMatch.replaceFirst("F[)] ", "");
								strF = strF.replaceAll("[ ][ABCDEQFG][)] .+", "");
								strF = ", " + strF;
							} else if (strMatch.startsWith(" G) ")) {
								strG = strMatch.replaceFirst("G[)] ", "");
								strG = strG.replaceAll("[ ][ABCDEQFG][)] .+", "");
								strG = ", " + strG;
							} else if (strMatch.startsWith(" Q) ")) {
								strMatch = strMatch.replaceFirst("Q[)] ", "");
								strMatch = strMatch.replaceAll("[ ][ABCDEQFG][)] .+", "");
								String[] arrQ = strMatch.split("[/]");
								try {
									// traffic is the third slash-separated part of the Q) line, so
									// "Q) A/B/C/D" gives "C"; fewer than three parts leave it
									// unset.
									n.traffic = arrQ[2].trim();
								} catch (Exception ex) {
								}
							}

							m.reset();
						}

					}

					// E) text comes first, and D), F) and G) follow with ", " only when present;
					// any CREATED or SOURCE tail is then removed.
					n.report = strE + strD + strF + strG;
					n.report = n.report.replaceAll("CREATED[:].*", "");
					n.report = n.report.replaceAll("SOURCE[:].*", "");
				} else {
					// US NOTAMs carry only the number from getUSNotam, so the station code is
					// prefixed here.
					n.notamId = stationCode + "-" + n.notamId;
				}
				Log.d("Notams", "parseResponse: Notams Response "+notamLine );
				list.add(n);

				if (!isPullToRefresh)
					listener.onNotamsItemFound(n);
			}

		}

		resp.notamsList = list;

		return resp;
	}

	/**
	 * Expects html to be JSON with an "html" string; splits both that string and html itself at
	 * "<div state=". For each block it takes the notamId from the header text before ':', the
	 * description title after it, the span text with sentence breaks after periods, and start and
	 * end strings. The dates are read from the first 19 characters as yyyy-MM-dd'T'HH:mm:ss.
	 */
	private FAANotamsResponse parseResponsecheck(String html,boolean isOffline){
		FAANotamsResponse resp = new FAANotamsResponse();

		String arrayJson = null;
		try {
			JSONObject jsonObject = new JSONObject(html);
			arrayJson = (String) jsonObject.get("html");

		} catch (JSONException e) {
		}

		List<String> notamBlocks = Arrays.asList(arrayJson.split("<div state="));
		ArrayList<Notam> notamlis = new ArrayList<Notam>();

		for(int i=0;i<notamBlocks.size();i++){
		}

		String[] blocks=html.split("<div state=");

		ArrayList<Notam> list1 = new ArrayList<Notam>();

		for (int i=1;i<blocks.length;i++) {
			Notam n = new Notam();
			String	title = blocks[i].toString().replaceAll("\n","");
			Matcher	spanmatcher =
					Pattern.compile("<(.+)>([^<>]+)</\\1\\>").matcher(title);
			Matcher	header =
					Pattern.compile("<(.+)>([^<>]+)</\\w\\>").matcher(title);
			Matcher spnshref =
					Pattern.compile("<span>(.*?)</span>").matcher(title);
			Pattern p = Pattern.compile("CREATED[:].*", Pattern.MULTILINE | Pattern.DOTALL);
			Matcher m = p.matcher(title);

			while (header.find()) {

				n.notamId =  header.group(2).replaceAll(":.*", "");
				String string = header.group(2);

				Log.d("Value ", "parseResponsecheck: hallo"+string.substring(string.indexOf(":")+1));
				n.setDescription_title(string.substring(string.indexOf(":")+1));
			}
			while (spanmatcher.find()) {
				String s2=spanmatcher.group(2).replaceAll("CREATED[:].*", "");
				Log.d(LOG_TAG, "parseResponsecheck: Demo "+s2.replaceAll("\\\\n\t ", ""));
				s2= s2.replaceAll("\\\\n","");
				s2= s2.replaceAll("\\.\\s?","\\.\n");

				Log.d(LOG_TAG, "parseResponsecheck: Chhhttt "+s2);

				n.text = s2;
			}
			while (spnshref.find()) {

				String tempData = spnshref.group(1).substring(0,19);
				String substring1 = tempData.substring(5, 7);
				SimpleDateFormat displayformat = new SimpleDateFormat("MMM yyyy", Locale.ENGLISH);
				SimpleDateFormat parsedformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
				Date date = null;
				try {
					date = parsedformat.parse(tempData);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				SimpleDateFormat newFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
				String formatedDate = newFormat.format(date);
				String month_name = displayformat.format(date);
				formatedDate = formatedDate.replaceAll("/", " ");
				// "dd/MM/yyyy HH:mm:ss" with slashes turned to spaces has "MM yyyy" at characters
				// 3 to 9, which is replaced by the English month name and year, so the string
				// reads "dd Mon yyyy HH:mm:ss".
				String dateString = formatedDate.replaceAll(formatedDate.substring(3,10),month_name);
				Log.d(LOG_TAG, "parseResponsecheck: DEmoo checkkk "+dateString);
				Log.d(LOG_TAG, "parseResponsecheck: Date String "+formatedDate);
				n.startTimeString=dateString;

			}
			while (m.find()) {
				String string = m.group();
				String replaceAll = string.replaceAll("SOURCE[:].*", "");
				String replaceAll1 = replaceAll.replaceAll("\\n", "");
				String text = replaceAll1.replaceAll("CREATED:", "");
				text=text.substring(0,21);

			}

			// The end time is read from the 19 characters after "Period:" in the tag-stripped JSON
			// block with the same index.
			String str=notamBlocks.get(i).toString();
			 str=str.replaceAll("<[^>]*>","");
			if(str.contains("Period:")) {
				String text = str.substring(str.indexOf("Period:") + "Period:".length(),
						str.indexOf("Period:") + "Period:".length() + 53);
				text = text.substring(0,19);
				String substring1 = text.substring(5, 7);
				SimpleDateFormat displayformat = new SimpleDateFormat("MMM yyyy", Locale.ENGLISH);
				SimpleDateFormat parsedformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
				Date date = null;
				try {
					date = parsedformat.parse(text);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				SimpleDateFormat newFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
				String formatedDate = newFormat.format(date);
				String month_name = displayformat.format(date);
				formatedDate = formatedDate.replaceAll("/", " ");
				String dateString = formatedDate.replaceAll(formatedDate.substring(3,10),month_name);
				Log.d(LOG_TAG, "parseResponsecheck: DEmoo checkkk "+dateString);

				n.endTimeString=dateString;
			}
			list1.add(n);
			resp.notamsList = list1;
		}

		return  resp;
	}

	/**
	 * Splits at "<PRE>" and skips the part before the first tag; each following part has its tags
	 * stripped and runs of two or more whitespace characters turned into newlines. A part lacking
	 * "-", "UNTIL" or "CREATED" makes substring throw, which getNotams catches.
	 */
	private FAANotamsResponse parseResponsecheckDefence(String html,boolean isOffline){
		FAANotamsResponse resp = new FAANotamsResponse();
		String[] htmlvalue = html.split("<PRE>");
		System.out.println("Value Length : "+htmlvalue.length);
		ArrayList<Notam> list = new ArrayList<Notam>();
		for(int i=1;i<htmlvalue.length;i++) {
			Notam n1 = new Notam();
			String str = htmlvalue[i].toString();
			str = str.replaceAll("<[^>]*>","");
			str = str.replaceAll("\\s{2,}","\n");
			String trim = str.trim();
			// The id is the text before the first hyphen, followed by " - " and the station code.
			String substring = trim.substring(0, trim.indexOf("-"));
			n1.notamId = substring +" - "+stationCode;
			String id = trim.substring(trim.indexOf("- "), trim.length());
			// All hyphens are removed first, so the offsets below count in the hyphen-free text.
			String s = id.replaceAll("-", "");
			int untill_position = s.indexOf("UNTIL");
			// With "UNTIL" at index 100, text is characters 1 to 80 and endTimeString the 19
			// characters 81 to 99, just before "UNTIL"; startTimeString is the trimmed text
			// between "UNTIL" and "CREATED".
			n1.text = s.substring(1,untill_position-19);
			n1.endTimeString=s.substring(untill_position-19,untill_position);
			n1.startTimeString = s.substring(untill_position + 5, s.indexOf("CREATED")).trim();

			list.add(n1);
			resp.notamsList = list;
		}
		return  resp;
	}

	/**
	 * Splits the raw page at "<PRE>", replaces every tag with a space and inserts newlines near
	 * the first Q), A), E), D) and F) labels so the fields start on separate lines. The text of
	 * the last part must contain "&nbsp", since substring(0, -1) would throw.
	 */
	private FAANotamsResponse parseResponsecheckDefenceReprt(String html,boolean isOffline){
		FAANotamsResponse resp = new FAANotamsResponse();
		String[] htmlvalue = html.split("<PRE>");
		ArrayList<Notam> list = new ArrayList<Notam>();
		for(int i=1;i<htmlvalue.length;i++) {
			Notam n1 = new Notam();
			String str = htmlvalue[i].toString();
			String s1 = str.replaceAll("\\<[^>]*>"," ");
			StringBuffer sb = new StringBuffer(s1);
			if(s1.contains("Q)"))
				sb.insert(s1.indexOf("Q)"), "\n");
			if(s1.contains("A)"))
				sb.insert(s1.indexOf("A)"), "\n");
			if(s1.contains("E)"))
				sb.insert(s1.indexOf("E)")+1, "\n");
			if(s1.contains("D)"))
				sb.insert(s1.indexOf("D)")+1, "\n");
			if(s1.contains("F)"))
				sb.insert(sb.indexOf("F)"), "\n");


			if((s1.contains("Q)") && s1.contains("A)") && s1.contains("D)") && s1.contains("E)") && s1.contains("F)")) ) {
				int untill_position = sb.indexOf("&nbsp");
				// Only the last block carries the page trailer, which is cut at the first "&nbsp".
				if (i==htmlvalue.length-1) {
					n1.text = sb.substring(0, untill_position);
				}
				else {
					n1.text = sb.toString();
				}
			}

			else {
				int untill_position = sb.indexOf("&nbsp");
				if (i==htmlvalue.length-1) {
					n1.text = sb.substring(0, untill_position);
				}
				else {
					n1.text = sb.toString();
				}

			}
			list.add(n1);
			resp.notamsList = list;
		}
			return  resp;
		}

	/**
	 * Treats text whose newline-free form starts with "!" and three letters as a US NOTAM;
	 * anything else returns null. The id, CREATED and SOURCE lines and the WEF or TIL times are
	 * cut out of the text, and what remains becomes the report.
	 */
	private Notam getUSNotam(String currentText) {
		Notam n = null;

		Pattern pattern1 = Pattern.compile("WEF [0-9]+[-][0-9]+", Pattern.MULTILINE | Pattern.DOTALL);
		if (currentText.replaceAll("\n", "").matches("![A-Za-z][A-Za-z][A-Za-z] .*")) {
			n = new Notam();
			n.type = "US";


			try {
				Pattern p = Pattern.compile("CREATED[:].*", Pattern.MULTILINE | Pattern.DOTALL);
				Matcher m = p.matcher(currentText);
				if (m.find())
					n.CreatedTime = " " + m.group().split("\n")[0];
			} catch (Exception ex) {
			}

			n.text = currentText.replaceAll("\nCREATED[:].*", "");
			n.text = n.text.replaceAll("\nSOURCE[:].*", "");
			String text = n.text;

			// For an id like "!ABC 12/345 XYZ ", notamId becomes the second space-separated part,
			// "12/345".
			Matcher matcher = Pattern.compile("![A-Za-z][A-Za-z][A-Za-z] [0-9]+[/][0-9]+ [A-Za-z][A-Za-z][A-Za-z] ", Pattern.MULTILINE | Pattern.DOTALL).matcher(text);
			String strID = "";
			if (matcher.find()) {
				text = matcher.group();
				strID = text.trim();
				// strID goes into replaceAll as a pattern; letters, digits, "!", "/" and spaces
				// all match themselves.
				text = n.text.replaceAll(strID, "");
				String[] idArr = strID.split(" ");
				n.notamId = idArr[1];
			}

			// "WEF start-end" sets both times; otherwise "TIL end" sets only endTime, and
			// otherwise "WEF start" sets only startTime.
			Matcher m = pattern1.matcher(currentText);
			if (m.find()) {
				String strWef = m.group();
				text = text.replaceAll(strWef.trim(), "");
				strWef = strWef.replaceAll("WEF ", "");
				String[] weatherTime = strWef.split("[-]");
				n.startTime = convertTimeStringToDate(weatherTime[0].trim());
				n.endTime = convertTimeStringToDate(weatherTime[1].trim());
			} else {
				pattern1 = Pattern.compile("TIL [0-9]+", Pattern.MULTILINE | Pattern.DOTALL);
				m = pattern1.matcher(currentText);
				if (m.find()) {
					String strTil = m.group();
					text = text.replaceAll(strTil.trim(), "");
					strTil = strTil.replaceAll("TIL ", "").trim();
					n.endTime = convertTimeStringToDate(strTil);
				} else {
					pattern1 = Pattern.compile("WEF [0-9]+", Pattern.MULTILINE | Pattern.DOTALL);
					m = pattern1.matcher(currentText);
					if (m.find()) {
						String strWef = m.group();
						text = text.replaceAll(strWef.trim(), "");
						strWef = strWef.replaceAll("WEF ", "").trim();
						n.startTime = convertTimeStringToDate(strWef);
					}
				}
			}

			n.report = text;
		}

		return n;
	}

	/**
	 * Joins the pairs as URL-encoded name=value items separated by "&"; an empty list gives an
	 * empty string.
	 */
	private String getQuery(List<NameValuePair> params) throws UnsupportedEncodingException
	{
		StringBuilder result = new StringBuilder();
		boolean first = true;

		for (NameValuePair pair : params)
		{
			if (first)
				first = false;
			else
				result.append("&");

			result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
			result.append("=");
			result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
		}

		return result.toString();
	}

	/**
	 * Reads a 10-character YYMMDDhhmm string, or a 12-character one with a four-digit year, into a
	 * Date in the device's default time zone. Any input that is null, too short or not numeric,
	 * such as "PERM", gives null.
	 */
	private Date convertTimeStringToDate(String strDate) {
		Date d = null;
		try {
			int year, month, day, hour, min;
			if (strDate.length() == 12) {
				year = Integer.parseInt(strDate.substring(0, 4));
				// Dropping the first two characters of the 12-character form lines it up with the
				// 10-character offsets: month at 2-3, day at 4-5, hour at 6-7 and minute at 8-9.
				strDate = strDate.substring(2);
			} else
				year = Integer.parseInt("20" + strDate.substring(0, 2));

			month = Integer.parseInt(strDate.substring(2, 4));
			day = Integer.parseInt(strDate.substring(4, 6));
			hour = Integer.parseInt(strDate.substring(6, 8));
			min = Integer.parseInt(strDate.substring(8, 10));

			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, year);
			// Calendar months start at 0, so the parsed month is lowered by one.
			c.set(Calendar.MONTH, month - 1);
			c.set(Calendar.DATE, day);
			c.set(Calendar.HOUR_OF_DAY, hour);
			c.set(Calendar.MINUTE, min);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);

			d = c.getTime();
		} catch (Exception ex) {
		}

		return d;
	}
}
