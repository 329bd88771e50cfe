/*
 * Parses and checks the options of a command-line credentials tool. The tool either stores or
 * clears credentials used by other tools, or runs user and token commands against an admin server.
 * parseArgumentAtIndex matches each option without regard to letter case and stores its value in a
 * field. postParseArgs then acts only for the token-rotation command: it fills a missing password
 * from secure storage and lets configuration properties replace the login and password.
 * validateArguments collects parameter errors into a MultiStatus, and the getters hand the parsed
 * values to the code that runs the chosen action.
 */
package fr.brarivan.dsl.viewpoint.collab.tools.internal.helper;

import fr.brarivan.dsl.viewpoint.collab.common.internal.helper.CollabConfigurationHelper;
import fr.brarivan.dsl.viewpoint.collab.common.internal.security.HttpClientSecureStorageService;
import fr.brarivan.dsl.viewpoint.collab.common.internal.security.HttpCredentials;
import fr.brarivan.dsl.viewpoint.collab.tools.api.helper.AbstractArgumentHelper;
import fr.brarivan.dsl.viewpoint.collab.tools.api.helper.CredentialsToolConstants;
import fr.brarivan.dsl.viewpoint.collab.tools.api.helper.CredentialsToolConstants.CredentialType;
import fr.brarivan.dsl.viewpoint.collab.tools.internal.CollabToolsActivator;

import java.text.MessageFormat;
import java.util.Optional;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

/**
 * Argument helper for the CredentialsTools command.
 * 
 */
public class ToolsCredentialsArgumentHelper extends AbstractArgumentHelper {

	/**
	 * to add space before long display explanations.
	 */
	private static final String TAB = "  ";
	/**
	 * MessageFormat pattern: {0} is the error prefix, {1} the option or command being used, and
	 * {2} the single option it requires, e.g. the revoke command requiring the token id option.
	 */
	private static final String ERROR_MESSAGE_2_ARGUMENTS = "{0}:  with {1}, {2} argument is mandatory.";
	/**
	 * Same shape with two required options at {2} and {3}. Used for the login/password check and
	 * for the add-user and generate-token commands.
	 */
	private static final String ERROR_MESSAGE_3_ARGUMENTS = "{0}:  with {1}, {2} and {3} arguments are mandatory.";

	/**
	 * Prefix for every parameter error, either filled in as {0} of a pattern or concatenated
	 * directly.
	 */
	private static final String PARAMETER_ERROR = "Parameter error: ";

	// true if stored credentials should be cleared
	private boolean clearStoredCredentials;

	// true if admin credentials should be cleared
	private boolean clearAdminCredentials;

	// true if admin credentials should be initialized
	private boolean initAdminCredentials;

	// command to execute in the rest admin server
	private String restAdminCommand;

	// login related to the user
	private String login;

	// password of the (admin) user
	private char[] password;

	// true if the password is loaded from secure storage
	private boolean passwordLoadedFromSecureStorage;

	// the userId of a user to create/remove
	private String userId;

	// the password of a user to create
	private char[] userPassword;

	// the token label, as it appears in the admin server representation
	private String tokenId;

	// path to file when store the new token secret
	private String tokenSecretPath;

	// the credential type
	private CredentialType credentialType;

	// the 'admin' flag to true if the user shall be admin or false if the user
	// shall be just reader
	private boolean isAdmin;

	// server hostname
	private String hostname;

	// service port
	private String port;

	// name of the repository
	private String repoName;

	/**
	 * Queried only by setCredentialsFromSecureStorage. It is set by the constructor and only read
	 * afterwards.
	 */
	private HttpClientSecureStorageService httpClientSecureStorageService;

	/**
	 * Create a new argument parser for the Credential tool target/application.
	 *
	 * @param httpClientSecureStorageService
	 *            The http client secure storage service to load an eventual
	 *            password from secured storage
	 */
	public ToolsCredentialsArgumentHelper(
			HttpClientSecureStorageService httpClientSecureStorageService) {
		this.httpClientSecureStorageService = httpClientSecureStorageService;
	}

