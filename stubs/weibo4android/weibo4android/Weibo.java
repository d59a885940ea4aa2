/*
 * Stand-in for the weibo4android client (a sign-in and social service that is not rebuilt here):
 * only the members the app calls. Sign-in hands back a verifier at once through the callback
 * address, and the calls answer locally without any server.
 */
package weibo4android;

import weibo4android.http.RequestToken;

public class Weibo {
	private String token;

	public void setToken(String token, String tokenSecret) {
		this.token = token;
	}

	/** Refuses without a token; otherwise the status is posted as the token's user. */
	public Status updateStatus(String status) throws WeiboException {
		if (token == null || token.trim().length() == 0) {
			throw new WeiboException("not signed in");
		}
		return new Status(new User(token));
	}

	public User createFriendshipByUserid(String userId) throws WeiboException {
		if (token == null || token.trim().length() == 0) {
			throw new WeiboException("not signed in");
		}
		return new User(userId);
	}

	public RequestToken getOAuthRequestToken(String callbackUrl) throws WeiboException {
		return new RequestToken(callbackUrl);
	}
}
