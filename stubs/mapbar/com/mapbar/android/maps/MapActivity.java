/*
 * Stand-in for the Mapbar map library (a map renderer that cannot be had here): only the members
 * the app calls, drawing no map tiles. MapView keeps a centre and a zoom level and projects
 * linearly between GeoPoints (millionths of a degree) and pixels.
 */
package com.mapbar.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
}
