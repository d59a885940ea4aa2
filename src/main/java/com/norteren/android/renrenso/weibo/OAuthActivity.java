/*
 * Receives the OAuth callback URI and exchanges its oauth_verifier for an access token. It uses
 * the request token SinaWeibo saved when authorisation began, stores the access token, and closes.
 */
package com.norteren.android.renrenso.weibo;

import android.net.Uri;
import android.os.Bundle;

import com.norteren.android.renrenso.ui.AbstractActivity;

import weibo4android.WeiboException;
import weibo4android.http.AccessToken;
import weibo4android.http.RequestToken;

public class OAuthActivity extends AbstractActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri uri = getIntent().getData();
		try{
			RequestToken requestToken = SinaWeibo.getInstance(this).getRequestToken();
			AccessToken accessToken = requestToken.getAccessToken(uri.getQueryParameter("oauth_verifier"));
			SinaWeibo.getInstance(this).setAccessToken(accessToken);	
		}catch(WeiboException e){
			e.printStackTrace();
		}
		// Finishes whether or not the exchange succeeded; a WeiboException is only printed.
		finish();
	}


}
