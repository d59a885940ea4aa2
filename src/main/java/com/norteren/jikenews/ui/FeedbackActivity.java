/*
 * Collects an optional email or phone contact and a required message, checks them when send is
 * tapped, and submits them with FeedbackAsyncTast. On success both fields are cleared and the
 * returned text is shown; otherwise the returned message or a generic failure toast appears.
 */
package com.norteren.jikenews.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norteren.android.renrenso.R;
import com.norteren.jikenews.asynctask.impl.FeedbackAsyncTast;
import com.norteren.jikenews.model.result.ApiResult;

import java.util.regex.Pattern;

/**
 * 意见反馈界面
 */
public class FeedbackActivity extends Activity {
	private EditText moblieEditText = null;
	private EditText contentEditText = null;
	private TextView[] tv = new TextView[4];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.feedback);
		moblieEditText = (EditText)this.findViewById(R.id.feedback_mobile);
		contentEditText = (EditText)this.findViewById(R.id.feedback_content);
		tv[0] = (TextView)this.findViewById(R.id.feedback_1);
		tv[1] = (TextView)this.findViewById(R.id.feedback_2);
		tv[2] = (TextView)this.findViewById(R.id.feedback_3);
		tv[3] = (TextView)this.findViewById(R.id.feedback_4);
		
		// Touching a field gives it focus; returning false leaves normal EditText handling, such
		// as cursor placement, in place.
		moblieEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				moblieEditText.requestFocus();
				return false;
			}
		});
		contentEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				contentEditText.requestFocus();
				return false;
			}
		});
	}
	
	public void onClick(View v) {
		int id = v.getId();
		if(R.id.feedback_back_btn == id) {
			this.finish();
		}
		else if(R.id.feedback_send_btn == id) {
			String mobile = moblieEditText.getText().toString();
			// Two or more letters and digits joined by single dots or hyphens (the class also admits
			// a literal bar), one character a step so that a long miss fails fast, then an at sign
			// and a domain whose last label has at least two letters.
			Pattern emailPattern = Pattern.compile("^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
			// Eleven digits starting with 13, 15 or 18, such as 13 followed by nine more digits.
			Pattern phonePattern = Pattern.compile("^(13|15|18)\\d{9}$");
			// The contact is optional: an empty value passes, and a non-empty one must match
			// either pattern.
			if(!emailPattern.matcher(mobile).matches() && !phonePattern.matcher(mobile).matches() && !TextUtils.isEmpty(mobile)) {
				Toast.makeText(this, "请输入有效的邮箱或手机号码", Toast.LENGTH_SHORT).show();
			}
			else {
				String content = contentEditText.getText().toString();
				// Whitespace-only content is not rejected and is sent as typed.
				if(content==null || content.equals("")){
					Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
				}else{
					new FeedbackAsyncTast(this, mobile, content) {
						@Override
						protected void onPostExec(ApiResult<String> result) {
							// A null result skips both branches and shows the generic failure
							// toast.
							if(result != null && result.isSuccess()) {
								moblieEditText.setText("");
								contentEditText.setText("");
								Toast.makeText(FeedbackActivity.this, result.getResult(), Toast.LENGTH_SHORT).show();
							}
							else if(result != null && result.getMessage() != null) {
								Toast.makeText(FeedbackActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
							}
							else {
								Toast.makeText(FeedbackActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
							}
						}
					}.execute();
				}
			}
		}
	}
}
