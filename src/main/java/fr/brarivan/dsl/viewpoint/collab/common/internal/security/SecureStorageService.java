package fr.brarivan.dsl.viewpoint.collab.common.internal.security;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.Optional;

import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;

/**
 * The admin server's realm, kept in the Equinox secure storage: one node a user, holding its admin
 * flag and its named tokens, whose secrets are generated at random and stored encrypted.
 */
public class SecureStorageService {

	private static final String REALM_NODE = "fr.brarivan.dsl.viewpoint.collab.credentials.admin"; //$NON-NLS-1$

	private static final String USERS = "users"; //$NON-NLS-1$

	private static final String TOKENS = "tokens"; //$NON-NLS-1$

	private static final String IS_ADMIN = "isAdmin"; //$NON-NLS-1$

	private static final String SECRET = "secret"; //$NON-NLS-1$

	private static final String DEFAULT_TOKEN = "default"; //$NON-NLS-1$

	private static final int TOKEN_BYTES = 32;

	private final SecureRandom random = new SecureRandom();

	public boolean isHttpServerCredentialsInitialized() {
		return SecurePreferencesFactory.getDefault().nodeExists(REALM_NODE);
	}

	public void createRootNode() {
		flush(realm());
	}

	/**
	 * Creates the user with its default token, and returns that token; empty when the user exists.
	 */
	public Optional<char[]> createNewUser(String userId, boolean isAdmin) {
		if (userExists(userId)) {
			return Optional.empty();
		}
		try {
			realm().node(USERS).node(userId).putBoolean(IS_ADMIN, isAdmin, false);
		} catch (StorageException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
		return generateToken(userId, DEFAULT_TOKEN);
	}

	/**
	 * Gives the token a new secret, creating the token if the user has none of that id; empty when
	 * the user does not exist.
	 */
	public Optional<char[]> generateToken(String userId, String tokenId) {
		if (!userExists(userId)) {
			return Optional.empty();
		}
		char[] secret = HexFormat.of().formatHex(nextBytes()).toCharArray();
		try {
			user(userId).node(TOKENS).node(tokenId).put(SECRET, String.valueOf(secret), true);
		} catch (StorageException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
		flush(realm());
		return Optional.of(secret);
	}

	public boolean revokeToken(String userId, String tokenId) {
		if (!getTokens(userId).contains(tokenId)) {
			return false;
		}
		user(userId).node(TOKENS).node(tokenId).removeNode();
		flush(realm());
		return true;
	}

	public boolean deleteUser(String userId) throws IOException {
		if (!userExists(userId)) {
			return false;
		}
		user(userId).removeNode();
		realm().flush();
		return true;
	}

	public List<String> getUsers() {
		if (!isHttpServerCredentialsInitialized() || !realm().nodeExists(USERS)) {
			return new ArrayList<>();
		}
		return Arrays.asList(realm().node(USERS).childrenNames());
	}

	public List<String> getTokens(String userId) {
		if (!userExists(userId) || !user(userId).nodeExists(TOKENS)) {
			return new ArrayList<>();
		}
		return Arrays.asList(user(userId).node(TOKENS).childrenNames());
	}

	/**
	 * True when the user exists, holds a token with this secret, and is an admin where that is
	 * required.
	 */
	public boolean isValidCredentials(String userId, char[] token, boolean requireAdmin) {
		if (!userExists(userId)) {
			return false;
		}
		ISecurePreferences user = user(userId);
		try {
			if (requireAdmin && !user.getBoolean(IS_ADMIN, false)) {
				return false;
			}
			byte[] given = String.valueOf(token).getBytes(StandardCharsets.UTF_8);
			for (String tokenId : getTokens(userId)) {
				String secret = user.node(TOKENS).node(tokenId).get(SECRET, null);
				if (secret != null && MessageDigest.isEqual(secret.getBytes(StandardCharsets.UTF_8), given)) {
					return true;
				}
			}
		} catch (StorageException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
		return false;
	}

	public void clearSecureStorageCredentials() throws IOException {
		ISecurePreferences root = SecurePreferencesFactory.getDefault();
		if (root.nodeExists(REALM_NODE)) {
			root.node(REALM_NODE).removeNode();
			root.flush();
		}
	}

	private boolean userExists(String userId) {
		return isHttpServerCredentialsInitialized() && realm().nodeExists(USERS + "/" + userId);
	}

	private ISecurePreferences user(String userId) {
		return realm().node(USERS).node(userId);
	}

	private ISecurePreferences realm() {
		return SecurePreferencesFactory.getDefault().node(REALM_NODE);
	}

	private byte[] nextBytes() {
		byte[] bytes = new byte[TOKEN_BYTES];
		random.nextBytes(bytes);
		return bytes;
	}

	private static void flush(ISecurePreferences node) {
		try {
			node.flush();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
