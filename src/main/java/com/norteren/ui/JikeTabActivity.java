/*
 * Base of the program's tab shell.
 */
package com.norteren.ui;

import android.app.TabActivity;
import android.widget.Toast;

public class JikeTabActivity extends TabActivity {

	public void toast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
