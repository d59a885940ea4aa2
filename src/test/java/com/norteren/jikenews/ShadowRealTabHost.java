/*
 * Makes TabHost and TabHost.TabSpec run their real framework code under Robolectric. Each shadowed
 * method forwards through a reflector interface marked @Direct, which calls the real method and
 * skips the shadow. Real TabSpecs with intent content then ask the activity's LocalActivityManager
 * for a window, and the companion shadow supplies it. Extending ShadowViewGroup keeps
 * Robolectric's usual view-group behaviour for everything not listed here.
 */
package com.norteren.jikenews;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Intent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The host's part: Robolectric's own TabHost shadow keeps tabs in a list of its own, without their
 * indicators or content; this one lets TabHost and its TabSpecs work as they do on a device.
 */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {
	/**
	 * The TabHost this shadow belongs to; every call is forwarded to it.
	 */
	@RealObject
	private TabHost real;

	/**
	 * Built on every call: a reflector that invokes real's methods.
	 */
	private Host direct() {
		return reflector(Host.class, real);
	}

	@Implementation
	protected TabHost.TabSpec newTabSpec(String tag) {
		// The real method runs with the real object's own fields, so its indicator and content
		// survive.
		return direct().newTabSpec(tag);
	}

	@Implementation
	protected void addTab(TabHost.TabSpec spec) {
		direct().addTab(spec);
	}

	@Implementation
	protected void setCurrentTab(int index) {
		// The real setCurrentTab brings in the tab's content, which for intent tabs goes through
		// the LocalActivityManager shadow.
		direct().setCurrentTab(index);
	}

	@Implementation
	protected void setCurrentTabByTag(String tag) {
		direct().setCurrentTabByTag(tag);
	}

	@Implementation
	protected int getCurrentTab() {
		return direct().getCurrentTab();
	}

	@Implementation
	protected String getCurrentTabTag() {
		return direct().getCurrentTabTag();
	}

	@Implementation
	protected void setOnTabChangedListener(TabHost.OnTabChangeListener listener) {
		// The listener is stored in the real TabHost, so the real tab switch calls it.
		direct().setOnTabChangedListener(listener);
	}

	@Implementation
	protected View getCurrentView() {
		return direct().getCurrentView();
	}

	@Implementation
	protected TabWidget getTabWidget() {
		return direct().getTabWidget();
	}

	@ForType(TabHost.class)
	interface Host {
		@Direct
		TabHost.TabSpec newTabSpec(String tag);

		@Direct
		void addTab(TabHost.TabSpec spec);

		@Direct
		void setCurrentTab(int index);

		@Direct
		void setCurrentTabByTag(String tag);

		@Direct
		int getCurrentTab();

		@Direct
		String getCurrentTabTag();

		@Direct
		void setOnTabChangedListener(TabHost.OnTabChangeListener listener);

		@Direct
		View getCurrentView();

		@Direct
		TabWidget getTabWidget();
	}

	/** The same for TabSpec. */
	@Implements(TabHost.TabSpec.class)
	public static class ShadowRealTabSpec {
		/**
		 * The shadowed TabSpec; every shadowed call goes to its real method.
		 */
		@RealObject
		private TabHost.TabSpec real;

		private Spec direct() {
			return reflector(Spec.class, real);
		}

		@Implementation
		protected TabHost.TabSpec setIndicator(View view) {
			return direct().setIndicator(view);
		}

		@Implementation
		protected TabHost.TabSpec setIndicator(CharSequence label) {
			return direct().setIndicator(label);
		}

		@Implementation
		protected TabHost.TabSpec setContent(Intent intent) {
			// Intent content makes the real TabHost start the tab through LocalActivityManager
			// when the tab is selected.
			return direct().setContent(intent);
		}

		@Implementation
		protected TabHost.TabSpec setContent(int viewId) {
			return direct().setContent(viewId);
		}

		@Implementation
		protected String getTag() {
			return direct().getTag();
		}

		/**
		 * Same role as Host: direct calls into TabSpec's real code.
		 */
		@ForType(TabHost.TabSpec.class)
		interface Spec {
			@Direct
			TabHost.TabSpec setIndicator(View view);

			@Direct
			TabHost.TabSpec setIndicator(CharSequence label);

			@Direct
			TabHost.TabSpec setContent(Intent intent);

			@Direct
			TabHost.TabSpec setContent(int viewId);

			@Direct
			String getTag();
		}
	}
}
