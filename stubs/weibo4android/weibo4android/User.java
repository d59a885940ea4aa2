/*
 * Stand-in for the weibo4android client (a sign-in and social service that is not rebuilt here):
 * only the members the app calls. Sign-in hands back a verifier at once through the callback
 * address, and the calls answer locally without any server.
 */
package weibo4android;

public class User {
	private final String name;

	User(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
