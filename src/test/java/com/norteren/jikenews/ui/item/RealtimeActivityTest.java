/*
 * Drives RealtimeActivity's hour picker and news list against the stub server. pick sets the
 * SeekBar and then calls its listener's onStopTrackingTouch directly, because setProgress alone
 * does not report the end of a drag. The test checks the rows for two hours, opening an article,
 * pull-to-refresh, the 刷新 button and the limit on the bar in the midnight hour.
 */
package com.norteren.jikenews.ui.item;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norteren.android.renrenso.R;
import com.norteren.jikenews.Screens;
import com.norteren.jikenews.StubServer;
import com.norteren.jikenews.ui.view.TimeControler;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RealtimeActivityTest {

	private static void pick(TimeControler tc, int hour) {
		SeekBar seekBar = (SeekBar) tc.findViewById(R.id.seekBar);
		seekBar.setProgress(hour);
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
	}

	@Test
	public void listsTheNewsOfThePickedHour() {
		StubServer.start();
		RealtimeActivity activity = Robolectric.buildActivity(RealtimeActivity.class).setup().get();
		TimeControler tc = (TimeControler) activity.findViewById(R.id.time_controler);
		final ListView list = (ListView) activity.findViewById(R.id.index_gr_list);
		Screens.settle();
		// max_hour is set to 23 so that hours 7 and 22 can be reached; the end of the test shows
		// that it caps the bar.
		tc.max_hour = 23;

		pick(tc, 7);
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Screens.rowTitles(list).startsWith("国际能源会议");
			}
		});
		// Hour 7 gives these two rows in this order; rowTitles ends each title with ';'.
		assertEquals("国际能源会议在日内瓦开幕;国产大飞机完成新一轮试飞;", Screens.rowTitles(list));

		pick(tc, 22);
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Screens.rowTitles(list).startsWith("马拉松");
			}
		});
		assertEquals("马拉松赛事报名人数创新高;", Screens.rowTitles(list));
		// Position 1 is the first row after the header, the 马拉松 article f022 in channel 1.
		shadowOf(list).performItemClick(1);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals("f022", started.getStringExtra("docId"));
		assertEquals(1, started.getIntExtra("channelId", -1));

		// a list shorter than the screen refreshes when pulled down past its header and let go
		final TextView state = (TextView) list.findViewById(R.id.state);
		// The touch goes down at y 10, moves in steps of 40 to y 400 and is released there, a pull
		// of 390 pixels.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 40; y <= 400; y += 40) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 400, 0));
		// The refreshing text is checked right after the release, before any load can finish.
		assertEquals("正在刷新中", state.getText().toString());
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "下拉刷新".equals(state.getText().toString());
			}
		});

		// 刷新 loads the hour now picked
		((SeekBar) tc.findViewById(R.id.seekBar)).setProgress(7);
		// The setProgress above is not followed by onStopTrackingTouch, so only the refresh button
		// can load hour 7.
		tc.findViewById(R.id.refresh).performClick();
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Screens.rowTitles(list).startsWith("国际能源会议");
			}
		});

		// in the midnight hour the bar stays at hour 0
		tc.max_hour = 0;
		((SeekBar) tc.findViewById(R.id.seekBar)).setProgress(5);
		// With max_hour at 0, setting the bar to 5 still reads back as 0.
		assertEquals(0, tc.getProgress());
	}
}
