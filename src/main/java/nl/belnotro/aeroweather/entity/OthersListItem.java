/*
 * Data holder for a listed package: identifiers, display text, icon and store URLs.
 */
package nl.belnotro.aeroweather.entity;

public class OthersListItem {
	
	public String packageId;
	public String payTag;
	public String deviceCategory;
	
	public String title;
	public String description;
	public String iconUrl;
	public String storeUrl;
	
	
	
}
