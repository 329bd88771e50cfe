package fr.brarivan.dsl.viewpoint.collab.tools.api.helper;

/**
 * Regroup constants used for the credentials tool.
 * 
 */
public final class CredentialsToolConstants {
    /**
     * Option names include the leading dash because they are compared with the raw argument
     * tokens.
     */
    public static final String CLEAR_ADMIN_SERVER_CREDENTIALS = "-clearAdminServerCredentials";
    public static final String INIT_ADMIN_SERVER_CREDENTIALS = "-initAdminServerCredentials";
    public static final String CLEAR_STORED_CREDENTIALS = "-clearStoredCredentials";
    public static final String REST_ADMIN = "-restAdmin";

    /**
     * These names have no leading dash. AbstractArgumentHelper.checkArgument rejects a non-integer
     * token starting with "-" as an option's value.
     */
    public static final String LIST_USERS_COMMAND = "listUsers";
    public static final String LIST_TOKENS_COMMAND = "listTokens";
    public static final String REVOKE_TOKEN_COMMAND = "revokeToken";
    public static final String GENERATE_TOKEN_COMMAND = "generateToken";
    public static final String ADD_USER_COMMAND = "addUser";
    public static final String REMOVE_USER_COMMAND = "removeUser";
    public static final String ROTATE_TOKEN_COMMAND = "rotateToken";

    public static final String AUTHENTICATION_LOGIN = "-login";
    public static final String AUTHENTICATION_PASSWORD = "-pwd";

    public static final String USER_ID = "-userId";
    public static final String USER_PASSWORD = "-userPassword";
    public static final String TOKEN_ID = "-tokenId";

    public static final String IS_ADMIN = "-isAdmin";

    /**
     * Like the other options here, each of these expects a value in the next argument.
     */
    public static final String TOKEN_PATH = "-tokenSecretPath";
    public static final String CREDENTIAL_TYPE = "-credentialType";
    public static final String HOSTNAME = "-hostname";
    public static final String PORT = "-port";
    public static final String REPO_NAME = "-reponame";

    /**
     * The type of credentials that can be stored by this tool.
     *
     */
    public enum CredentialType {
        /**
         * The credentials to connect the tool to the HTTP server.
         */
        TOOLS_HTTP_CREDENTIALS,

        /**
         * The credentials to connect the tool to the repository.
         */
        TOOLS_REPOSITORY_CREDENTIALS,

        /**
         * As user, the credentials to connect this user to the repository.
         */
        USER_REPOSITORY_CREDENTIALS
    }

    /**
     * Holds constants only.
     */
    private CredentialsToolConstants() {
        // Prevents instantiation.
    }

}
