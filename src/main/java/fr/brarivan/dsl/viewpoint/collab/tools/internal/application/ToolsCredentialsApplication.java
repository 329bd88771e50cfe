package fr.brarivan.dsl.viewpoint.collab.tools.internal.application;

import fr.brarivan.dsl.viewpoint.collab.common.internal.security.HttpClientSecureStorageService;
import fr.brarivan.dsl.viewpoint.collab.common.internal.security.SecureStorageService;
import fr.brarivan.dsl.viewpoint.collab.tools.api.helper.CredentialsToolConstants;
import fr.brarivan.dsl.viewpoint.collab.tools.internal.CollabToolsActivator;
import fr.brarivan.dsl.viewpoint.collab.tools.internal.helper.ToolsCredentialsArgumentHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.net4j.util.StringUtil;

/**
 *
 * User management for Viewpoint collab.
 * Manage users, tokens and credentials.
 *
 */
public class ToolsCredentialsApplication implements IApplication {

	/**
	 * Assisting parsing command lines arguments.
	 */
	private ToolsCredentialsArgumentHelper argumentHelper;

	/**
	 * Allows admin server credentials storage.
	 */
	private SecureStorageService secureStorageService;

	/**
	 * Allows HTTP client credentials storage.
	 */
	private HttpClientSecureStorageService httpClientSecureStorageService;

	/**
	 * Default constructor.
	 */
	public ToolsCredentialsApplication() {
		this(null, null);
	}

	/**
	 *
	 * Configured constructor.
	 *
	 * @param secureStorageService
	 *            the secure storage service or null.
	 * @param httpClientSecureStorageService
	 *            the secure storage service for HTTP connections or null.
	 *
	 */
	public ToolsCredentialsApplication(SecureStorageService secureStorageService,
			HttpClientSecureStorageService httpClientSecureStorageService) {
		// A null service is replaced by a new default instance, so the fields are never null.
		if (secureStorageService == null) {
			this.secureStorageService = new SecureStorageService();
		} else {
			this.secureStorageService = secureStorageService;
		}
		if (httpClientSecureStorageService == null) {
			this.httpClientSecureStorageService = new HttpClientSecureStorageService();
		} else {
			this.httpClientSecureStorageService = httpClientSecureStorageService;
		}
	}

	@Override
	public Object start(IApplicationContext context) throws Exception {

		// Must run before parseContext, because the argument helper is only created here.
		this.configure();

		// Start parsing command line arguments.
		MultiStatus argumentsStatuses = this.argumentHelper.parseContext(context);
		// Handle parsing and parameters errors
		if (this.argumentHelper.isNeedHelp()) {
			this.argumentHelper.printHelp();
			return EXIT_OK;
		}
		if (!argumentsStatuses.isOK()) {
			return exitOnError(argumentsStatuses);
		}
		// Clearing runs before initialising, so one call with both flags rebuilds the realm;
		// initAdminServerCredentials throws IllegalStateException if the realm still exists.
		try {
			// clear old values if needed.
			if (this.argumentHelper.isClearStoredCredentials()) {
				this.clearStoredCredentials();
			}
			if (this.argumentHelper.isClearAdminCredentials()) {
				this.clearAdminServerCredentials();
			}
			if (this.argumentHelper.isInitAdminCredentials()) {
				this.initAdminServerCredentials();
			}
			if (this.argumentHelper.isRestAdminCommand()) {
				this.handleRestAdminCommand();
			} else if (!this.argumentHelper.isClearStoredCredentials() && !this.argumentHelper.isClearAdminCredentials()
					&& !this.argumentHelper.isInitAdminCredentials() && !this.isEmpty(this.argumentHelper.getUserId())
					&& this.argumentHelper.getUserPassword() != null) {
				storeCredentials();
			}
			CollabToolsActivator.logInfo("Done");
			return IApplication.EXIT_OK;
		} catch (Exception e) {
			// Any exception from the steps above, including IllegalArgumentException from
			// checkCredentials and NumberFormatException from a non-numeric port, ends the run
			// with exit code -1.
			return exitOnError(Status.error(e.getMessage(), e));
		}
	}

