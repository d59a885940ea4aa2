/*
 * Gathers startup state for an activity and offers small helpers. preStart checks connectivity,
 * caches the display metrics, application context, phone number and device ID in MemCacheMgr,
 * writes number and ID to the default shared preferences, then calls Jike.read and
 * Jike.readFavorites. The indexOf overloads do linear searches. getTime turns a time gap into a
 * relative Chinese label or a date.
 */
package com.norteren.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.norteren.jikenews.Jike;
import com.norteren.jikenews.JikeConstant;
import com.norteren.jikenews.ui.manager.MemCacheMgr;
import com.norteren.ui.JikeActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils implements JikeConstant{

	public static void preStart(final JikeActivity activity) {
		// The connectivity check is posted to the UI thread so the toast is shown from there, and
		// a null active network counts as offline.
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// 判断网络
				ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);  
		        NetworkInfo ni = cm.getActiveNetworkInfo();
		        if (ni == null) {
		        	
		        	activity.toast("请检查网络连接");
		        }
			}
		});

		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		MemCacheMgr.getInstance().setAttribute("displayMetrics", dm);
		MemCacheMgr.getInstance().setAttribute("context", activity.getApplicationContext());

		TelephonyManager tm = (TelephonyManager) activity
				.getSystemService(Context.TELEPHONY_SERVICE);

		String num = tm.getLine1Number();
		String id = tm.getDeviceId();
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
				activity.getApplicationContext()).edit();
		// An empty or null number is neither cached nor written, so any value stored earlier stays
		// in preferences.
		if (!TextUtils.isEmpty(num)) {
			MemCacheMgr.getInstance().setAttribute("number", num);
			editor.putString("number", num);
		}
		if (!TextUtils.isEmpty(id)) {
			MemCacheMgr.getInstance().setAttribute("deviceid", id);
			editor.putString("deviceid", id);
		}
		else {
			MemCacheMgr.getInstance().setAttribute("deviceid", "deviceId3.0");
			editor.putString("deviceid", "deviceId3.0");
		}
		// commit writes the preferences synchronously, before the Jike reads below run.
		editor.commit();

		Jike.read(activity);
		Jike.readFavorites(activity);
	}

	/*
	 * 查找元素在数组中的下标
	 */
	public static int indexOf(Object[] arr, Object element) {
		if (arr == null || element == null) return -1;
		int index = -1;
		for (int i = 0; i < arr.length; i++) {
			// Returns the first matching index; null slots are skipped, and a null array or
			// element gives -1.
			if (arr[i] != null && arr[i].equals(element)) return i;
		}
		return index;
	}

	public static int indexOf(int[] arr, int element) {
		if (arr == null) return -1;
		int index = -1;
		for (int i = 0; i < arr.length; i++) {
			if (arr[i] == element) return i;
		}
		return index;
	}

	public static int indexOf(char[] arr, char element) {
		if (arr == null) return -1;
		int index = -1;
		for (int i = 0; i < arr.length; i++) {
			if (arr[i] == element) return i;
		}
		return index;
	}

	/*
	 * 夜间模式: the setting "skin_type" is "2" at night, "1" by day
	 */
	public static boolean isNightModel(Context context) {
		return "2".equals(PreferenceManager.getDefaultSharedPreferences(context).getString("skin_type", "1"));
	}

	public static void changeNightModel(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("skin_type", isNightModel(context) ? "1" : "2").commit();
	}

	/*
	 * 十六进制字符串转为字节
	 */
	public static byte[] hex2byte(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	/*
	 * 按比例缩放到不超过 width x height
	 */
	public static Drawable zoomDrawable(Drawable drawable, int width, int height) {
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		return new BitmapDrawable(Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
				Math.max(1, (int) (bitmap.getHeight() * scale)), true));
	}

	/*
	 * 把图片画在相框中央, 相框按图片大小加边
	 */
	public static Bitmap drawBitmapAtBitmap(Bitmap picture, Bitmap frame, DisplayMetrics dm) {
		int border = (int) (8 * dm.density);
		Bitmap result = Bitmap.createBitmap(picture.getWidth() + 2 * border, picture.getHeight() + 2 * border, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(Bitmap.createScaledBitmap(frame, result.getWidth(), result.getHeight(), true), 0, 0, null);
		canvas.drawBitmap(picture, border, border, null);
		return result;
	}

	public static String getTime(long time, long pretime) {
        String result = "";
        // Integer division truncates: a 119-minute gap gives minutes 119, hours 1, and so "1小时前".
        long minutes = (time - pretime) / (60 * 1000);
        // Zero or negative gaps, including pretime later than time, show "1分钟前".
        if (minutes <= 0) {
        	result = "1分钟前";
        }
        else if (minutes < 60) {
        	result = minutes + "分钟前";
        }
        else {
        	long hours = minutes / 60;
        	if (hours < 24) {
        		result = hours + "小时前";
        	}
        	else {
        		long days = hours / 24;
        		// Exactly 7 days still shows "7天前"; 8 days or more falls through to pretime
        		// formatted as yyyy-MM-dd in the default time zone.
        		if (days <= 7) {
        			result = days + "天前";
        		}
        		else {
        			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        			result = formatter.format(new Date(pretime));
        		}
        	}
        }
        return result;
    }
}
