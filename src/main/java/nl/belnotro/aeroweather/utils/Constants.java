/*
 * Gathers the application's fixed strings in one class: base URLs for the radar service and a
 * second weather source, that source's parameter names, and the purchase and push-notification
 * keys.
 */
package nl.belnotro.aeroweather.utils;

/***
 * Class having the constants of the application
 * 
 * 
 */
public class Constants {

	// URLs
	public static final String RADAR_BASE_URL_US = "https://radar.weather.gov/";
	public static final String RADAR_RADARIMAGE_BASE_URL_US =RADAR_BASE_URL_US+ "ridge/RadarImg/";
	public static final String RADAR_OVERLAY_BASE_URL_US = RADAR_BASE_URL_US+ "ridge/Overlays/";
	public static final String SEOND_SOURCE_BASE_URL = "http://www.redemet.aer.mil.br/api/consulta_automatica/index.php";
	/**
	 * These names belong with SEOND_SOURCE_BASE_URL.
	 */
	public static final String SEOND_SOURCE_WEATHER_TYPE = "msg";
	public static final String SEOND_SOURCE_STATION_LIST_PARAMETER = "local";
	public static final String SEOND_SOURCE_START_PARAMETER = "data_ini";
	public static final String SEOND_SOURCE_END_PARAMETER = "data_fim";

	// Publick key to the inapp purchase.
	public static final String PUBLIC_LICENSE_KEY = "YOUR_PUBLIC_LICENSE_KEY";
	public static final String INAPP_UPGRADE_TO_PRO_SKU = "aeroweatherpro";
	
	public static final String PUSH_NOTIFICATION_APPLICATION_ID="YOUR_PUSH_APPLICATION_ID";
public static final String PUSH_NOTIFICATION_CLIENT_KEY ="YOUR_PUSH_CLIENT_KEY";
}
