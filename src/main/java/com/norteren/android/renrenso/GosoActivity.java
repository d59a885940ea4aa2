/*
 * Splash screen that, on first launch, shows a non-cancelable disclaimer dialog and moves on to
 * MainTabActivity only after the user agrees. On later launches it runs Utils.preStart on a
 * ThreadMgr worker, waits half a second and then opens MainTabActivity. GosoWidget reads the same
 * First_Use_Key preference that agreement clears, so the widget stays in its prompt state until
 * the disclaimer is accepted.
 */
package com.norteren.android.renrenso;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norteren.jikenews.MainTabActivity;
import com.norteren.jikenews.ui.manager.ThreadMgr;
import com.norteren.ui.JikeActivity;
import com.norteren.utils.CrashReportHandler;
import com.norteren.utils.Utils;

/**
 * 启动页
 */
public class GosoActivity extends JikeActivity {
  static {
    // Runs once when the class loads, before onCreate, so the crash handler is in place from the
    // app's entry screen onward.
    CrashReportHandler.setDefaultCrashHandler();
  }

  /**
   * Key in the default preferences; a missing value reads as true, meaning first use. Only the
   * agree button writes it as false.
   */
  public static final String First_Use_Key = "first_use_key";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.splash);

    final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
    boolean firstUse = pref.getBoolean(First_Use_Key, true);
    if (firstUse) {
      // 首次使用
      AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.string_disclaimers_title);

      ScrollView sv = new ScrollView(this);
      TextView textView = new TextView(this);
      textView.setPadding(8, 8, 8, 8);
      textView.setLineSpacing(0F, 1.5F);
      textView.setText(R.string.string_disclaimers);
      sv.addView(textView);
      builder.setView(sv);

      // The dialog is non-cancelable, so a touch outside cannot dismiss it without a choice; the
      // back key is handled by the key listener below instead.
      builder.setCancelable(false);
      builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
          // 返回键直接退出
          if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
          }
          return false;
        }
      });

      builder.setNeutralButton(R.string.string_agree, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // commit() writes synchronously, so the flag is stored before the worker starts the main
          // screen and before the widget's next broadcast reads it.
          pref.edit().putBoolean(First_Use_Key, false).commit();
          dialog.dismiss();
          ThreadMgr.exec(new Runnable() {
            @Override
            public void run() {
              Utils.preStart(GosoActivity.this);
              startActivity(new Intent(GosoActivity.this, MainTabActivity.class));
              finish();
            }
          });
        }
      }).setNegativeButton(R.string.string_exit, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          finish();
        }
      }).create().show();
    } else {
      ThreadMgr.exec(new Runnable() {
        @Override
        public void run() {
          Utils.preStart(GosoActivity.this);
          try {
            // Keeps the splash on screen for at least 500 ms after preStart returns.
            Thread.sleep(500);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
          startActivity(new Intent(GosoActivity.this, MainTabActivity.class));
          finish();
        }
      });
    }
  }

  /**
   * Consumes every key, back included, so the activity cannot be left before the worker finishes
   * it; the dialog's back key goes through its own listener instead.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // 启动页屏蔽所有按键
    return true;
  }
}
