/*
 * Holds one shared Weibo client and drives Sina Weibo OAuth. turnToSinaAccountSetting fetches a
 * request token and opens the authorisation page. OAuthActivity later reads that token back and
 * passes the access token to setAccessToken, which stores it in the Jike fields that updateStatus
 * and createFriendship use. The Activity used for dialogs and launches is static and is replaced
 * on each getInstance call.
 */
package com.norteren.android.renrenso.weibo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.norteren.jikenews.Jike;

import weibo4android.Status;
import weibo4android.Weibo;
import weibo4android.WeiboException;
import weibo4android.http.AccessToken;
import weibo4android.http.RequestToken;

public class SinaWeibo {
	public  static final int SINA_WEIBO_BINDING  = 2;
	public static SinaWeibo sinaWeibo = null;
	public Weibo weibo = null;
	private  static Activity context=null;
	private RequestToken requestToken;
	private ProgressDialog pd;
	private AccessToken accessToken;
	
	public SinaWeibo(Activity context){

		SinaWeibo.context=context;
		weibo = new Weibo();
	}
	
	/**
	 * Lazily creates the single instance; later calls keep it but swap in the caller's Activity.
	 */
	public static SinaWeibo getInstance(Activity context){
		if(sinaWeibo==null){
			sinaWeibo=new SinaWeibo( context);
		}else{
			setContext(context);
		}
		return sinaWeibo;
	}
	
	private static void setContext(Activity context){
		SinaWeibo.context=context;
	}
	
	public Status updateStatus(String str) {
		Status status=null;
		
		// sinaAccount and sinaPassowrd hold the OAuth token and secret set by setAccessToken; a
		// WeiboException leaves the result null.
		weibo.setToken(Jike.sinaAccount, Jike.sinaPassowrd);
		try {
			status = weibo.updateStatus(str);
			
		} catch (WeiboException e) {
		}
		
		return status;
	}
	
	public void createFriendship(String uid){
		try {
			weibo.setToken(Jike.sinaAccount, Jike.sinaPassowrd);
			weibo.createFriendshipByUserid("1000000001");
		} catch (WeiboException e) {
			e.printStackTrace();
		}
	}
	 
	public void turnToSinaAccountSetting() {
		pd = ProgressDialog.show(context, "请稍等", "正在加载...");
		pd.setCancelable(true);
	
		new Thread() {
			public void run() {
				try {
					weibo=new Weibo();
					// The request token is kept in the field so OAuthActivity can exchange it
					// later, and the page is opened with SINA_WEIBO_BINDING as the request code.
					requestToken=weibo.getOAuthRequestToken("jikeweibo://OAuthActivity");
					String str = requestToken.getAuthenticationURL()+"&from="+"jike";
					Uri uri = Uri.parse(str);
					Bundle b = new Bundle();
					Intent i=new Intent(context,BrowserScreen.class);
					b.putString("url", str);
					i.putExtras(b);
					i.setData(uri);
					// The browser is started only if the cancelable dialog is still showing, so
					// cancelling the dialog stops the flow.
					if (pd.isShowing())
						context.startActivityForResult(i, SINA_WEIBO_BINDING);
	
					if (pd != null)
						pd.dismiss();
				} catch (WeiboException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	public RequestToken getRequestToken(){
	
		return requestToken;
	}
	
	public void setAccessToken(AccessToken accessTokenp){
		
		this.accessToken=accessTokenp;
		// A null token is stored but leaves Jike's flag and credentials unchanged.
		if(accessTokenp != null){
			Jike.isWeibo=true;
			Jike.sinaAccount=accessToken.getToken();
			Jike.sinaPassowrd=accessToken.getTokenSecret();
			Jike.write(context);
		}	
	}
}
