/*
 * Stand-in for the Mapbar map library (a map renderer that cannot be had here): only the members
 * the app calls, drawing no map tiles. MapView keeps a centre and a zoom level and projects
 * linearly between GeoPoints (millionths of a degree) and pixels.
 */
package com.mapbar.android.maps;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.center = point;
		mapView.invalidate();
	}

	public int setZoom(int zoom) {
		mapView.zoomTo(zoom);
		return mapView.getZoomLevel();
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}
}
