/*
 * Carries the inputs of one search, a query text, an optional station list, a website and a METAR
 * flag, through plain getters and setters without any checks.
 */
package nl.belnotro.aeroweather.loaders;

import java.util.ArrayList;

import nl.belnotro.aeroweather.entity.Station;

public class SearchParameter
{
	public String getSearchQuery()
	{
		return searchQuery;
	}


	public void setSearchQuery(String searchQuery)
	{
		this.searchQuery = searchQuery;
	}

	private String website, searchQuery;

	private ArrayList<Station> stationList = null;

	private boolean isMetar;

	/**
	 * Starts with an empty query and a null station list; website stays null and isMetar false.
	 */
	public SearchParameter()
	{
		super();
		searchQuery = "";
		stationList = null;
	}

	public SearchParameter(String searchQuery, ArrayList<Station> stationList, boolean isMetar) {
		super();
		this.searchQuery = searchQuery;
		this.stationList=stationList;
		this.isMetar = isMetar;
	}

	public String getWebsite()
	{
		return website;
	}


	public void setWebsite(String website)
	{
		this.website = website;
	}


	public ArrayList<Station> getStationList()
	{
		return stationList;
	}


	public void setStationList(ArrayList<Station> stationList)
	{
		this.stationList = stationList;
	}


	public boolean isMetar()
	{
		return isMetar;
	}


	public void setMetar(boolean isMetar)
	{
		this.isMetar = isMetar;
	}

	/**
	 * Returns true whatever the fields hold.
	 */
	public boolean isQualifiedForSearch()
	{
		return true;
	}
}
