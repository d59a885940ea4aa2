/*
 * A dialog with the JikeDialog style that sets its content to the wait_dialog layout in onCreate,
 * when it is first shown.
 */
package com.norteren.jikenews.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.norteren.android.renrenso.R;

public class JikeDialog extends Dialog {

	public JikeDialog(Context context) {
		super(context, R.style.JikeDialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wait_dialog);
	}

}