	/**
	 * Check the login is null or empty.
	 * 
	 * @param login
	 *            the controlled login.
	 * @return true if the login is null or empty, false otherwise.
	 */
	private boolean isEmpty(String login) {
		// A whitespace-only login is not considered empty.
		if (login == null || login.isEmpty()) {
			return true;
		}
		return false;
	}

	/**
	 * Handle an administrator command.
	 */
	private void handleRestAdminCommand() {
		switch (this.argumentHelper.getRestAdminCommand()) {
		case CredentialsToolConstants.ADD_USER_COMMAND:
			handleAddUser();
			break;

		case CredentialsToolConstants.REMOVE_USER_COMMAND:
			handleRemoveUser();
			break;

		case CredentialsToolConstants.GENERATE_TOKEN_COMMAND:
			handleGenerateToken();
			break;

		case CredentialsToolConstants.REVOKE_TOKEN_COMMAND:
			handleRevokeToken();
			break;

		case CredentialsToolConstants.ROTATE_TOKEN_COMMAND:
			handleRotateToken();
			break;

		case CredentialsToolConstants.LIST_USERS_COMMAND:
			handleUsersList();
			break;

		case CredentialsToolConstants.LIST_TOKENS_COMMAND:
			handleTokenList();
			break;

		// An unknown command does nothing, and the run still ends with EXIT_OK.
		default:
			break;
		}
	}

	/**
	 * Handle generate Token command.
	 */
	private void handleGenerateToken() {
		Credentials credentials = getCredentials();
		if (credentials != null) {
			String tokenId = this.argumentHelper.getTokenId();
			String tokenSecretPath = this.argumentHelper.getTokenSecretPath();
			// Both the token id and the secret path are required; otherwise nothing happens.
			if (tokenId != null && tokenSecretPath != null) {
				generateNewToken(credentials, tokenId, tokenSecretPath);
			}
		}
	}

	/**
	 * Handle revoke Token command.
	 */
	private void handleRevokeToken() {
		Credentials credentials = getCredentials();
		if (credentials != null) {
			String tokenId = this.argumentHelper.getTokenId();
			if (tokenId != null) {
				revokeToken(credentials, tokenId);
			}
		}
	}

	/**
	 * Handle rotate token command.
	 */
	private void handleRotateToken() {
		Credentials credentials = getCredentials();
		if (credentials != null) {
			String tokenId = this.argumentHelper.getTokenId();
			String tokenSecretPath = this.argumentHelper.getTokenSecretPath();
			String hostname = this.argumentHelper.getHostname();
			// -1 is used when no port is given; a non-numeric port throws NumberFormatException.
			int port = -1;
			if (!StringUtil.isEmpty(this.argumentHelper.getPort())) {
				port = Integer.parseInt(this.argumentHelper.getPort());
			}
			rotateToken(credentials, Optional.ofNullable(tokenId), Optional.ofNullable(tokenSecretPath), Optional.ofNullable(hostname), port);
		}
	}

	/**
	 * Handle remove user command.
	 */
	private void handleRemoveUser() {
		Credentials credentials = getCredentials();
		if (credentials != null) {
			String removedLogin = this.argumentHelper.getUserId();
			if (removedLogin != null) {
				removeRestAPIUser(credentials, removedLogin);
			}
		}
	}

	/**
	 * Handle add user command.
	 */
	private void handleAddUser() {
		Credentials credentials = getCredentials();
		if (credentials != null) {
			String newLogin = this.argumentHelper.getUserId();
			String tokenSecretPath = this.argumentHelper.getTokenSecretPath();
			boolean admin = this.argumentHelper.isAdmin();
			// Both a new login and a secret path are required; otherwise nothing happens.
			if (newLogin != null && tokenSecretPath != null) {
				createRestAPIUser(credentials, newLogin, admin, tokenSecretPath);
			}
		}
	}

	/**
	 * Handle list users command.
	 */
	private void handleUsersList() {
		Credentials credentials = getCredentials();
		if (credentials != null) {
			listUsers(credentials);
		}
	}

