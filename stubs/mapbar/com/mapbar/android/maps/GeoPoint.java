/*
 * Stand-in for the Mapbar map library (a map renderer that cannot be had here): only the members
 * the app calls, drawing no map tiles. MapView keeps a centre and a zoom level and projects
 * linearly between GeoPoints (millionths of a degree) and pixels.
 */
package com.mapbar.android.maps;

public class GeoPoint {
	private final int latitudeE6;
	private final int longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}
}