	/**
	 * Returns how many values follow the recognised option: 1 for every option that takes a value,
	 * 0 for help, and empty when the option is none of these. Matching uses equalsIgnoreCase, so
	 * an option written in any letter case matches its constant. An option given twice keeps its
	 * last value.
	 */
	@Override
	protected Optional<Integer> parseArgumentAtIndex(String currentArgValue, String currentArg) {
		Optional<Integer> parsedArgument = Optional.empty();

		// Boolean.parseBoolean gives true only for "true" in any case. "yes", "1" or a null value
		// yield false without error.
		if (CredentialsToolConstants.CLEAR_ADMIN_SERVER_CREDENTIALS.equalsIgnoreCase(currentArg)) {
			parsedArgument = Optional.of(1);
			clearAdminCredentials = Boolean.parseBoolean(currentArgValue);
		} else if (CredentialsToolConstants.INIT_ADMIN_SERVER_CREDENTIALS.equalsIgnoreCase(currentArg)) {
			parsedArgument = Optional.of(1);
			initAdminCredentials = Boolean.parseBoolean(currentArgValue);
		} else if (CredentialsToolConstants.CLEAR_STORED_CREDENTIALS.equalsIgnoreCase(currentArg)) {
			parsedArgument = Optional.of(1);
			clearStoredCredentials = Boolean.parseBoolean(currentArgValue);
		} else if (CredentialsToolConstants.CREDENTIAL_TYPE.equalsIgnoreCase(currentArg)) {
			parsedArgument = Optional.of(1);
			// valueOf is case-sensitive and throws IllegalArgumentException unless the value is
			// exactly one enum constant name, so "tools_http_credentials" fails.
			credentialType = CredentialType.valueOf(currentArgValue);
		} else if (CredentialsToolConstants.REST_ADMIN.equalsIgnoreCase(currentArg)) {
			parsedArgument = Optional.of(1);
			restAdminCommand = currentArgValue;
		} else if (CredentialsToolConstants.AUTHENTICATION_LOGIN.equalsIgnoreCase(currentArg)) {
			parsedArgument = Optional.of(1);
			login = currentArgValue;
		} else if (CredentialsToolConstants.AUTHENTICATION_PASSWORD.equalsIgnoreCase(currentArg)) {
			parsedArgument = Optional.of(1);
			// The password is kept as char[]. postParseArgs may later replace it from secure
			// storage or from a property.
			password = currentArgValue.toCharArray();
		} else if (CredentialsToolConstants.USER_ID.equalsIgnoreCase(currentArg)) {
			parsedArgument = Optional.of(1);
			userId = currentArgValue;
		} else if (CredentialsToolConstants.USER_PASSWORD.equalsIgnoreCase(currentArg)) {
			parsedArgument = Optional.of(1);
			userPassword = currentArgValue.toCharArray();
		} else if (CredentialsToolConstants.TOKEN_ID.equalsIgnoreCase(currentArg)) {
			parsedArgument = Optional.of(1);
			tokenId = currentArgValue;
		} else if (CredentialsToolConstants.TOKEN_PATH.equalsIgnoreCase(currentArg)) {
			parsedArgument = Optional.of(1);
			tokenSecretPath = currentArgValue;
		} else if (CredentialsToolConstants.IS_ADMIN.equalsIgnoreCase(currentArg)) {
			parsedArgument = Optional.of(1);
			isAdmin = Boolean.parseBoolean(currentArgValue);
		} else if (CredentialsToolConstants.HOSTNAME.equalsIgnoreCase(currentArg)) {
			parsedArgument = Optional.of(1);
			hostname = currentArgValue;
		} else if (CredentialsToolConstants.PORT.equalsIgnoreCase(currentArg)) {
			parsedArgument = Optional.of(1);
			// The port is kept as a string but must parse as an int: "8080" passes, while "80a" or
			// "" throws IllegalArgumentException naming the value. A negative value such as "-1"
			// passes here; its sign is checked only in validateHostnameAndPort. Because of this
			// check, later code can call Integer.parseInt on the port without catching.
			port = currentArgValue;
			// check that it is an integer
			try {
				Integer.parseInt(port);
			} catch (NumberFormatException nfe) {
				throw new IllegalArgumentException("The value '" + port
						+ "' given for the port should have been an Integer.");
			}
		} else if (CredentialsToolConstants.REPO_NAME.equalsIgnoreCase(currentArg)) {
			parsedArgument = Optional.of(1);
			repoName = currentArgValue;
		} else if ("-eclipse.keyring".equalsIgnoreCase(currentArg)) {
			parsedArgument = Optional.of(1);
		} else if ("-eclipse.password".equalsIgnoreCase(currentArg)) {
			parsedArgument = Optional.of(1);
		} else if (HELP.equalsIgnoreCase(currentArg)) {
			// Help takes no value, hence 0. needHelp is inherited from the base helper.
			parsedArgument = Optional.of(0);
			needHelp = true;
		}

		return parsedArgument;
	}

