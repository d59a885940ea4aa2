/*
 * Base of the program's screens.
 */
package com.norteren.ui;

import android.app.Activity;
import android.widget.Toast;

public class JikeActivity extends Activity {

	public void toast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
