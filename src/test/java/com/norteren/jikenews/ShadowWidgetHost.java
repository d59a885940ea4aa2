package com.norteren.jikenews;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The host's part: the home screen shows a provider's views on each of its widgets, which
 * Robolectric's AppWidgetManager does only for updates by widget id.
 */
@Implements(AppWidgetManager.class)
public class ShadowWidgetHost extends ShadowAppWidgetManager {

	@Implementation
	protected void updateAppWidget(ComponentName provider, RemoteViews views) {
		updateAppWidget(getAppWidgetIds(provider), views);
	}
}