	/**
	 * The checks form one if/else chain, so only the first branch whose condition holds
	 * contributes: conflicting options, init admin, REST command, clear stored credentials, and
	 * finally the user id and password case. The MultiStatus starts at OK. Its severity rises to
	 * error once an error child is added, and a branch that finds nothing leaves it OK.
	 */
	@Override
	protected MultiStatus validateArguments() {
		final MultiStatus statuses = new MultiStatus(CollabToolsActivator.PLUGIN_ID, IStatus.OK,
				"Error: some arguments are not valid.", null);

		/* Handle manage admin credentials */
		if (isClearAdminCredentials() && isRestAdminCommand()) {
			// Clearing admin credentials together with a REST command is rejected first. When both
			// are set, no other argument is validated.
			String errorMessage = MessageFormat.format("{0}: {1} or {2} arguments at a time.", PARAMETER_ERROR,
					CredentialsToolConstants.CLEAR_ADMIN_SERVER_CREDENTIALS,
					CredentialsToolConstants.REST_ADMIN);
			statuses.add(CollabToolsActivator.createErrorStatus(errorMessage));
		} else if (isInitAdminCredentials() && isRestAdminCommand()) {
			String errorMessage = MessageFormat.format("{0}: {1} or {2} arguments at a time.", PARAMETER_ERROR,
					CredentialsToolConstants.INIT_ADMIN_SERVER_CREDENTIALS,
					CredentialsToolConstants.REST_ADMIN);
			statuses.add(CollabToolsActivator.createErrorStatus(errorMessage));
		} else if (isInitAdminCredentials()) {
			/* Do the validation here and return */
			validateGeneratedTokenIndication(statuses, CredentialsToolConstants.INIT_ADMIN_SERVER_CREDENTIALS);
			// Runs after the token-indication check, so init admin can report both errors at once.
			validateHostnameAndPort(statuses);
		} else if (isRestAdminCommand()) {
			/* Do the validation here and return */
			validateRestAdminCommand(statuses);
		} else if (isClearStoredCredentials()) {
			// Storing or clearing tool credentials needs both host and port. An empty string
			// counts as missing, like null.
			if (isEmpty(getHostname()) || isEmpty(getPort())) {
				statuses.add(CollabToolsActivator.createErrorStatus(PARAMETER_ERROR
						+ "This application arguments should provide a hostname and a port. "
						+ "Make sure you provided them either with "
						+ CredentialsToolConstants.HOSTNAME + " and "
						+ CredentialsToolConstants.PORT));
			}

			// A repository name is required for every credential type except
			// TOOLS_HTTP_CREDENTIALS, including when no type was given and getCredentialType is
			// null.
			if (CredentialType.TOOLS_HTTP_CREDENTIALS != getCredentialType() && isEmpty(getRepoName())) {
				statuses.add(CollabToolsActivator.createErrorStatus(PARAMETER_ERROR
						+ "This application arguments should provide a repository name. "
						+ "Make sure you provided it " + CredentialsToolConstants.REPO_NAME));
			}
		} else if ((isEmpty(getUserId()) || getUserPassword() == null || isEmpty(String.valueOf(getUserPassword())))
				&& !isClearAdminCredentials()) {
			// Reached only when no earlier flag or command applies. A user id and a non-empty user
			// password are required unless admin credentials are being cleared. String.valueOf
			// turns an empty array into "", so an empty password fails like a missing one.
			// Clearing admin credentials alone, with no user, reaches the else branch and yields
			// OK.
			statuses.add(CollabToolsActivator.createErrorStatus(PARAMETER_ERROR
					+ "This application arguments should provide a user and password, or be set to clear the stored credentials. "
					+ "Make sure you provided it either with " + CredentialsToolConstants.USER_ID + " and "
					+ CredentialsToolConstants.USER_PASSWORD + ", or with"
					+ CredentialsToolConstants.CLEAR_STORED_CREDENTIALS));
		} else {
			// Only this branch adds an explicit OK child; other valid paths leave the MultiStatus
			// without children.
			statuses.add(Status.OK_STATUS);
		}

		return statuses;
	}

