/*
 * Wraps Bitmap and BitmapFactory calls so that any Throwable from the first attempt, such as
 * running out of memory, triggers finalization and garbage collection and then one cheaper retry.
 * The retry is not inside a try block, so a second failure reaches the caller.
 */
package com.norteren.jikenews.ui.manager;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;

public class BitmapManager {

	public static final int MAX_COUNT = 30;
	public static final int RECYCLE_COUNT = 10;

	public static Bitmap createBitmap(int width, int height, Config config) {
		Bitmap temp = null;
		try {
			temp = Bitmap.createBitmap(width, height, config);
		} catch (Throwable e) {
			e.printStackTrace();
			// Finalization runs before gc so objects waiting on finalizers can be freed. The retry
			// uses ARGB_4444 at two bytes per pixel, half of what ARGB_8888 would need.
			System.runFinalization();
			System.gc();
			temp = Bitmap.createBitmap(width, height, Config.ARGB_4444);
		}
		return temp;
	}

	public static Bitmap createBitmap(Bitmap source, int x, int y, int width,
			int height, Matrix m, boolean filter) {
		Bitmap temp = null;
		try {
			temp = Bitmap.createBitmap(source, x, y, width, height, m, filter);
		} catch (Throwable e) {
			e.printStackTrace();
			System.runFinalization();
			System.gc();
			// The retry drops the matrix and filtering, so it returns an untransformed copy of the
			// source region.
			temp = Bitmap.createBitmap(source, x, y, width, height, null, false);
		}
		return temp;
	}

	public static Bitmap decodeResource(Resources res, int id) {
		Bitmap temp = null;
		try {
			temp = BitmapFactory.decodeResource(res, id);
		} catch (Throwable e) {
			System.runFinalization();
			System.gc();
			Options opts = new Options();
			// The retry decodes at half the width and height, a quarter of the memory.
			opts.inSampleSize = 2;
			temp = BitmapFactory.decodeResource(res, id, opts);
		}
		return temp;
	}

	public static Bitmap decodeByteArray(byte[] imageData, int offset,
			int length) {
		Bitmap temp = null;
		try {
			temp = BitmapFactory.decodeByteArray(imageData, offset, length);
		} catch (Throwable e) {
			System.runFinalization();
			System.gc();
			Options opts = new Options();
			// Same fallback as decodeResource: a decode at half the size.
			opts.inSampleSize = 2;
			temp = BitmapFactory.decodeByteArray(imageData, offset, length,
					opts);
		}
		return temp;
	}

}
