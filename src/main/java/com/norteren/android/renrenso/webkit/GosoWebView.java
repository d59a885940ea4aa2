/*
 * A WebView subclass with zoom off and JavaScript on that saves any file a page starts
 * downloading. On a download it first moves off the download URL. A background thread then streams
 * the file into memory and saves it through FileHelper. The thread posts one result message to a
 * Handler, which reports the outcome and opens .apk files in the package installer.
 */
package com.norteren.android.renrenso.webkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.norteren.utils.FileHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

public class GosoWebView extends WebView {

	private Context context;
	
	public GosoWebView(Context context,AttributeSet attrs,int defStyle){
		super(context,attrs,defStyle);
		this.context = context;
		initWeb();
	}
	
	public GosoWebView(Context context,AttributeSet attrs){
		// The two shorter constructors chain to this one with the platform's default WebView
		// style, so initWeb runs once per instance.
		this(context,attrs,android.R.attr.webViewStyle);
	}
	
	public GosoWebView(Context context){
		this(context,null);
	}
	
	private void initWeb(){
		final WebSettings setting = getSettings();
		setting.setBuiltInZoomControls(false);
		setting.setSupportZoom(false);
		setting.setJavaScriptEnabled(true);
		setting.setSupportMultipleWindows(false);
		setting.setLightTouchEnabled(true);
		setHorizontalScrollBarEnabled(true);
		setHorizontalScrollbarOverlay(true); //滚动条水平设置是否重叠
		setVerticalScrollBarEnabled(true);
		setVerticalScrollbarOverlay(true);
		requestFocus();
		setWebViewClient(new GosoWebViewClient());
		setWebChromeClient(new GosoWebChromeClient(context));
		setDownloadListener(new DownloadListener() {
			
			@Override
			public void onDownloadStart(final String url, String userAgent,String contentDisposition, String mimetype,long contentLength) {
				// Moves the view back off the download request, or to the fixed portal home page
				// when there is no history.
				if(canGoBack())
					goBack();
				else
					loadUrl("http://mobile.search-portal.example");
				new Thread(){
					public void run(){
						InputStream in = null;
						File f = null;
						handler.sendEmptyMessage(0);
						try{
							int sta = url.lastIndexOf("/");
							String filename = url.substring(sta+1);
							URL uri = new URL(url);
							in = uri.openStream();
							FileHelper fileHelper = new FileHelper(context,filename);
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							int ch = 0;
							// Reads one byte at a time until end of stream, holding the whole file
							// in memory before it is written.
							while((ch = in.read()) != -1){
								baos.write(ch);
							}
							fileHelper.write(baos.toByteArray());
							f = fileHelper.getFile();
						}catch(Exception e){
							e.printStackTrace();
						}finally{
							try {
								in.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Sent in finally, so exactly one result message follows each
							// download; f is still null if anything before getFile failed.
							Message message = new Message();
							message.what = 1;
							message.obj = f;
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
		if(keyCode == KeyEvent.KEYCODE_BACK && canGoBack()){
			goBack();
		}else
		ret = super.onKeyDown(keyCode, event);
		return ret;
	}
	
	
	/**
	 * Bound to the constructing thread's looper; message 0 precedes each download and message 1
	 * ends it.
	 */
	private Handler handler = new Handler(){
		public void handleMessage (Message message){
			switch(message.what){
			case 0:
				Toast.makeText(context, "正在下载", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// A failed download carries no file.
				Toast.makeText(context, message.obj != null ? "下载完成" : "下载失败", Toast.LENGTH_SHORT).show();
				if(message.obj instanceof File){
					File f = (File)message.obj;
					System.out.println("name:"+f.getName());
					if(f.getName().endsWith(".apk") == true){
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
						context.startActivity(intent);
						}
					}
				break;
			default:break;
			}}};
}