	/**
	 * This will add an error status if token generation indication is missing
	 * in the args.
	 * 
	 * @param statuses
	 *            the Multistatus to complete on wrong arguments
	 * @param withParameter
	 *            the name of the parameter(s) used
	 * 
	 */
	private void validateGeneratedTokenIndication(MultiStatus statuses, String withParameter) {
		// test if the generated token indication is set
		if (getTokenSecretPath() == null && getHostname() == null) {
			// Reports an error only when both the token path and the hostname are null. An empty
			// string for either counts as given.
			String errorMessage = MessageFormat.format("{0}:  with {1}, at least {2} or {3} argument is mandatory.",
					PARAMETER_ERROR, withParameter,
					CredentialsToolConstants.HOSTNAME, CredentialsToolConstants.TOKEN_PATH);
			statuses.add(CollabToolsActivator.createErrorStatus(errorMessage));
		}
	}

	/**
	 * Checks that a port is set when the hostname is not localhost.
	 * 
	 * @param statuses
	 *            the Multistatus to complete on wrong arguments
	 */
	private void validateHostnameAndPort(MultiStatus statuses) {
		if (getHostname() != null) {
			// test hostname
			if (!"localhost".equals(getHostname())) {
				// Checked only when a hostname is given and is not exactly "localhost". The
				// comparison is case-sensitive, so "LOCALHOST" still needs a port. Port "0" passes
				// and "-1" fails. parseInt cannot throw here because parsing already rejected
				// non-integers.
				if (getPort() == null || Integer.parseInt(getPort()) < 0) {
					String errorMessage = "Argument -port with positive value is required"
							+ " for hostname different than localhost.";
					statuses.add(CollabToolsActivator.createErrorStatus(errorMessage));
				}
			}
		}
	}

	@Override
	public void postParseArgs() {
		// Base post-processing runs before the rotate-token credential handling.
		super.postParseArgs();

		// handle return fields of commands
		if (isRestAdminCommand() && CredentialsToolConstants.ROTATE_TOKEN_COMMAND.equals(getRestAdminCommand())) {

			// get default login/password from secure storage
			if (getPassword() == null) {
				// Storage is consulted only when no password was given on the command line, so an
				// explicit password is never replaced from storage. The lookup uses the login as
				// given, which may be null.
				setCredentialsFromSecureStorage();
			}

			// post fix the login/password with the properties when they are set; otherwise keep
			// the given or stored ones, even null, so that validation reports a missing password
			login = CollabConfigurationHelper.getProperty("fr.brarivan.dsl.viewpoint.collab.credentials.tools.http.login",
					getLogin());
			// The password property is converted to char[] only when present; otherwise Optional
			// falls back to the current password. If the property replaces a password loaded from
			// storage, passwordLoadedFromSecureStorage still stays true.
			password = Optional.ofNullable(CollabConfigurationHelper
					.getProperty("fr.brarivan.dsl.viewpoint.collab.credentials.tools.http.password", null))
					.map(String::toCharArray).orElse(getPassword());
		}
	}

	/**
	 * Set the login and password from the secure storage, if stored there.
	 */
	private void setCredentialsFromSecureStorage() {
		// A missing hostname defaults to "localhost" and a missing port to -1; both form the key
		// of the stored entry.
		String httpHost = hostname == null ? "localhost" : hostname;
		// Integer.parseInt succeeds because parseArgumentAtIndex already rejected ports that are
		// not integers.
		int httpPort = port == null ? -1 : Integer.parseInt(port);

		HttpCredentials credentialsFromSecureStorage = httpClientSecureStorageService
				.loadCredentialsFromSecureStorage(httpHost, httpPort, login);

		// When nothing is stored, login and password stay unchanged and the flag stays false. When
		// an entry is found, its login also replaces the one given.
		if (credentialsFromSecureStorage != null) {
			password = credentialsFromSecureStorage.getPassword();
			login = credentialsFromSecureStorage.getLogin();
			passwordLoadedFromSecureStorage = true;
		}
	}

	/**
	 * Treats null and "" as empty; a string of spaces is not empty.
	 */
	private boolean isEmpty(String string) {
		return (string == null) || string.isEmpty();
	}