	/**
	 * Retrieve credentials sent by command.
	 * 
	 * @return credentials containing user id and its token.
	 */
	private Credentials getCredentials() {
		String login = this.argumentHelper.getLogin();
		// Returns null if either the login or the token is missing; every handler then does
		// nothing, and start still logs "Done" and returns EXIT_OK.
		char[] token = this.argumentHelper.getPassword();
		if (login != null && token != null) {
			return new Credentials(login, token);
		}
		return null;
	}

	/**
	 * Handle list tokens command.
	 */
	private void handleTokenList() {
		Credentials credentials = getCredentials();
		if (credentials != null) {
			listTokens(credentials);
		}
	}

	/**
	 * Store HTTP Admin server, CDO server or CDO Repository passwords according to the type.
	 *
	 * @throws StorageException
	 *             if the password cannot be stored.
	 * @throws IOException
	 *             if the password cannot be stored.
	 */
	private void storeCredentials() throws StorageException, IOException {
		CredentialsToolConstants.CredentialType credentialType = this.argumentHelper.getCredentialType();
		switch (credentialType) {
		case TOOLS_HTTP_CREDENTIALS:
			storeClientAdminServerCredentials();
			break;

		case TOOLS_REPOSITORY_CREDENTIALS:
			// These node names must match the ones used in clearStoredCredentials, or clearing
			// will not find what was stored.
			storeCDOCredentials("fr.brarivan.dsl.viewpoint.collab.credentials.tools.net4j"); // contains credentials to
			// save in the preference store for other
			// tools to read and use these credentials.
			break;

		case USER_REPOSITORY_CREDENTIALS:
			storeCDOCredentials("fr.brarivan.dsl.viewpoint.collab.credentials.user");
			break;

		default:
			break;
		}

	}

	/**
	 * Store HTTP Admin 'Client' server credentials.
	 */
	private void storeClientAdminServerCredentials() {

		String hostname = this.argumentHelper.getHostname();
		// The port must be numeric; a missing or non-numeric value throws NumberFormatException,
		// which reaches the catch in start.
		Integer port = Integer.valueOf(this.argumentHelper.getPort());
		String login = this.argumentHelper.getUserId();
		char[] password = this.argumentHelper.getUserPassword();

		try {
			this.httpClientSecureStorageService.setCredentialsIntoSecureStorage(hostname, port, login, password);
		} catch (StorageException | IOException e) {
			CollabToolsActivator.logError("Impossible to store secure storage credentials", e);
		}
	}

	/**
	 * Store CDO credentials according to a given root node in the secure preference store.
	 *
	 * @param node
	 *            the node in which the credential will be stored.
	 *
	 * @see SecurePreferencesFactory
	 * @see ISecurePreferences
	 */
	private void storeCDOCredentials(String node) throws StorageException, IOException {
		ISecurePreferences root = SecurePreferencesFactory.getDefault();
		if (root != null) {
			String location = this.argumentHelper.getHostname() + ":" + this.argumentHelper.getPort();
			// Entries are kept as node / "host:port" / repository, e.g. host "localhost", port
			// "8080" and repository "repo1" give node "localhost:8080" with child "repo1".
			// clearCDOCredentials must build the same path to find them.
			ISecurePreferences repositoryNode = root.node(node).node(location)
					.node(this.argumentHelper.getRepoName());
			// The user name is stored unencrypted and the password encrypted; both are trimmed, so
			// surrounding spaces are never kept.
			repositoryNode.put("user", this.argumentHelper.getUserId().trim(), false);
			repositoryNode.put("password",
					String.valueOf(this.argumentHelper.getUserPassword()).trim(), true); //$NON-NLS-1$
			// Without flush the values would stay in memory only. If no default secure store
			// exists, nothing is stored and nothing is logged.
			repositoryNode.flush();
			CollabToolsActivator.logInfo("Credentials have been stored in the secure storage"); //$NON-NLS-1$
		}
	}

	/**
	 * This method deletes the admin realm on server side.
	 *
	 */
	private void clearAdminServerCredentials() {
		try {
			secureStorageService.clearSecureStorageCredentials();
		} catch (IOException e) {
			CollabToolsActivator.logError("Impossible to clear secure storage credentials", e);
		}
	}

