/*
 * Shows whether a Sina Weibo account is bound, and lets the user bind or unbind it from a settings
 * screen. The bound flag and the credentials live in static fields of Jike and are saved with
 * Jike.write. A click while bound opens a confirm dialog that unbinds. A click while unbound opens
 * SinaWeibo's account-setting screen. That screen's result comes back as a broadcast to the
 * receiver registered on the parent activity; on success the summary is refreshed and a follow
 * prompt appears.
 */
package com.norteren.android.renrenso.ui.item;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.norteren.jikenews.Jike;
import com.norteren.android.renrenso.R;
import com.norteren.android.renrenso.weibo.SinaWeibo;

/**
 * 新浪微博SinaAccountDialog
 */
public class SinaAccountDialogPreference extends Preference {

	/**
	 * The receiver matches these action strings exactly, so whatever sends the binding result must
	 * use the same values.
	 */
	public static final String WEIBO_SUCCESS = "WEIBO_BINDING_SUCCESS";
	public static final String WEIBO_FAILED = "WEIBO_BINDING_FAILD";
	/**
	 * Both constructors cast the context to this type, so creating the preference from any other
	 * kind of context throws ClassCastException.
	 */
	private PreferenceActivity parent;
	private ImageView preview_img;

	public SinaAccountDialogPreference(Context context) {
		super(context);
		parent = (PreferenceActivity) context;
		registerBroadcast();
	}

	public SinaAccountDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		parent = (PreferenceActivity) context;
		registerBroadcast();
	}

	void setActivity(PreferenceActivity parent) {
		this.parent = parent;
		registerBroadcast();
	}

	/**
	 * Each call registers the same receiver object with the current parent for both actions;
	 * unregisterBroadcast removes it from whatever parent is set at that time.
	 */
	public void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(WEIBO_FAILED);
		filter.addAction(WEIBO_SUCCESS);
		parent.registerReceiver(broadcastReceiver, filter);
	}

	public void unregisterBroadcast() {
		parent.unregisterReceiver(broadcastReceiver);
	}

	/**
	 * Returning false keeps the preference from writing to shared preferences, since the binding
	 * state is stored through Jike instead.
	 */
	@Override
	public boolean isPersistent() {
		return false;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		// The summary is rebuilt on every bind, so it follows Jike.isWeibo after the user comes
		// back from another screen.
		updateSummary();
	}

	public void updateSummary() {
		if (Jike.isWeibo) {
			this.setSummary("您已绑定新浪微博");
		} else {
			this.setSummary("您还未绑定新浪微博帐号,点击绑定");
		}
	}

	/**
	 * Field initializers run before the constructor bodies, so this is already non-null when the
	 * constructors call registerBroadcast.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (WEIBO_SUCCESS.equals(action)) {
				updateSummary();
				isCreateFriendshipWithMeDialog();//新浪微博绑定成功之后弹出是否关注即刻新闻
			} else if (WEIBO_FAILED.equals(action)) {
				// 绑定失败
			}
		}
	};
	
	
	/**
	 * 当点击新浪微博绑定preference
	 * 1.如果绑定了则跳出解绑定对话框，否则直接跳转选择绑定
	 */
	@Override
	protected void onClick() {
		super.onClick();
		if (Jike.isWeibo) {
			showAccountPropertyDialog();
		} else {
			showSinaAccountDialog(false);
		}
	}

	/**
	 * 已绑定时显示解除绑定对话框
	 */
	private void showAccountPropertyDialog() {
		SimpleDialogHelper dialog = new SimpleDialogHelper("微博帐号设置", "您已经绑定了新浪微博帐号，您确认要解除绑定吗?",
				new String[] { "解除绑定", "取消" }, 1, this.getContext());
		dialog.setSimpleDialogHelperListener(new SimpleDialogHelper.SimpleDialogHelperListener() {
			@Override
			public void OnClick(int which) {
				// which is the button index from the array above: 0 unbinds, 1 cancels.
				switch (which) {
				case 0:
				    //解除绑定后，清空本地的用户名密码信息
					unBindAccount();
					Toast.makeText(getContext(), "解除成功", Toast.LENGTH_SHORT)
							.show();
					// Called after unBindAccount so the summary switches to the unbound text.
					updateSummary();
					break;
				case 1:
					break;
				}
			}
		});
		dialog.show();
	}

	private void unBindAccount() {
		// Account and password are reset to a single space, not an empty string, and then saved
		// together with the flag.
		Jike.isWeibo = false;
		Jike.sinaAccount = " ";
		Jike.sinaPassowrd = " ";
		Jike.write(getContext());
	}

	public void saveSinaAccount(String account, String password) {
		Jike.isWeibo = true;
		Jike.sinaAccount = account;
		Jike.sinaPassowrd = password;
		Jike.write(getContext());
	}


	/**
	 * 点击绑定后，跳转到授权页面，通过广播接收上一个view界面回调处理操作（isCreateFriendshipWithMeDialog）
	 * @param modify 绑定 or 修改
	 */
	private void showSinaAccountDialog(boolean modify) {
		// The outcome does not come back from this call; it arrives later as a WEIBO_SUCCESS or
		// WEIBO_FAILED broadcast.
		SinaWeibo.getInstance(parent).turnToSinaAccountSetting();
	
	}
	
	
	
	/**
	 * 是否创建新浪微博关注自己
	 */
	public void isCreateFriendshipWithMeDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(parent);
		builder.setIcon(R.drawable.icon);
		builder.setTitle("您是否关注即刻新闻?");
		builder.setPositiveButton("关注",
				new DialogInterface.OnClickListener() {
			
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						createFriendshipWithMe();//关注
					}

				}).setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								return;
							}
						}).show();
		
		
	}

	public void createFriendshipWithMe(){
	
		// createFriendship runs on a new thread so the UI thread does not wait for it; any
		// exception is only printed.
		new Thread(){
		public void run(){
			SinaWeibo sinaweibo = SinaWeibo.getInstance(parent);
			try {
				sinaweibo.createFriendship("1969842497");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		}.start();
		
	}
	
	
	
	
}
