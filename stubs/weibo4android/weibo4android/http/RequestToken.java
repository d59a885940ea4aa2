/*
 * Stand-in for the weibo4android client (a sign-in and social service that is not rebuilt here):
 * only the members the app calls. Sign-in hands back a verifier at once through the callback
 * address, and the calls answer locally without any server.
 */
package weibo4android.http;

import weibo4android.WeiboException;

public class RequestToken {
	private final String callbackUrl;
	private final String verifier = Long.toHexString(System.nanoTime());

	public RequestToken(String callbackUrl) {
		this.callbackUrl = callbackUrl;
	}

	public String getAuthenticationURL() {
		return callbackUrl + "?oauth_verifier=" + verifier;
	}

	public AccessToken getAccessToken(String oauthVerifier) throws WeiboException {
		if (!verifier.equals(oauthVerifier)) {
			throw new WeiboException("wrong verifier");
		}
		return new AccessToken("user" + verifier, "secret" + verifier);
	}
}
