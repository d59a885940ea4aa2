/*
 * Checks that FileHelper.clearCache deletes a file written through a FileHelper but keeps one
 * placed under the favorite sub-directory, and that reading a deleted file throws IOException.
 */
package com.norteren.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileHelperTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void clearCacheDeletesCachedFilesAndKeepsFavourites() throws IOException {
		FileHelper cache = new FileHelper(context, "cached");
		cache.write("abc".getBytes());
		assertArrayEquals("abc".getBytes(), cache.read());
		FileHelper favourites = new FileHelper(context, "kept");
		// addSubDir is called before write, so the file is written under favorite.
		favourites.addSubDir("favorite");
		favourites.write("x".getBytes());

		FileHelper.clearCache();
		assertFalse(cache.getFile().exists());
		assertTrue(favourites.getFile().exists());
		// read on the deleted file must throw, and fail reports the case where it returns instead.
		try {
			cache.read();
			fail("a deleted file reads as an IOException");
		} catch (IOException expected) {
		}
	}
}
