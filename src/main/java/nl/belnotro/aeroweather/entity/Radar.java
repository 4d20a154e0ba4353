/*
 * Plain data holder for one radar source: image, topography and layer URLs with postfixes,
 * distances and area deltas, type names and capability flags. String fields start empty rather
 * than null, except type and timeString. The has flags start true, so a new Radar claims loops,
 * local topo, overlays and exact coordinates until they are cleared.
 */
package nl.belnotro.aeroweather.entity;

public class Radar {

	public String urlImage = "";
	public String urlImagePostfix = "";
	public String urlTopo = "";
	public String urlLayer1 = "";
	public String urlLayer2 = "";
	public String urlLayer3 = "";
	public String urlLayer4 = "";
	public String topoPostfix = "";
	public String layer1Postfix = "";
	public String layer2Postfix = "";

	public int source;
	public double distance;
	public double distancefromNRLat;
	public double distancefromWRLon;
	public double radarAreaDeltaLat;
	public double radarAreaDeltaLon;

	public String type;
	public String typeReflectivity = "";
	public String typePrecipitation = "";
	public String typeVelocity = "";

	public String timeString;
	public String urlCurrentImage = "";

	public String areaCode = "";
	public String areaName = "";
	public String sourceName = "";

	public boolean hasloops = true;
	public boolean hasLocalTopo = true;
	public boolean hasOverlays = true;
	public boolean hasExactCoordinates = true;

}