	/**
	 * Will give errors if mandatory arguments are not given
	 * 
	 * @param statuses
	 *            the Multistatus to complete on wrong arguments
	 */
	private void validateRestAdminCommand(MultiStatus statuses) {

		// test credentials, always required
		if (getLogin() == null || getPassword() == null) {
			// Login and password are checked for every command, including those with no case
			// below. By now the password may come from storage or a property. Only null counts as
			// missing; an empty value passes.
			String errorMessage = MessageFormat.format(ERROR_MESSAGE_3_ARGUMENTS, PARAMETER_ERROR,
					CredentialsToolConstants.REST_ADMIN,
					CredentialsToolConstants.AUTHENTICATION_LOGIN, CredentialsToolConstants.AUTHENTICATION_PASSWORD);
			statuses.add(CollabToolsActivator.createErrorStatus(errorMessage));
		}

		// Non-null, since this method is called only when isRestAdminCommand is true. A switch on
		// a null String would throw NullPointerException.
		String command = getRestAdminCommand();
		// test the command
		switch (command) {
		// Case labels are compile-time constant strings, and matching is exact and case-sensitive,
		// unlike option names. A command that matches no case falls to default and gets only the
		// login/password check.
		case CredentialsToolConstants.ADD_USER_COMMAND:
			// test userId and token secret path
			if (getUserId() == null || getTokenSecretPath() == null) {
				// The command name itself fills {1}, so the message names the command rather than
				// the REST option.
				String errorMessage = MessageFormat.format(ERROR_MESSAGE_3_ARGUMENTS, PARAMETER_ERROR,
						command, CredentialsToolConstants.USER_ID,
						CredentialsToolConstants.TOKEN_PATH);
				statuses.add(CollabToolsActivator.createErrorStatus(errorMessage));

			}
			break;
		case CredentialsToolConstants.GENERATE_TOKEN_COMMAND:
			// test tokenId and the generated token indication
			if (getTokenId() == null || getTokenSecretPath() == null) {
				String errorMessage = MessageFormat.format(ERROR_MESSAGE_3_ARGUMENTS, PARAMETER_ERROR,
						command, CredentialsToolConstants.TOKEN_ID,
						CredentialsToolConstants.TOKEN_PATH);
				statuses.add(CollabToolsActivator.createErrorStatus(errorMessage));
			}
			break;

		case CredentialsToolConstants.REMOVE_USER_COMMAND:
			// test userId
			if (getUserId() == null) {
				String errorMessage = MessageFormat.format(ERROR_MESSAGE_2_ARGUMENTS, PARAMETER_ERROR,
						command, CredentialsToolConstants.USER_ID);
				statuses.add(CollabToolsActivator.createErrorStatus(errorMessage));
			}
			break;
		case CredentialsToolConstants.REVOKE_TOKEN_COMMAND:
			// test tokenId
			if (getTokenId() == null) {
				String errorMessage = MessageFormat.format(ERROR_MESSAGE_2_ARGUMENTS, PARAMETER_ERROR,
						command, CredentialsToolConstants.TOKEN_ID);
				statuses.add(CollabToolsActivator.createErrorStatus(errorMessage));
			}
			// The token id "default" is rejected even though present. A null id and "default"
			// cannot both occur, so at most one of these two errors is added.
			if ("default".equals(getTokenId())) {
				String errorMessage = "Default token cannot be revoked.";
				statuses.add(CollabToolsActivator.createErrorStatus(errorMessage));
			}
			break;
		case CredentialsToolConstants.ROTATE_TOKEN_COMMAND:
			// test if the generated token indication is set
			if (getTokenSecretPath() == null && getHostname() == null) {
				// Same condition as validateGeneratedTokenIndication, but the message names the
				// command instead of an option.
				String errorMessage = MessageFormat.format("{0}:  with {1}, at least {2} or {3} argument is mandatory.",
						PARAMETER_ERROR, command,
						CredentialsToolConstants.HOSTNAME, CredentialsToolConstants.TOKEN_PATH);
				statuses.add(CollabToolsActivator.createErrorStatus(errorMessage));
			}

			// A token path cannot be combined with a password taken from secure storage. The flag
			// is set only by postParseArgs, so this check depends on that method having run.
			if (passwordLoadedFromSecureStorage && !isEmpty(getTokenSecretPath())) {
				statuses.add(CollabToolsActivator.createErrorStatus(MessageFormat.format(
						"{0}: with {1}, {2} can only be used with {3}, not if the password is loaded from secure storage.",
						PARAMETER_ERROR, command, CredentialsToolConstants.TOKEN_PATH,
						CredentialsToolConstants.AUTHENTICATION_PASSWORD)));
			}

			// Host and port are checked last, so rotation can report up to four errors together
			// with the login/password check.
			validateHostnameAndPort(statuses);

			break;
		// Remaining commands need only the login and password checked above.
		default:
			break;
		}
	}

