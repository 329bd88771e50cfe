package fr.brarivan.dsl.viewpoint.collab.common.internal.security;

import fr.brarivan.dsl.viewpoint.collab.tools.internal.CollabToolsActivator;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;

/**
 * The tools' credentials for an admin server, kept in the Equinox secure storage under one node a
 * "host:port": the login in clear, the password encrypted.
 */
public class HttpClientSecureStorageService {

	private static final String HTTP_CREDENTIALS_NODE = "fr.brarivan.dsl.viewpoint.collab.credentials.tools.http"; //$NON-NLS-1$

	private static final String LOGIN = "login"; //$NON-NLS-1$

	private static final String PASSWORD = "password"; //$NON-NLS-1$

	public void setCredentialsIntoSecureStorage(String host, int port, String login, char[] password)
			throws StorageException, IOException {
		if (getRoot() == null) {
			throw new IOException("The secure storage is not available"); //$NON-NLS-1$
		}
		ISecurePreferences serverNode = getRoot().node(HTTP_CREDENTIALS_NODE).node(host + ":" + port);
		serverNode.put(LOGIN, login, false);
		serverNode.put(PASSWORD, String.valueOf(password), true);
		serverNode.flush();
		CollabToolsActivator.logInfo("Credentials have been stored in the secure storage"); //$NON-NLS-1$
	}

	/**
	 * Returns the credentials stored for the server, or null when none are stored, when the given
	 * login is not the stored one, or when they cannot be read. A null or empty login takes the
	 * stored one.
	 */
	public HttpCredentials loadCredentialsFromSecureStorage(String host, int port, String login) {
		ISecurePreferences serverNode = getServerNode(host, port);
		if (serverNode == null) {
			return null;
		}
		try {
			String storedLogin = serverNode.get(LOGIN, null);
			String password = serverNode.get(PASSWORD, null);
			if (storedLogin == null || password == null
					|| (login != null && !login.isEmpty() && !login.equals(storedLogin))) {
				return null;
			}
			return new HttpCredentials(storedLogin, password.toCharArray());
		} catch (StorageException e) {
			CollabToolsActivator.logError("The credentials cannot be read from the secure storage", e); //$NON-NLS-1$
			return null;
		}
	}

	public void clearCredentialsIntoSecureStorage(String host, int port) {
		ISecurePreferences serverNode = getServerNode(host, port);
		if (serverNode == null) {
			CollabToolsActivator.logInfo("No credentials have been found concerning the server '" + host + ":" + port + "'."); //$NON-NLS-1$
			return;
		}
		serverNode.removeNode();
		flush();
		CollabToolsActivator.logInfo("Credentials have been cleared from the secure storage"); //$NON-NLS-1$
	}

	/**
	 * Saves what is pending.
	 */
	public void close() {
		flush();
	}

	private void flush() {
		try {
			getRoot().flush();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private ISecurePreferences getServerNode(String host, int port) {
		ISecurePreferences preferences = getRoot();
		String path = HTTP_CREDENTIALS_NODE + "/" + host + ":" + port;
		if (preferences == null || !preferences.nodeExists(path)) {
			return null;
		}
		return preferences.node(path);
	}

	private ISecurePreferences getRoot() {
		return SecurePreferencesFactory.getDefault();
	}
}