	/**
	 *
	 * This method initializes the admin realm on server side, create a default administrator user and generates a
	 * default token.
	 *
	 */
	private void initAdminServerCredentials() {
		if (secureStorageService.isHttpServerCredentialsInitialized()) {
			throw new IllegalStateException(
					"Realm already exists, use -clearAdminServerCredentials true to delete it."); //$NON-NLS-1$
		}
		// The administrator id defaults to "admin" when no login is given.
		String adminId = "admin";
		if (!StringUtil.isEmpty(this.argumentHelper.getLogin())) {
			adminId = this.argumentHelper.getLogin();
		}

		// create realm
		secureStorageService.createRootNode();
		// create the admin user with its default token.
		Optional<char[]> optionalDefaultToken = secureStorageService.createNewUser(adminId, true);
		// generate a new token for the admin user if another token id is given.
		String tokenId = "default";
		if (!StringUtil.isEmpty(this.argumentHelper.getTokenId())) {
			tokenId = this.argumentHelper.getTokenId();
		}
		Optional<char[]> token = optionalDefaultToken;
		// The comparison ignores case, so "DEFAULT" also reuses the token created with the user;
		// any other id adds a second token, and that token is the one stored and written.
		if (!"default".equalsIgnoreCase(tokenId)) {
			token = secureStorageService.generateToken(adminId, tokenId);
		}

		// Both the user creation and the extra token must succeed; storage or file write failures
		// after this point are only logged, so the run still ends with EXIT_OK.
		if (optionalDefaultToken.isPresent() && token.isPresent()) {
			if (!StringUtil.isEmpty(this.argumentHelper.getHostname())) {
				// -1 is passed when no port is given.
				int port = -1;
				if (!StringUtil.isEmpty(this.argumentHelper.getPort())) {
					port = Integer.parseInt(this.argumentHelper.getPort());
				}
				try {
					this.httpClientSecureStorageService.setCredentialsIntoSecureStorage(
							this.argumentHelper.getHostname(), port, adminId, token.get());
				} catch (IOException | StorageException e) {
					CollabToolsActivator.logError("The generated token cannot stored in secure storage.", e); //$NON-NLS-1$
				}
			}

			String tokenSecretPath = this.argumentHelper.getTokenSecretPath();
			if (tokenSecretPath != null) {
				try {
					// write the created token in the given file.
					this.generateClearSecretToken(token.get(), tokenSecretPath);
				} catch (IOException e) {
					CollabToolsActivator.logError("The generated token cannot be written in " + tokenSecretPath, e); //$NON-NLS-1$
				}
			}

		} else {
			CollabToolsActivator.logError(MessageFormat.format("Impossible to create the admin \"{0}\"", adminId), //$NON-NLS-1$
					null);
		}

	}

	/**
	 * Remove HTTP Admin server, CDO server or CDO Repository passwords according to the type.
	 *
	 * @throws IOException
	 *             if an error occurs
	 */
	private void clearStoredCredentials() throws IOException {
		CredentialsToolConstants.CredentialType credentialType = this.argumentHelper.getCredentialType();
		// Uses the same node names as storeCredentials.
		switch (credentialType) {
		case TOOLS_HTTP_CREDENTIALS:
			clearClientAdminServerCredentials();
			break;

		case TOOLS_REPOSITORY_CREDENTIALS:
			clearCDOCredentials("fr.brarivan.dsl.viewpoint.collab.credentials.tools.net4j");
			break;

		case USER_REPOSITORY_CREDENTIALS:
			clearCDOCredentials("fr.brarivan.dsl.viewpoint.collab.credentials.user");
			break;

		default:
			break;
		}
	}

	/**
	 * Remove the admin's credential stored for the 'client' admin server.
	 *
	 */
	private void clearClientAdminServerCredentials() {

		String hostname = this.argumentHelper.getHostname();
		// Same port rule as when storing: it must be numeric.
		Integer port = Integer.valueOf(this.argumentHelper.getPort());

		this.httpClientSecureStorageService.clearCredentialsIntoSecureStorage(hostname, port);
		// The service is closed after clearing.
		this.httpClientSecureStorageService.close();
	}