	/**
	 * Fixed display name; it does not depend on the parsed arguments.
	 */
	public String getApplicationName() {
		return "Importer Credentials";
	}

	@Override
	protected void buildHelpMessage(StringBuilder strBuilder) {
		// The help is written in two sections. User id, hostname and port each appear in both,
		// with wording specific to the section.
		strBuilder
				.append("This application can be used to store and clean credentials used by the CLI tools(exporter, importer, etc) or to manage users and tokens of the admin server:\n");

		strBuilder.append("- " + "Arguments to manage tools credentials:\n");
		strBuilder.append(TAB).append(CredentialsToolConstants.CLEAR_STORED_CREDENTIALS)
				.append(" value: true to clear the credentials stored in the secure storage (default: false)\n");

		strBuilder.append(TAB).append(CredentialsToolConstants.CREDENTIAL_TYPE).append(" value: ")
				.append("the type of credentials to store. Possible values are ")
				.append("'TOOLS_HTTP_CREDENTIALS', 'TOOLS_REPOSITORY_CREDENTIALS', 'USER_REPOSITORY_CREDENTIALS'\n");

		strBuilder.append(TAB).append(CredentialsToolConstants.HOSTNAME).append(" value").append(": ")
				.append("DNS alias or IP address of the targeted server\n");

		strBuilder.append(TAB).append(CredentialsToolConstants.PORT).append(" value").append(": ")
				.append("port of the target server or repository \n");

		strBuilder.append(TAB).append(CredentialsToolConstants.REPO_NAME).append(" value").append(": ")
				.append("name of a repository \n");

		strBuilder.append(TAB).append(CredentialsToolConstants.USER_ID).append(" value").append(": ")
				.append("a user id \n");

		strBuilder.append(TAB).append(CredentialsToolConstants.USER_PASSWORD).append(" value").append(": ")
				.append("a user password\n");

		strBuilder.append("\n");

		strBuilder.append("- " + "Arguments to manage admin server credentials:\n");

		strBuilder.append(TAB).append(CredentialsToolConstants.CLEAR_ADMIN_SERVER_CREDENTIALS)
				.append(" value").append(": ").append("true to clear the admin server credentials (default: false) \n");

		strBuilder.append(TAB).append(CredentialsToolConstants.INIT_ADMIN_SERVER_CREDENTIALS).append(" value")
				.append(": ").append("true to initialize the admin server credentials (default: false) \n");

		strBuilder.append(TAB).append(CredentialsToolConstants.REST_ADMIN).append(" value")
				.append(": ").append("the command to execute. Possible values are ").append(
						"'listUsers','addUser', 'removeUser', 'listTokens', 'revokeToken', 'generateToken', 'rotateToken'\n");

		strBuilder.append(TAB).append(CredentialsToolConstants.AUTHENTICATION_LOGIN).append(" value")
				.append(": ").append("a user login. Required for all commands.\n");
		// Matches postParseArgs: for the rotate command a missing password is looked up in secure
		// storage.
		strBuilder.append(TAB).append(CredentialsToolConstants.AUTHENTICATION_PASSWORD).append(" value")
				.append(": ").append("One of the existing tokens of the given user. Required for all commands. Optional for ")
				.append(CredentialsToolConstants.ROTATE_TOKEN_COMMAND).append(" if available in secure storage (")
				.append("TOOLS_HTTP_CREDENTIALS").append(") \n");

		strBuilder.append(TAB).append(CredentialsToolConstants.TOKEN_ID).append(" value")
				.append(": ").append("the id of the token to generate, revoke or rotate. Required for ")
				.append(CredentialsToolConstants.GENERATE_TOKEN_COMMAND).append(" and ")
				.append(CredentialsToolConstants.REVOKE_TOKEN_COMMAND).append(" commands, optional for ")
				.append(CredentialsToolConstants.ROTATE_TOKEN_COMMAND).append(".  \n");

		strBuilder.append(TAB).append(CredentialsToolConstants.TOKEN_PATH).append(" value")
				.append(": ").append("the path where the new generated token (user creation or token (re)generation) " +
				"should be written. If the file does not exist, a new one is created. " +
				"*For security reasons*, the file should be removed once the token is retrieved. " +
				"Required for ")
				.append(CredentialsToolConstants.GENERATE_TOKEN_COMMAND).append(" and ")
				.append(CredentialsToolConstants.ADD_USER_COMMAND).append(" commands, optional for ")
				.append(CredentialsToolConstants.ROTATE_TOKEN_COMMAND).append(". \n");

		strBuilder.append(TAB).append(CredentialsToolConstants.USER_ID).append(" value")
				.append(": ").append("user id of the new/removed user. " + "Required for ")
				.append(CredentialsToolConstants.ADD_USER_COMMAND).append(" an ")
				.append(CredentialsToolConstants.REMOVE_USER_COMMAND).append(" commands.\n");

		strBuilder.append(TAB).append(CredentialsToolConstants.IS_ADMIN).append(" value")
				.append(": ").append("Required for *").append(CredentialsToolConstants.ADD_USER_COMMAND)
				.append("* command. (default: false)\n");

		strBuilder.append(TAB).append(CredentialsToolConstants.HOSTNAME).append(" value")
				.append(": ").append("DNS alias or IP address of the targeted server. " + "Optional for ")
				.append(CredentialsToolConstants.INIT_ADMIN_SERVER_CREDENTIALS)
				.append(" and ").append(CredentialsToolConstants.REST_ADMIN).append(" ")
				.append(CredentialsToolConstants.ROTATE_TOKEN_COMMAND).append(". ")
				.append("Required to store the generated token value in the " + "secure storage (equivalent of a separate"
						+ " call of the application with "
						+ CredentialsToolConstants.CREDENTIAL_TYPE
						+ " " + "TOOLS_HTTP_CREDENTIALS" + " " + CredentialsToolConstants.HOSTNAME
						+ " xxxx " + CredentialsToolConstants.PORT + " yy " + CredentialsToolConstants.USER_ID
						+ " login " + CredentialsToolConstants.USER_PASSWORD + " tokenValue)\n");

		strBuilder.append(TAB).append(CredentialsToolConstants.PORT).append(" value")
				.append(": ").append("port of the target server or repository. " + "Optional for ")
				.append(CredentialsToolConstants.INIT_ADMIN_SERVER_CREDENTIALS)
				.append(" and ").append(CredentialsToolConstants.REST_ADMIN).append(" ")
				.append(CredentialsToolConstants.ROTATE_TOKEN_COMMAND).append(". ")
				.append("Required to store the generated token value in the " + "secure storage. \n");
	}

