/*
 * Wraps the project AsyncTask so that a task can show a cancelable waiting dialog while it runs,
 * then dismiss it before passing the result to the subclass's onPostExec. The dialog's title and
 * text come from a WaitMsg object serialized in wait.msg under the app data directory. When that
 * file is absent or unreadable, a fixed loading message is shown instead. Reading the file also
 * decides, once per process through the static isChecked flag, whether to fetch fresh messages
 * from Api on a ThreadMgr thread and rewrite the file. Fetched messages therefore appear only in
 * later dialogs.
 */
package com.norteren.android.renrenso.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.norteren.android.renrenso.R;
import com.norteren.android.renrenso.api.Api;
import com.norteren.android.renrenso.javabeans.WaitMsg;
import com.norteren.jikenews.JikeConstant;
import com.norteren.jikenews.ui.manager.ThreadMgr;
import com.norteren.utils.FileHelper;
import com.norteren.jikenews.asynctask.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Random;

/**
 * 封装了进度react效果的AsyncTask
 * 
 * @param <Result>
 */
public abstract class JikeAsyncTask<Result> extends
		AsyncTask<Object, Result> {

	/**
	 * Set only in the constructor; together with a non-null context it decides whether the dialog
	 * is built and shown.
	 */
	private boolean isShowWait;

	private Context context;

	private AlertDialog alertDialog;

	private WaitMsg waitMsg;

	/**
	 * Shared by all instances: once one read has considered a refresh of wait.msg, no later task
	 * in the process checks again, whether or not that refresh worked.
	 */
	private static boolean isChecked = false;

	private static final String FILENAME = "wait.msg";

	/**
	 * wait msg 的更新间隔, in seconds
	 */
	private static int MAX_TIME = 60 * 60 * 24 * 5;

	/**
	 * Cleared by the static block below when JikeConstant.f equals "308"; then wait.msg is not
	 * read and the fixed text is shown.
	 */
	private static boolean isShowMsg = true;
	static {
		String visiblecode = "308";
		if (JikeConstant.f.equals(visiblecode)) {
			isShowMsg = false;
		}
	}

	/**
	 * 默认不显示waiting效果
	 */
	public JikeAsyncTask() {
		// With no context no dialog is created, so onPreExecute and onPostExecute skip all dialog
		// work.
		this(null, false);
	}

	public JikeAsyncTask(Context context) {
		// Passing a context turns the dialog on by default.
		this(context, true);
	}

	/**
	 * 
	 * @param context
	 * @param isShowWait
	 *            是否显示react效果
	 */
	public JikeAsyncTask(Context context, boolean isShowWait) {
		this.isShowWait = isShowWait;
		this.context = context;
		// Only the empty dialog is built here; its view, text and cancel handling are set in
		// onPreExecute.
		if (isShowWait && context != null) {
			alertDialog = new AlertDialog.Builder(context).create();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (isShowWait && context != null) {
			alertDialog.setIcon(R.drawable.wait);
			View view = LayoutInflater.from(context).inflate(
					R.layout.progress_dialog, null);
			alertDialog.setView(view);
			if (isShowMsg) {
				waitMsg = readMsg();
			} else {
				waitMsg = null;
			}
			// If the stored message has a null or empty results array, neither branch sets any
			// text, so the dialog keeps what the layout holds.
			if (waitMsg != null) {
				WaitMsg.Result[] results = waitMsg.getResults();
				if (results != null && results.length > 0) {
					Random random = new Random();
					// nextInt(length) gives 0 to length-1, so with 3 results r is 0, 1 or 2 and
					// one entry supplies both title and content.
					int r = random.nextInt(results.length);
					alertDialog.setTitle(results[r].getTitle());
					((TextView) view.findViewById(R.id.message))
							.setText(results[r].getContent());
				}
			} else {
				alertDialog.setTitle("请稍候");
				((TextView) view.findViewById(R.id.message)).setText("正在加载中...");
			}
			alertDialog.setCancelable(true);
			alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the dialog, for example with the back key, also requests
					// cancellation of the task.
					cancel(true);
				}
			});
			alertDialog.show();
		}
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		// alertDialog stays null when there is no context or isShowWait is false, so this check
		// lets dialog-free tasks finish normally.
		if (alertDialog != null) {
			alertDialog.dismiss();
		}
		// Runs after the dismiss, so the subclass sees the dialog already gone.
		onPostExec(result);
	}

	/**
	 * 读出wait msg
	 * 
	 * @return
	 */
	private WaitMsg readMsg() {
		WaitMsg msg = null;
		try {
			FileHelper helper = new FileHelper(context, FILENAME,
					FileHelper.DATA_DIR);
			File file = helper.getFile();
			FileInputStream fis = new FileInputStream(file);
			ObjectInputStream ois = new ObjectInputStream(fis);
			msg = (WaitMsg) ois.readObject();
			// Only the first read in the process checks the age; msg.getTime() holds the
			// millisecond time stored by an earlier writeMsg.
			if (!isChecked) {
				long pTime = msg.getTime();
				long cTime = System.currentTimeMillis();
				// MAX_TIME is 432000 seconds, and multiplying by 1000L gives 432,000,000 ms in
				// long arithmetic, so a file saved six days ago starts a refresh.
				if (cTime - pTime > MAX_TIME * 1000L) {
					final WaitMsg savedMsg = msg;
					ThreadMgr.getInstance().execute(new Runnable() {
						public void run() {
							// Requests messages from the stored maximum id plus one, passing 10 as
							// the second argument.
							WaitMsg msg = Api.getWaitMsg(
									savedMsg.getMaxId() + 1, 10).data;
							if (msg != null) {
								// With at most 5 new results the old message is merged in by
								// addMsg; with more, the rewritten file holds only the new ones.
								if (msg.getResults().length <= 5) {
									msg.addMsg(savedMsg);
								}
								msg.setTime(System.currentTimeMillis());
								writeMsg(msg);
							}
						}
					});
				}
				isChecked = true;
			}
		} catch (Throwable e) {
			// Any failure lands here, including a missing file on first run or a failed cast. The
			// first time in the process it fetches from id 0 and writes a fresh file, while this
			// call still returns null so the fixed text shows.
			if (!isChecked) {
				ThreadMgr.getInstance().execute(new Runnable() {
					public void run() {
						WaitMsg msg = Api.getWaitMsg(0, 10).data;
						if (msg != null) {
							msg.setTime(System.currentTimeMillis());
							writeMsg(msg);
						}
					}
				});
				isChecked = true;
			}
			msg = null;
		}
		return msg;
	}

	/**
	 * Overwrites wait.msg with one serialized WaitMsg; it runs on the ThreadMgr thread, and errors
	 * are only printed.
	 */
	private void writeMsg(WaitMsg msg) {
		try {
			FileHelper helper = new FileHelper(context, FILENAME,
					FileHelper.DATA_DIR);
			File file = helper.getFile();
			FileOutputStream fos = new FileOutputStream(file);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(msg);
			oos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Subclasses supply the background work here.
	 */
	protected abstract Result doInBackground();

	/**
	 * 子类实现,将按钮等状态恢复
	 */
	protected abstract void onPostExec(Result result);

}
