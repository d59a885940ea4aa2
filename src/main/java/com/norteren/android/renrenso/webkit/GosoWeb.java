/*
 * Wraps a WebView and a ProgressBar, inflated from one layout, into a browser view that shows
 * page-load progress and saves any download the page starts. Each download runs on a background
 * thread that reports to a Handler with message codes 0 (started), 1 (done, with the File) and -1
 * (failed). The Handler shows toasts and opens saved .apk files in the package installer. The back
 * key walks the WebView's history before falling through to the default key handling.
 */
package com.norteren.android.renrenso.webkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.norteren.android.renrenso.R;
import com.norteren.android.renrenso.net.HttpNetClient;
import com.norteren.jikenews.ui.WebViewActivity;
import com.norteren.utils.FileHelper;

import java.io.File;

public class GosoWeb extends LinearLayout {

	private WebView webView = null;
	private ProgressBar progressBar;
	private Context context;
	private ViewGroup viewGroup;
	
	public GosoWeb(Context context) {
		super(context);
		this.context = context;
		initWeb();
	}
	
	public GosoWeb(Context context,AttributeSet attrs){
		super(context,attrs);
		this.context = context;
		initWeb();
	}
	
	/**
	 * Inflates the layout with this view as its parent, so the WebView and ProgressBar are found
	 * inside it. Both constructors call this, and the handler field is already set by then because
	 * field initializers run before the constructor body.
	 */
	private void initWeb(){
		viewGroup = (ViewGroup)View.inflate(context,R.layout.web_view,this);
		webView = (WebView)viewGroup.findViewById(R.id.webview);
		progressBar = (ProgressBar)viewGroup.findViewById(R.id.progress);
		final WebSettings setting = webView.getSettings();
		setting.setBuiltInZoomControls(true);
	    setting.setSupportZoom(true);
		setting.setJavaScriptEnabled(true);
		setting.setSupportMultipleWindows(false);
		setting.setLightTouchEnabled(true);
		webView.setHorizontalScrollBarEnabled(true);
		webView.setHorizontalScrollbarOverlay(true); //滚动条水平设置是否重叠
		webView.setVerticalScrollBarEnabled(true);
		webView.setVerticalScrollbarOverlay(true);
		webView.requestFocus();
		// GosoWebChromeClient here resolves to the inner class below, which drives the inline
		// ProgressBar, not the top-level class of the same name.
		webView.setWebViewClient(new GosoWebViewClient());
		webView.setWebChromeClient(new GosoWebChromeClient());
		webView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				// When no page has loaded in this view and the host is a WebViewActivity, that
				// activity is closed before the download thread starts.
				if(webView.getUrl() == null && context instanceof WebViewActivity)
					((WebViewActivity)context).finish();
			new Thread(){
				public void run(){
					handler.sendEmptyMessage(0);
					try{
						int sta = url.lastIndexOf("/");
						String filename = url.substring(sta+1);
						HttpNetClient httpClient = new HttpNetClient();
						FileHelper fileHelper = new FileHelper(context,filename);
						byte[] b = httpClient.get(url).asBytes();
						fileHelper.write(b);
						File f = fileHelper.getFile();
						Message message = new Message();
						message.what = 1;
						message.obj = f;
						handler.sendMessage(message);
					}catch(Exception e){
						e.printStackTrace();
						Message message = new Message();
						message.what= -1;
						handler.sendMessage(message);
					}
				}
			}.start();
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Back is consumed and returns true only when there is history to go back to; otherwise
		// the default key handling decides.
		if(keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()){
			webView.goBack();
		}else
		ret = super.onKeyDown(keyCode, event);
		return ret;
	}
	public void clearHistory(){
		this.webView.clearHistory();
	}
	public WebView getView(){
		return webView;
	}
	public void loadUrl(String url){
		this.webView.loadUrl(url);
	}
	
	/**
	  * 子类GosoWebChromeClient,继承与 WebChromeClient,实现了里面的 OnProgressChanged();
	  * 更新进度条
	 */
	public class GosoWebChromeClient extends WebChromeClient{
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			progressBar.setProgress(newProgress);
			// Progress runs from 0 to 100; the bar is shown while below 100 and hidden at 100.
			if(newProgress < 100)
				progressBar.setVisibility(View.VISIBLE);
			else
				progressBar.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Bound to the thread that constructs the view, so handleMessage runs there and may show
	 * toasts and start activities while the download thread only posts messages.
	 */
	private Handler handler = new Handler(){
		public void handleMessage (Message message){
			switch(message.what){
			case 0:
				Toast.makeText(context, "正在下载", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(context, "下载完成", Toast.LENGTH_SHORT).show();
				if(message.obj instanceof File){
					File f = (File)message.obj;
					Toast.makeText(context, "保存路径:" + f.getAbsolutePath(), Toast.LENGTH_LONG).show();
					// Only .apk names are handed to the installer through a file URI; other files
					// are just saved.
					if(f.getName().endsWith(".apk")==true){
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
						context.startActivity(intent);
					}
				}
				break;
			case -1:
				Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
			default:break;
			}}};
}