	public boolean isClearStoredCredentials() {
		return clearStoredCredentials;
	}

	public boolean isClearAdminCredentials() {
		return clearAdminCredentials;
	}

	public boolean isInitAdminCredentials() {
		return initAdminCredentials;
	}

	/**
	 * True for any non-null command, including an empty string, which then matches no case in
	 * validateRestAdminCommand.
	 */
	public boolean isRestAdminCommand() {
		if (restAdminCommand != null) {
			return true;
		}
		return false;
	}

	public String getRestAdminCommand() {
		return restAdminCommand;
	}

	public String getLogin() {
		return login;
	}

	/**
	 * Returns the field array itself. After postParseArgs it may hold a stored or property value
	 * instead of the command-line one.
	 */
	public char[] getPassword() {
		return password;
	}

	public String getTokenId() {
		return tokenId;
	}

	public String getTokenSecretPath() {
		return tokenSecretPath;
	}

	public boolean isAdmin() {
		return isAdmin;
	}

	public String getHostname() {
		return hostname;
	}

	public String getPort() {
		return port;
	}

	public String getRepoName() {
		return repoName;
	}

	public CredentialType getCredentialType() {
		return credentialType;
	}

	public String getUserId() {
		return userId;
	}

	/**
	 * Null when the option was absent. validateArguments treats null and an empty array alike.
	 */
	public char[] getUserPassword() {
		return userPassword;
	}
}
