package fr.brarivan.dsl.viewpoint.collab.api;

import fr.brarivan.dsl.viewpoint.collab.tools.internal.CollabToolsActivator;

import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.net4j.util.security.IPasswordCredentials;

/**
 * The repository credentials that the credentials tool stored for a user for the other tools to
 * use (TOOLS_REPOSITORY_CREDENTIALS): the first "host:port" / repository entry of that user.
 */
public class CollabApplicationsCredentialsProvider implements CDOAuthenticationManager {

	private static final String TOOLS_REPOSITORY_NODE = "fr.brarivan.dsl.viewpoint.collab.credentials.tools.net4j"; //$NON-NLS-1$

	private final String login;

	public CollabApplicationsCredentialsProvider(String login) {
		this.login = login;
	}

	@Override
	public IPasswordCredentials getCredentials() {
		ISecurePreferences root = SecurePreferencesFactory.getDefault();
		if (root == null || login == null || !root.nodeExists(TOOLS_REPOSITORY_NODE)) {
			return null;
		}
		ISecurePreferences toolsNode = root.node(TOOLS_REPOSITORY_NODE);
		try {
			for (String location : toolsNode.childrenNames()) {
				for (String repository : toolsNode.node(location).childrenNames()) {
					ISecurePreferences repositoryNode = toolsNode.node(location).node(repository);
					String password = login.equals(repositoryNode.get("user", null)) //$NON-NLS-1$
							? repositoryNode.get("password", null) //$NON-NLS-1$
							: null;
					if (password != null) {
						return password::toCharArray;
					}
				}
			}
		} catch (StorageException e) {
			CollabToolsActivator.logError("The repository credentials cannot be read from the secure storage", e); //$NON-NLS-1$
		}
		return null;
	}
}
