package nl.belnotro.aeroweather.loaders;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Class which handles the connection with the internet. This is a generic class which is used together with the classes
 * which use interfaces of the server. ServiceConnector tries to get a response from a given URL. The response is then
 * used to parse the results from.
 */
public class ServiceConnector
{

	public ServiceConnector()
	{
	}

	/**
	 * Returns null when the connection fails, because downloadUrl() absorbs the IOException. The
	 * caller owns the stream and must close it.
	 */
	public InputStream getResponseStream(String url) throws Exception
	{

		return downloadUrl(url);
	}
	/**
	 * readLine() drops line terminators and the lines are appended with no separator, so the body
	 * comes back as one line. Text is decoded with the platform default charset.
	 */
	public String getResponse(String url) throws Exception
	{

		String response = "";
		InputStream is = null;
		is = downloadUrl(url);
		BufferedReader streamReader = null;
		streamReader = new BufferedReader(new InputStreamReader(is), 4096);
		StringBuilder responseStrBuilder = new StringBuilder();
		String inputStr;

		try {
			while ((inputStr = streamReader.readLine()) != null) {
				responseStrBuilder.append(inputStr);
			}
		} finally {
			streamReader.close();
		}
		response = responseStrBuilder.toString();
		return response;
	}

	private InputStream downloadUrl(String myurl)
	{
		HttpURLConnection urlConnection = null;
		InputStream iStream = null;
		try
		{
			java.net.URL url = new URL(myurl);
			urlConnection = (HttpURLConnection) url.openConnection();
			// setDefaultUseCaches changes the default for all URLConnections created afterwards,
			// not only this one.
			urlConnection.setDefaultUseCaches(true);
			urlConnection.setRequestMethod("GET");
			urlConnection.setRequestProperty("X-RapidAPI-Key", "YOUR_RAPIDAPI_KEY");


			urlConnection.setDoInput(true);
			urlConnection.connect();
			
			// getInputStream() throws on HTTP error responses, so those also end in a null return.
			// The connection is left open because its stream is handed back.
			iStream = urlConnection.getInputStream();

		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return iStream;
	}
}
