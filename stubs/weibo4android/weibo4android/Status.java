/*
 * Stand-in for the weibo4android client (a sign-in and social service that is not rebuilt here):
 * only the members the app calls. Sign-in hands back a verifier at once through the callback
 * address, and the calls answer locally without any server.
 */
package weibo4android;

public class Status {
	private final User user;

	Status(User user) {
		this.user = user;
	}

	public User getUser() {
		return user;
	}
}
