/*
 * Opens the "url" intent extra in a GosoWeb view, and finishes with a failure toast when the extra
 * is missing or doesn't start with "http". Keys reach GosoWeb before the activity. The options
 * menu holds one item, labelled by the optional "menu" extra, and selecting it finishes the
 * activity.
 */
package com.norteren.jikenews.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.norteren.android.renrenso.webkit.GosoWeb;
import com.norteren.ui.JikeActivity;

public class WebViewActivity extends JikeActivity {

	private GosoWeb gosoWeb = null;
	private String menuString = "返回精彩推荐";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();

		String url = bundle.getString("url");
		// "https" addresses pass too, since they start with "http".
		if (url == null || !url.startsWith("http")) {
			Toast.makeText(this, "加载失败", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		String menu = bundle.getString("menu");
		if (menu != null) {
			menuString = menu;
		}

		gosoWeb = new GosoWeb(this);

		setContentView(gosoWeb);

		gosoWeb.loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When GosoWeb consumes the key the activity never sees it; otherwise default handling
		// applies, under which back finishes.
		if (gosoWeb.onKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Cleared each time, so the menu holds exactly one item.
		menu.clear();
		menu.add(0, 0, 0, menuString);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Matches only the single item added above: group 0, id 0, order 0.
		switch (item.getGroupId()) {
		case 0:
			switch (item.getItemId()) {
			case 0:
				switch (item.getOrder()) {

				case 0: {// 返回精彩推荐
					finish();
				}
					break;

				default:
					break;
				}
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
