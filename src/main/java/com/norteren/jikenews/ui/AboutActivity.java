/*
 * Shows the about screen, colours the tail of one text line, and handles two taps: the back button
 * closes the screen and the second content line opens a web page in WebViewActivity2.
 */
package com.norteren.jikenews.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.norteren.android.renrenso.R;

/**
 * 关于界面
 */
public class AboutActivity extends Activity {
	private TextView[] tv = new TextView[5];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.about);
		tv[0] = (TextView)this.findViewById(R.id.about_content1);
		tv[1] = (TextView)this.findViewById(R.id.about_content2);
		tv[2] = (TextView)this.findViewById(R.id.about_content3);
		tv[3] = (TextView)this.findViewById(R.id.about_content4);
		tv[4] = (TextView)this.findViewById(R.id.about_content5);
		
		String str = (String)getText(R.string.about_2);
		SpannableString spannableString = new SpannableString(str);
		// Colours from character index 10 to the end of the string, so the resource string must
		// hold at least 10 characters or setSpan rejects the range.
		spannableString.setSpan(new ForegroundColorSpan(0xff364b80), 10, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		TextView view = (TextView)this.findViewById(R.id.about_content2);
		view.setText(spannableString);
	}
	
	/**
	 * Receives taps and branches on the view id; any id other than the two checked is ignored.
	 */
	public void onClick(View v) {
		int id = v.getId();
		if(R.id.about_back_btn == id) {
			this.finish();
		}
		else if(R.id.about_content2 == id) {
			Intent intent = new Intent(this, WebViewActivity2.class);
			intent.putExtra("url", "http://about.newsapp.example/duty.html");
			this.startActivity(intent);
		}
	}
}
