/*
 * Debug log of the program, written only when JikeConstant.DEBUG is set.
 */
package com.norteren.utils;

import com.norteren.jikenews.JikeConstant;

public class Log {

	public static void log(String msg) {
		if (JikeConstant.DEBUG) {
			android.util.Log.d(JikeConstant.D_TAG, msg);
		}
	}
}
