/*
 * Creates and decodes bitmaps with one fallback attempt. If the first attempt throws anything (for
 * example OutOfMemoryError), the method runs finalization and GC and then retries once with a
 * cheaper setting. The retry has no catch around it, so a second failure reaches the caller.
 */
package com.norteren.android.renrenso.ui.manager;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

public class BitmapManager {
	public static final int MAX_COUNT = 30;
	public static final int RECYCLE_COUNT = 10;

	public static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
		Bitmap bmp;
		try {
			bmp = Bitmap.createBitmap(width, height, config);
		} catch (Throwable t) {
			t.printStackTrace();

			System.runFinalization();
			System.gc();

			// ARGB_4444 uses two bytes per pixel, so a 100x100 bitmap needs 20,000 bytes instead
			// of the 40,000 that ARGB_8888 would need.
			bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
		}
		return bmp;
	}

	public static Bitmap createBitmap(Bitmap src, int x, int y, int width,
			int height, Matrix m, boolean filter) {
		Bitmap bmp;
		try {
			bmp = Bitmap.createBitmap(src, x, y, width, height, m, filter);
		} catch (Throwable t) {
			t.printStackTrace();
			
			System.runFinalization();
			System.gc();

			// The retry drops the matrix and filtering, so it returns the plain source region
			// without any transform.
			bmp = Bitmap.createBitmap(src, x, y, width, height, null, false);
		}
		return bmp;
	}

	public static Bitmap decodeResource(Resources res, int id) {
		Bitmap bmp;
		try {
			bmp = BitmapFactory.decodeResource(res, id);
		} catch (Throwable t) {
			
			System.runFinalization();
			System.gc();
			
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// A sample size of 2 halves each dimension: an 800x600 image decodes at 400x300, which
			// needs about a quarter of the memory.
			opts.inSampleSize = 2;
			bmp = BitmapFactory.decodeResource(res, id, opts);
		}

		return bmp;
	}

	public static Bitmap decodeByteArray(byte[] data, int offset, int length) {
		Bitmap bmp;
		try {
			bmp = BitmapFactory.decodeByteArray(data, offset, length);
		} catch (Throwable t) {
			System.runFinalization();
			System.gc();

			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = 2;
			bmp = BitmapFactory.decodeByteArray(data, offset, length, opts);
		}
		return bmp;
	}
}
