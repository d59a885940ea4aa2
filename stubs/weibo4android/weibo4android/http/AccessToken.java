/*
 * Stand-in for the weibo4android client (a sign-in and social service that is not rebuilt here):
 * only the members the app calls. Sign-in hands back a verifier at once through the callback
 * address, and the calls answer locally without any server.
 */
package weibo4android.http;

public class AccessToken {
	private final String token;
	private final String tokenSecret;

	AccessToken(String token, String tokenSecret) {
		this.token = token;
		this.tokenSecret = tokenSecret;
	}

	public String getToken() {
		return token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}
}
