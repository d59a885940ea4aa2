/*
 * Stand-in for the Mapbar map library (a map renderer that cannot be had here): only the members
 * the app calls, drawing no map tiles. MapView keeps a centre and a zoom level and projects
 * linearly between GeoPoints (millionths of a degree) and pixels.
 */
package com.mapbar.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}

	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		return false;
	}

	public boolean onTrackballEvent(MotionEvent event, MapView mapView) {
		return false;
	}
}