	/**
	 * Remove the admin's credential stored for the CDO server or a CDO repository.
	 *
	 * @param nodePath
	 *            the path of the node to remove.
	 *
	 * @throws IOException
	 *             if the secure storage cannot be saved.
	 */
	private void clearCDOCredentials(String nodePath) throws IOException {
		ISecurePreferences root = SecurePreferencesFactory.getDefault();
		// Each level is tested with nodeExists before calling node(), because
		// ISecurePreferences.node creates missing nodes, and a lookup would otherwise leave empty
		// entries behind.
		if (root != null && root.nodeExists(nodePath)) {
			ISecurePreferences node = root.node(nodePath);
			String location = this.argumentHelper.getHostname() + ":" + this.argumentHelper.getPort();
			if (node.nodeExists(location) && node.node(location).nodeExists(this.argumentHelper.getRepoName())) {
				ISecurePreferences repositoryNode = node.node(location).node(this.argumentHelper.getRepoName());
				repositoryNode.removeNode();
				// The root is flushed so the removal is persisted, not only applied in memory.
				root.flush();
				CollabToolsActivator.logInfo("Credentials have been cleared from the secure storage"); //$NON-NLS-1$
			} else {
				CollabToolsActivator.logInfo("No credentials have been found concerning the repository '" //$NON-NLS-1$
						+ this.argumentHelper.getRepoName() + "' of the server '" //$NON-NLS-1$
						+ location + "'."); //$NON-NLS-1$
			}

		}
	}

