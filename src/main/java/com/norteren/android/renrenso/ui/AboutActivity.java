/*
 * Shows the about screen, keeps the display on while it is open, and colours part of one text line
 * so it reads as a link that opens a web page when tapped. onCreate finds the views, applies the
 * day colours, then calls onChangeSkin, which repaints them for night mode only.
 */
package com.norteren.android.renrenso.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norteren.android.renrenso.R;
import com.norteren.utils.Utils;

public class AboutActivity extends Activity implements View.OnClickListener {
	private Button btnReturn = null;
	private TextView link = null;
	private LinearLayout main = null;
	private FrameLayout titleMain = null;
	/**
	 * Holds the five content lines; tv[1] is the same view as link, so night mode greys it before
	 * the link colour is reapplied.
	 */
	private TextView[] tv = new TextView[5];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.about);

		btnReturn = (Button) findViewById(R.id.about_back_btn);
		btnReturn.setOnClickListener(this);

		link = (TextView) findViewById(R.id.about_content2);
		
		main = (LinearLayout) findViewById(R.id.about_s);
		titleMain = (FrameLayout) findViewById(R.id.about_title_content);
		
		tv[0] = (TextView) findViewById(R.id.about_content1);
		tv[1] = (TextView) findViewById(R.id.about_content2);
		tv[2] = (TextView) findViewById(R.id.about_content3);
		tv[3] = (TextView) findViewById(R.id.about_content4);
		tv[4] = (TextView) findViewById(R.id.about_content5);
		
		// The span starts at index 10, so the about_2 text must be at least 10 characters long or
		// setSpan throws. The cast also needs the resource to be plain text, because getText
		// returns a styled CharSequence otherwise.
		String s = (String) getText(R.string.about_2);
        SpannableString ss = new SpannableString(s);
        ss.setSpan(new ForegroundColorSpan(0xff364b80), 10, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		link.setText(ss);
		link.setOnClickListener(this);
		
		onChangeSkin();
	}
	private void onChangeSkin(){
		boolean isNight = Utils.isNightModel(this);
		
		//背景
		if(isNight){
			main.setBackgroundColor(0xff444444);
			titleMain.setBackgroundResource(R.drawable.index_title_bg_night);
			
			((TextView)findViewById(R.id.about_name)).setTextColor(0xffffffff);
			
			for(int i = 0; i < 5; i++){
				tv[i].setTextColor(0xffa9a9a9);
			}
			
			// Rebuilds the span in a lighter colour because the loop above turned the whole line
			// grey.
			String s = (String) getText(R.string.about_2);
	        SpannableString ss = new SpannableString(s);
	        ss.setSpan(new ForegroundColorSpan(0xffcccccc), 10, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			link.setText(ss);
		}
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
	public void onClick(View v) {
		// Compares against the stored views, so only the back button and the link react.
		if (btnReturn.equals(v)) {
			finish();
		} else if (link.equals(v)) {
			connectWeb("http://about.company.example/duty.html");
		}

	}

	/**
	 * Hands the URL to whatever activity handles ACTION_VIEW; startActivity throws if no such
	 * activity exists.
	 */
	public void connectWeb(String url) {
		Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(myIntent);
	}
}
