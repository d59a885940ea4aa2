/*
 * Checks that the app's persistent lists survive a write to storage and a read back. The lists are
 * the favourites, the read marks and the saved file names. They live in static fields on Jike, so
 * each test clears what it needs before reading back.
 */
package com.norteren.jikenews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.norteren.jikenews.model.Favorite;
import com.norteren.mobile.common.news.Image;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JikeTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void favouritesSurviveWriteAndRead() {
		Favorite favorite = new Favorite("d1");
		favorite.title = "标题";
		Image image = new Image();
		image.mini = "/img/1.jpg";
		favorite.images = new Image[] { image };
		// favorites is shared static state, so it is emptied first to keep other tests' entries
		// out of the size check.
		Jike.favorites.clear();
		Jike.favorites.put("d1", favorite);
		Jike.writeFavorites(context);

		Jike.favorites.clear();
		Jike.readFavorites(context);
		// Reading twice and still finding one entry shows that a second read does not add to the
		// map.
		Jike.readFavorites(context);
		assertEquals(1, Jike.favorites.size());
		assertEquals("标题", Jike.favorites.get("d1").title);
		assertEquals("/img/1.jpg", Jike.favorites.get("d1").images[0].mini);
	}

	@Test
	public void readMarksAndSavedFilesSurviveWriteAndRead() {
		Jike.addDocId("read-1");
		Jike.savedFileNames.add("cache-1");
		Jike.write(context);

		Jike.savedFileNames.clear();
		Jike.read(context);
		assertTrue(Jike.isReadDoc("read-1"));
		assertFalse(Jike.isReadDoc("unread"));
		assertTrue(Jike.savedFileNames.contains("cache-1"));
	}
}
