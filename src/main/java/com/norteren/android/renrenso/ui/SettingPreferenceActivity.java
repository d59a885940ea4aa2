package com.norteren.android.renrenso.ui;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.WindowManager;
import android.widget.Toast;

import com.norteren.android.renrenso.R;
import com.norteren.android.renrenso.ui.item.SinaAccountDialogPreference;
import com.norteren.android.renrenso.weibo.SinaWeibo;

public class SettingPreferenceActivity extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the screen stays on while the settings are shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.layout.setting);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The Sina account row listens for the binding result only while this screen lives.
		((SinaAccountDialogPreference) findPreference("sina")).unregisterBroadcast();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case SinaWeibo.SINA_WEIBO_BINDING:

			// For the binding request, only 101 shows the success message and broadcasts
			// "WEIBO_BINDING_SUCCESS". A 100 only shows a message, and other codes do nothing.
			if (resultCode == 100) {
				Toast.makeText(this, "绑定失败", Toast.LENGTH_SHORT).show();
			} else if (resultCode == 101) {
				Toast.makeText(this, "绑定成功", Toast.LENGTH_SHORT).show();
				sendBroadcast(new Intent(SinaAccountDialogPreference.WEIBO_SUCCESS));
			}
			break;
		default:
			break;
		}
	}
}