	/**
	 * This method create a new user and generate a default token and store it the given token file.
	 *
	 * @param credentials
	 *            the credential of the administrator user.
	 * @param userName
	 *            the name of the new user.
	 * @param isAdmin
	 *            true if the user will be admin, false otherwise.
	 * @param tokenGenerationPath
	 *            the path of the file in which the default token will be written.
	 */
	private void createRestAPIUser(Credentials credentials, String userName, boolean isAdmin,
			String tokenGenerationPath) {
		// control admin privileges
		if (this.checkCredentials(this.secureStorageService, credentials, true)) {
			// create the new user with its default token.
			Optional<char[]> optionalDefaultToken = secureStorageService.createNewUser(userName, isAdmin);
			if (optionalDefaultToken.isPresent()) { // success
				try {
					// write the default created token in the given file.

					this.generateClearSecretToken(optionalDefaultToken.get(), tokenGenerationPath);
				} catch (IOException e) {
					CollabToolsActivator.logError("The default generated token cannot be written in "
							+ tokenGenerationPath, e);
				}
			} else { // failure
				CollabToolsActivator.logWarning(MessageFormat.format("Impossible to create the user \"{0}\"", userName)); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Write the given token in clear in a new file, replacing any existing one.
	 *
	 * @param token
	 *            the token to write.
	 * @param pathString
	 *            the path of the file.
	 * @throws IOException
	 *             if the file cannot be replaced.
	 */
	private void generateClearSecretToken(char[] token, String pathString) throws IOException {
		// Files.createFile fails when the file already exists, so any previous secret file is
		// deleted first; the file then always holds only the new token. Failures while writing are
		// logged here and rethrown, so callers do not report a token whose secret was not written.
		Path path = Paths.get(pathString);
		Files.deleteIfExists(path);
		File secretFile = Files.createFile(path).toFile();
		try (FileOutputStream fileOutputStream = new FileOutputStream(secretFile)) {
			fileOutputStream.write(String.valueOf(token).getBytes(StandardCharsets.UTF_8));
			CollabToolsActivator.logInfo("The new generated token has been written in " + pathString);
		} catch (IOException e) {
			CollabToolsActivator
					.logError(
							MessageFormat.format(
									"Impossible to generate the file \"{0}\" containing the generated token",
									pathString),
							e);
			throw e;
		}
	}

	/**
	 *
	 * Remove given user from the secure storage after check administrator privileges.
	 *
	 * @param credentials
	 *            couple of login and password protecting the server admin actions.
	 * @param userId
	 *            the identifier (login) of the removed user.
	 */
	private void removeRestAPIUser(Credentials credentials, String userId) {
		// control admin privileges
		if (this.checkCredentials(this.secureStorageService, credentials, true)) {
			try {
				// delete the user from secure storage.
				if (secureStorageService.deleteUser(userId)) { // success
					CollabToolsActivator.logInfo(MessageFormat.format("The user \"{0}\" has been removed.", userId)); //$NON-NLS-1$
				} else { // failure
					CollabToolsActivator.logError(
							MessageFormat.format("The user \"{0}\" cannot be removed.", userId), null); //$NON-NLS-1$
				}
			} catch (IOException e) {
				CollabToolsActivator.logError(
						MessageFormat.format("Impossible to remove the given user \"{0}\"", userId), e);
			}
		}
	}

	/**
	 * Generate a new token for a given user, control user privileges and credentials.
	 *
	 * @param credentials
	 *            couple of login and token allowing a user to connect.
	 * @param tokenId
	 *            the new token id.
	 * @param tokenGenerationPath
	 *            the path in which the created token will be written
	 */
	private void generateNewToken(Credentials credentials, String tokenId, String tokenGenerationPath) {
		// control user privileges
		if (this.checkCredentials(this.secureStorageService, credentials, false)) {
			// The token is created for the logged-in user, whatever user id was given; admin
			// privileges are not required.
			Optional<char[]> optionalDefaultToken = secureStorageService.generateToken(credentials.user, tokenId);
			if (optionalDefaultToken.isPresent()) { // success
				try {
					// write the generated token in the given file.
					this.generateClearSecretToken(optionalDefaultToken.get(), tokenGenerationPath);
					CollabToolsActivator.logInfo(
							MessageFormat.format("A new token \"{0}\" has been generated", tokenId)); //$NON-NLS-1$
				} catch (IOException e) {
					CollabToolsActivator.logError("The default generated token cannot be written in "
							+ tokenGenerationPath, e);
				}

			} else { // failure
				CollabToolsActivator
						.logWarning(MessageFormat.format("Impossible to generate the token \"{0}\"", tokenId)); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Rotate given user token.
	 *
	 * @param credentials
	 *            couple of login and token allowing a user to connect.
	 * @param tokenId
	 *            the token id to renew
	 * @param tokenGenerationPath
	 *            the path in which the renewed token will be written.
	 * @param hostname
	 *            the server on which the token will be stored
	 * @param port
	 *            the port of the given server
	 */
	private void rotateToken(Credentials credentials, Optional<String> tokenId,
			Optional<String> tokenGenerationPath, Optional<String> hostname, int port) {

		// control user privileges
		if (this.checkCredentials(this.secureStorageService, credentials, false)) {
			String token = "default";
			// Without a token id the "default" token is regenerated without checking it exists; a
			// given id must already belong to the caller, otherwise IllegalArgumentException is
			// thrown.
			if (tokenId.isPresent()) {
				List<String> tokens = secureStorageService.getTokens(credentials.user);
				if (!tokens.contains(tokenId.get())) {
					throw new IllegalArgumentException(MessageFormat.format(
							"User \"{0}\" has no token with id \"{1}\".", credentials.user, tokenId.get())); //$NON-NLS-1$
				}
				token = tokenId.get();
			}

			// Tokens are only ever regenerated for the authenticated user, never for another user.
			Optional<char[]> optionalToken = secureStorageService.generateToken(credentials.user, token);
			if (optionalToken.isPresent()) { // success
				if (tokenGenerationPath.isPresent()) {
					try {
						// write the renewed token in the given file.
						this.generateClearSecretToken(optionalToken.get(), tokenGenerationPath.get());
						CollabToolsActivator
								.logInfo(MessageFormat.format("Token \"{0}\" has been renewed", token)); //$NON-NLS-1$
					} catch (IOException e) {
						CollabToolsActivator.logError(
								"The generated token cannot be written in " + tokenGenerationPath.get(), e); //$NON-NLS-1$
					}
				}
				// The new token is stored for the host only when a hostname was given; port stays
				// -1 if no port was given.
				if (hostname.isPresent()) {
					try {
						this.httpClientSecureStorageService.setCredentialsIntoSecureStorage(hostname.get(), port,
								credentials.user, optionalToken.get());
					} catch (IOException | StorageException e) {
						CollabToolsActivator.logError("The generated token cannot be written in  secure storage", e); //$NON-NLS-1$
					}
				}
			} else { // failure
				CollabToolsActivator
						.logWarning(MessageFormat.format("Impossible to generate the token \"{0}\"", token)); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Revoke a token for a given user.
	 *
	 * @param credentials
	 *            couple of login and token allowing a user to connect.
	 * @param tokenId
	 *            the token id to revoke.
	 */
	private void revokeToken(Credentials credentials, String tokenId) {
		// control user privileges
		if (this.checkCredentials(this.secureStorageService, credentials, false)) {
			// Only tokens of the logged-in user can be revoked.
			boolean revoked = secureStorageService.revokeToken(credentials.user, tokenId);
			if (revoked) { // success
				CollabToolsActivator.logInfo(MessageFormat.format("The token \"{0}\" has been revoked.", tokenId)); //$NON-NLS-1$
			} else { // failure
				CollabToolsActivator.logWarning(MessageFormat.format("Impossible to revoke the token \"{0}\".", tokenId)); //$NON-NLS-1$
			}
		}
	}

	/**
	 * List users stored in secure storage after check user privileges.
	 *
	 * @param credentials
	 *            couple of login and token allowing an administrator to connect.
	 */
	private void listUsers(Credentials credentials) {
		// Administrator privileges are required to list users; an empty list logs only the header.
		if (this.checkCredentials(this.secureStorageService, credentials, true)) {
			List<String> users = secureStorageService.getUsers();
			StringBuilder builder = new StringBuilder("Rest Admin API: User list");
			for (String userID : users) {
				builder.append(System.lineSeparator()).append(userID);
			}
			CollabToolsActivator.logInfo(builder.toString());
		}
	}

	/**
	 * List a given user's tokens in secure storage after check user privileges.
	 *
	 * @param credentials
	 *            couple of login and token allowing a user to connect.
	 */
	private void listTokens(Credentials credentials) {
		// Any valid user may list only their own tokens.
		if (this.checkCredentials(this.secureStorageService, credentials, false)) {
			List<String> tokens = secureStorageService.getTokens(credentials.user);
			StringBuilder builder = new StringBuilder("Rest Admin API: tokens list");
			for (String tokenID : tokens) {
				builder.append(System.lineSeparator()).append(tokenID);
			}
			CollabToolsActivator.logInfo(builder.toString());
		}
	}

	/**
	 * Check the given credentials, throwing if they are invalid.
	 *
	 * @param storageService
	 *            the service holding the users.
	 * @param credentials
	 *            the credentials to check.
	 * @param requireAdmin
	 *            true if administrator privileges are required.
	 * @return true when the credentials are valid.
	 */
	private boolean checkCredentials(SecureStorageService storageService, Credentials credentials,
			boolean requireAdmin) {
		// This never returns false: invalid credentials always throw, so callers' if blocks run
		// whenever this returns.
		boolean isValid = storageService.isValidCredentials(credentials.user, credentials.token, requireAdmin);
		if (!isValid) {
			throw new IllegalArgumentException("Invalid credentials: Wrong credentials"
					+ " or the action require administrator privileges.");
		}
		return isValid;
	}

	/**
	 * Configure helpers for using application.
	 */
	private void configure() {
		this.argumentHelper = new ToolsCredentialsArgumentHelper(this.httpClientSecureStorageService);
	}

	/**
	 * Log on log stream for errors, then exit.
	 *
	 * @param status
	 *            to log before exit.
	 * @return the status exit value.
	 */
	private int exitOnError(IStatus status) {
		CollabToolsActivator.log(status);
		try {
			// The workspace is saved before returning; a save failure is only logged and the exit
			// code stays -1.
			ResourcesPlugin.getWorkspace().save(true, null);
		} catch (CoreException e) {
			CollabToolsActivator.logError("Exception while saving workspace", e);
		}
		return -1;
	}

	@Override
	public void stop() {
		// nothing to do
	}

	private class Credentials {
		private String user;
		private char[] token;

		Credentials(String user, char[] token) {
			// Both values are required; getCredentials only builds an instance when neither is
			// null.
			this.user = Objects.requireNonNull(user);
			this.token = Objects.requireNonNull(token);
		}
	}

}
