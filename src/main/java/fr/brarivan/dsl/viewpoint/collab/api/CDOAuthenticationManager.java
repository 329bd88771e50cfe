package fr.brarivan.dsl.viewpoint.collab.api;

import org.eclipse.net4j.util.security.IPasswordCredentials;

/**
 * Gives the credentials with which a tool connects.
 */
public interface CDOAuthenticationManager {

	/**
	 * @return the credentials, or null when there are none.
	 */
	IPasswordCredentials getCredentials();
}
