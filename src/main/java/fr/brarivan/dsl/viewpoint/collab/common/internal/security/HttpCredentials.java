package fr.brarivan.dsl.viewpoint.collab.common.internal.security;

/**
 * A login and its password, as stored for an HTTP server.
 */
public class HttpCredentials {

	private final String login;

	private final char[] password;

	public HttpCredentials(String login, char[] password) {
		this.login = login;
		this.password = password;
	}

	public String getLogin() {
		return login;
	}

	public char[] getPassword() {
		return password;
	}
}
