/*
 * Collects feedback text and an optional e-mail or phone contact, then sends both through
 * Api.getFk in the background. onCreate wires the back and send buttons, applies night colours
 * through onChangeSkin, makes each text field take focus on touch and caps the feedback at 100
 * characters. onClick checks the contact first, then the content, and only then starts the
 * request; a successful reply clears both fields.
 */
package com.norteren.android.renrenso.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norteren.android.renrenso.R;
import com.norteren.android.renrenso.api.Api;
import com.norteren.jikenews.model.result.ApiResult;
import com.norteren.android.renrenso.utils.JikeAsyncTask;
import com.norteren.utils.Utils;

import java.util.regex.Pattern;

public class FeedbackActivity extends Activity implements View.OnClickListener{
	private Button returnBtn = null;
	private EditText moblieEditText = null;
	private EditText contentEditText = null;
	private Button sendButton = null;
	private LinearLayout main = null;
	private FrameLayout titleMain = null;
	private RelativeLayout main2 = null;
	/**
	 * The four labels recoloured in night mode.
	 */
	private TextView[] tv = new TextView[4]; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.feedback);
		
		returnBtn = (Button) findViewById(R.id.feedback_back_btn);
		returnBtn.setOnClickListener(this);
		
		moblieEditText = (EditText) findViewById(R.id.feedback_mobile);
		contentEditText = (EditText) findViewById(R.id.feedback_content);
		sendButton = (Button) findViewById(R.id.feedback_send_btn);
		sendButton.setOnClickListener(this);
		
		main = (LinearLayout) findViewById(R.id.feedback_s);
		titleMain = (FrameLayout) findViewById(R.id.fav_title_content);
		main2 = (RelativeLayout)findViewById(R.id.feedback_about);
		
		tv[0] = (TextView)findViewById(R.id.feedback_1);
		tv[1] = (TextView)findViewById(R.id.feedback_2);
		tv[2] = (TextView)findViewById(R.id.feedback_3);
		tv[3] = (TextView)findViewById(R.id.feedback_4);
		
		onChangeSkin();
		
		// Requests focus on touch and returns false, so the field's normal touch handling still
		// runs.
		moblieEditText.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				moblieEditText.requestFocus();
				return false;
			}});
		contentEditText.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				contentEditText.requestFocus();
				return false;
			}
		});
		// LengthFilter stops input beyond 100 characters as it is typed or pasted, so no length
		// check is needed at send time.
		InputFilter[] fArray = {
				new InputFilter.LengthFilter(100)
		};
		contentEditText.setFilters(fArray);
	}
	
	private void onChangeSkin(){
		boolean isNight = Utils.isNightModel(this);
		
		if(isNight){
			main.setBackgroundColor(0xff444444);
			main2.setBackgroundColor(0xff444444);
			titleMain.setBackgroundResource(R.drawable.index_title_bg_night);
			
			((TextView) findViewById(R.id.feedback_name)).setTextColor(0xffffffff);
			
			for(int i = 0; i < 4; i++){
				tv[i].setTextColor(0xffffffff);
			}
			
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
		if (returnBtn.equals(v)) {
			finish();
		}else if(sendButton.equals(v)){
			// Declared final so the background task can capture it.
			final String mobile = moblieEditText.getText().toString();
			// Accepts text that starts with a letter or digit and may use single -, | or .
			// separators before the @. After the @ come one or more domain labels, each ending in
			// a dot, and a final part of at least two letters.
			String regx = "^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
			Pattern emailPattern = Pattern.compile(regx);
			// Phone form: exactly 11 digits whose first two are 13, 15 or 18.
			String regx2 = "^(13|15|18)\\d{9}$";
			Pattern phonePattern = Pattern.compile(regx2);
			// the contact field is optional, but if filled it must be an e-mail or a phone number
			if(!emailPattern.matcher(mobile).matches() 
					&& !phonePattern.matcher(mobile).matches() 
					&& !TextUtils.isEmpty(mobile)){
				Toast.makeText(this, "请输入有效的邮箱或手机号码", Toast.LENGTH_SHORT).show();
				return;
			}
			final String content = contentEditText.getText().toString();
			// Only empty text is refused; text made only of spaces is still sent.
			if(null != content && !content.equals("")){
				new JikeAsyncTask<ApiResult<?>>(this) {

					@Override
					protected ApiResult<?> doInBackground() {
						return Api.getFk(mobile, content);
					}

					@Override
					protected void onPostExec(ApiResult<?> apiResult) {
						// On success both fields are cleared and no message is shown.
						if (apiResult != null && apiResult.isSuccess()) {
							moblieEditText.setText("");
							contentEditText.setText("");
						} else {
							// Shows the server message when there is one, and otherwise a fixed
							// failure text, which also covers a null result.
							if(apiResult != null && apiResult.info != null){
								Toast.makeText(FeedbackActivity.this, apiResult.info,
										Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(FeedbackActivity.this, "提交失败",
									Toast.LENGTH_SHORT).show();
								
							}
						}
					}
				
				}.execute();
			}else{
				Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
				return;
			}
		}
	}
}
