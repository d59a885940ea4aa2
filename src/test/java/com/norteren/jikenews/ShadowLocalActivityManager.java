/*
 * Replaces LocalActivityManager under Robolectric, so that tab content given as intents becomes
 * real child activities. startActivity builds and lifecycles one activity per tab id, keeps it for
 * reuse, pauses the tab left behind and resumes the chosen one. The shell's own lifecycle
 * dispatches do nothing here, except destroy, which tears down every started tab.
 */
package com.norteren.jikenews;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: under Robolectric a TabActivity's intent tabs get no activity, so this starts
 * each tab's activity with Robolectric, as a child of the tab activity, and hands TabHost its
 * window.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {
	private Activity parent;
	/**
	 * Tab activities keyed by tab id, so returning to a tab resumes the same instance instead of
	 * building a new one.
	 */
	private final Map<String, ActivityController<? extends Activity>> started = new HashMap<String, ActivityController<? extends Activity>>();
	/**
	 * The tab now showing; it is null until the first startActivity.
	 */
	private ActivityController<? extends Activity> current;

	@Implementation
	protected void __constructor__(Activity parent, boolean singleMode) {
		this.parent = parent;
	}

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		ActivityController<? extends Activity> controller = started.get(id);
		// Asking again for the tab already showing only returns its window.
		if (controller == null || controller != current) {
			// The tab left behind is paused, as on a device.
			if (current != null) {
				current.pause();
			}
			if (controller == null) {
				try {
					// The class is taken from the intent's component, so every tab intent must
					// name an explicit class.
					controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
				controller.create();
				// mParent is set between create and start, so onCreate sees no parent while later
				// callbacks see the tab activity.
				setParent(controller.get());
				controller.start().postCreate(null);
				started.put(id, controller);
			}
			controller.resume();
			current = controller;
		}
		// TabHost shows this window's decor as the tab content.
		return current.get().getWindow();
	}

	private void setParent(Activity child) {
		try {
			// Activity has no public setter for its parent, so the field is written by reflection.
			Field field = Activity.class.getDeclaredField("mParent");
			field.setAccessible(true);
			field.set(child, parent);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return current == null ? null : current.get();
	}

	@Implementation
	protected Activity getActivity(String id) {
		ActivityController<? extends Activity> controller = started.get(id);
		return controller == null ? null : controller.get();
	}

	/**
	 * Tab lifecycles are driven by startActivity and dispatchDestroy, so the host's resume, pause
	 * and stop pass nothing on.
	 */
	@Implementation
	protected void dispatchResume() {
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
	}

	@Implementation
	protected void dispatchStop() {
	}

	@Implementation
	protected void dispatchDestroy(boolean finishing) {
		for (ActivityController<? extends Activity> c : started.values()) {
			// Only the showing tab is still resumed; the others were paused when they were left.
			if (c == current) {
				c.pause();
			}
			c.stop().destroy();
		}
		started.clear();
	}
}
