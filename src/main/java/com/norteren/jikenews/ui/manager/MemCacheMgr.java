/*
 * Process-wide attributes shared by the screens, the tasks and the widget (display metrics,
 * application context, device id, phone number, the header's weathers). Safe to use from any
 * thread.
 */
package com.norteren.jikenews.ui.manager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MemCacheMgr {

	private static final MemCacheMgr mgr = new MemCacheMgr();

	private final Map<String, Object> attributes = Collections.synchronizedMap(new HashMap<String, Object>());

	private MemCacheMgr() {
	}

	public static MemCacheMgr getInstance() {
		return mgr;
	}

	public Object getAttribute(String key) {
		return attributes.get(key);
	}

	public void setAttribute(String key, Object value) {
		attributes.put(key, value);
	}

	public void clear() {
		attributes.clear();
	}

	public static Object getAttri(String key) {
		return mgr.getAttribute(key);
	}

	public static void setAttri(String key, Object value) {
		mgr.setAttribute(key, value);
	}
}
