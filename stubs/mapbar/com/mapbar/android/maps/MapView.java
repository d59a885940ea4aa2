/*
 * Stand-in for the Mapbar map library (a map renderer that cannot be had here): only the members
 * the app calls, drawing no map tiles. MapView keeps a centre and a zoom level and projects
 * linearly between GeoPoints (millionths of a degree) and pixels.
 */
package com.mapbar.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the centre and a zoom level clamped to 0 through MAX_ZOOM, which Projection reads to
 * convert between points and pixels. Each frame draws every overlay twice, shadow pass first.
 * Touches reach the overlays first; if none takes one, a drag pans the centre, and a release
 * within 10 pixels of where it went down is passed to the overlays as a tap.
 */
public class MapView extends FrameLayout {
	public static final int MAX_ZOOM = 19;

	GeoPoint center = new GeoPoint(35000000, 105000000);
	private int zoom = 4;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private OnZoomChangeListener zoomListener;
	private float downX, downY, lastX, lastY;
	private LinearLayout zoomControls;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setBackgroundColor(Color.rgb(0xe8, 0xee, 0xe0));
	}

	public MapController getController() {
		return new MapController(this);
	}

	public Projection getProjection() {
		return new Projection(this);
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public int getZoomLevel() {
		return zoom;
	}

	void zoomTo(int level) {
		int z = Math.max(0, Math.min(MAX_ZOOM, level));
		if (z != zoom) {
			zoom = z;
			invalidate();
			if (zoomListener != null) {
				zoomListener.onZoomChanged(zoom);
			}
		}
	}

	public void setOnZoomChangeListener(OnZoomChangeListener listener) {
		zoomListener = listener;
	}

	public void setSatellite(boolean on) {
	}

	/** Shows a "+" and a "-" button that change the zoom level by one. */
	public void setBuiltInZoomControls(boolean on) {
		if (on && zoomControls == null) {
			zoomControls = new LinearLayout(getContext());
			String[] labels = { "+", "-" };
			for (int i = 0; i < labels.length; i++) {
				final int step = i == 0 ? 1 : -1;
				Button button = new Button(getContext());
				button.setText(labels[i]);
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						zoomTo(zoom + step);
					}
				});
				zoomControls.addView(button);
			}
			addView(zoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
		}
		if (zoomControls != null) {
			zoomControls.setVisibility(on ? VISIBLE : GONE);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			overlay.draw(canvas, this, true);
			overlay.draw(canvas, this, false);
		}
	}

	/** Drags pan the map; a touch released where it went down is a tap on the overlays. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			if (overlay.onTouchEvent(event, this)) {
				return true;
			}
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = event.getX();
			downY = lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			center = getProjection().fromPixels(getWidth() / 2 - (int) (event.getX() - lastX), getHeight() / 2 - (int) (event.getY() - lastY));
			lastX = event.getX();
			lastY = event.getY();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			if (Math.abs(event.getX() - downX) < 10 && Math.abs(event.getY() - downY) < 10) {
				GeoPoint p = getProjection().fromPixels((int) event.getX(), (int) event.getY());
				for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
					if (overlay.onTap(p, this)) {
						break;
					}
				}
			}
			break;
		}
		return true;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			if (overlay.onTrackballEvent(event, this)) {
				return true;
			}
		}
		return super.onTrackballEvent(event);
	}
}
