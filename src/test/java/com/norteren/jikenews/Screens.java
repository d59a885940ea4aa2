package com.norteren.jikenews;

import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowLooper;

/**
 * Waits for the app's background tasks and reads what a screen shows.
 */
public class Screens {

	/** Runs the main looper until the condition holds (10 s at most). */
	public static void waitFor(Callable<Boolean> condition) {
		try {
			for (int i = 0; i < 500; i++) {
				ShadowLooper.idleMainLooper();
				if (condition.call()) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		throw new AssertionError("timed out");
	}

	/** Lets the running tasks finish and their results arrive. */
	public static void settle() {
		for (int i = 0; i < 25; i++) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}
		}
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Runs action with System.exit refused, since the app's quit and its crash report end the
	 * process: the exit throws a SecurityException in the thread that called it.
	 */
	public static void withoutExit(Runnable action) {
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}

			public void checkPermission(Permission perm, Object context) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			action.run();
		} catch (SecurityException e) {
		} finally {
			System.setSecurityManager(null);
		}
	}

	/** The "title" of each row of a list with headers, each followed by ';'. */
	@SuppressWarnings("unchecked")
	public static String rowTitles(ListView list) {
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < adapter.getWrappedAdapter().getCount(); i++) {
			sb.append(((Map<String, Object>) adapter.getWrappedAdapter().getItem(i)).get("title")).append(';');
		}
		return sb.toString();
	}

	/** The texts of the visible TextViews under view, in order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				out.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
