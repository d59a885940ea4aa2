/*
 * Stand-in for the Mapbar map library (a map renderer that cannot be had here): only the members
 * the app calls, drawing no map tiles. MapView keeps a centre and a zoom level and projects
 * linearly between GeoPoints (millionths of a degree) and pixels.
 */
package com.mapbar.android.maps;

import android.graphics.Point;

public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	/** Pixels per millionth of a degree: 256 pixels span the world's 360 degrees at zoom 0. */
	private double scale() {
		return 256.0 * (1 << mapView.getZoomLevel()) / 360e6;
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		out.x = (int) Math.round((in.getLongitudeE6() - mapView.center.getLongitudeE6()) * scale()) + mapView.getWidth() / 2;
		out.y = (int) Math.round((mapView.center.getLatitudeE6() - in.getLatitudeE6()) * scale()) + mapView.getHeight() / 2;
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		int lng = (int) Math.round((x - mapView.getWidth() / 2) / scale()) + mapView.center.getLongitudeE6();
		int lat = mapView.center.getLatitudeE6() - (int) Math.round((y - mapView.getHeight() / 2) / scale());
		return new GeoPoint(lat, lng);
	}
}
