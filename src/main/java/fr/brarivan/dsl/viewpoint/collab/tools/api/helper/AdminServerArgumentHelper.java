/*
 * Holds the settings of one authenticated HTTP request to the admin server: host, port, scheme,
 * credentials, the command, path or full URI to call, method, body, and the files that receive the
 * answer. parseArgumentAtIndex fills the fields from command-line options. postParseArgs then
 * fills an empty password from the secure storage and applies configuration properties to the
 * credentials and connection values. validateArguments reports missing or conflicting options.
 * Credentials can also come from a one-entry properties file read by getCredentialsFromFile, and
 * the getters expose the final values.
 */
package fr.brarivan.dsl.viewpoint.collab.tools.api.helper;

import fr.brarivan.dsl.viewpoint.collab.common.internal.helper.CollabConfigurationHelper;
import fr.brarivan.dsl.viewpoint.collab.common.internal.security.HttpClientSecureStorageService;
import fr.brarivan.dsl.viewpoint.collab.common.internal.security.HttpCredentials;
import fr.brarivan.dsl.viewpoint.collab.tools.internal.CollabToolsActivator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;

import org.eclipse.core.runtime.MultiStatus;

/**
 * Helper class: contains every arguments used to connect as an admin to the server.
 * 
 * 
 */
public final class AdminServerArgumentHelper extends AbstractArgumentHelper {

    /**
     * to add space before long display explanations.
     */
    private static final String TAB = "  ";

    /**
     * Used for the secure storage lookup and may be replaced by a configuration property in
     * postParseArgs.
     */
    private String httpHostName = "localhost";

    /**
     * An empty login is reported as missing by validateArguments when a port is set.
     */
    private String httpLogin = "";

    /**
     * A password of length zero means none was given; postParseArgs then consults the secure
     * storage.
     */
    private char[] httpPwd = "".toCharArray();

    /**
     * Zero until set by an option or property. While it stays zero, validateArguments skips every
     * credential check.
     */
    private int httpPort;

    private boolean httpsConnection;

    /**
     * Set by the login or password option even if the value is empty. Together with
     * httpCredentialsProvided it detects mixing those options with a credentials file.
     */
    private boolean httpLoginOrPasswordProvided;

    /**
     * Set only when the credentials file yielded exactly one login/password pair.
     */
    private boolean httpCredentialsProvided;

    /**
     * This field, httpRequestFullURI and command count as absent when blank. validateArguments
     * needs at least one of the three, and rejects command combined with either of the others.
     */
    private String httpRequestPath = "";

    private String httpRequestFullURI = "";

    private String command = "";

    private String commandParams = "";

    private String httpMethod = "GET";

    private Optional<String> httpBodyFileName = Optional.empty();

    private Optional<String> httpBodyContentType = Optional.empty();

    private Optional<String> outputResponseContent = Optional.empty();

    private Optional<String> outputResponseMetaInfo = Optional.empty();

    /**
     * Each option that takes a value returns 1, so the caller skips that value. The help option
     * returns 0, and an unknown name returns empty. Names are matched ignoring case.
     */
    @Override
    public Optional<Integer> parseArgumentAtIndex(String currentArgValue, String currentArg) {
        Optional<Integer> parsedArgument = Optional.empty();
        if (AdminServerArgumentConstants.HTTPHOSTNAME.equalsIgnoreCase(currentArg)) {
            parsedArgument = Optional.of(1);
            this.httpHostName = currentArgValue;
        } else if (AdminServerArgumentConstants.HTTPLOGIN.equalsIgnoreCase(currentArg)) {
            parsedArgument = Optional.of(1);
            this.httpLogin = currentArgValue;
            this.httpLoginOrPasswordProvided = true;
        } else if (AdminServerArgumentConstants.HTTPPASSWORD.equalsIgnoreCase(currentArg)) {
            parsedArgument = Optional.of(1);
            this.httpPwd = currentArgValue.toCharArray();
            this.httpLoginOrPasswordProvided = true;
        } else if (AdminServerArgumentConstants.HTTPCREDENTIALS.equalsIgnoreCase(currentArg)) {
            parsedArgument = Optional.of(1);
            // Failures in reading the file are only logged and yield an empty array, so a bad file
            // leaves the login and password unchanged. The option is still reported as consumed.
            String[] credentialsFromFile = getCredentialsFromFile(currentArgValue);
            if (credentialsFromFile.length == 2) {
                this.httpLogin = credentialsFromFile[0];
                this.httpPwd = credentialsFromFile[1].toCharArray();
                this.httpCredentialsProvided = true;
            }
        } else if (AdminServerArgumentConstants.HTTPPORT.equalsIgnoreCase(currentArg)) {
            parsedArgument = Optional.of(1);
            // A non-numeric value throws NumberFormatException, an IllegalArgumentException, which
            // the parse loop turns into a parameter error status.
            this.httpPort = Integer.parseInt(currentArgValue);
        } else if (AdminServerArgumentConstants.HTTPS_CONNECTION.equalsIgnoreCase(currentArg)) {
            parsedArgument = Optional.of(1);
            // Any value other than "true", ignoring case, gives false.
            this.httpsConnection = Boolean.parseBoolean(currentArgValue);
        } else if (AdminServerArgumentConstants.HTTPREQUESTPATH.equalsIgnoreCase(currentArg)) {
            parsedArgument = Optional.of(1);
            this.httpRequestPath = currentArgValue;
        } else if (AdminServerArgumentConstants.HTTPREQUESTFULLURI.equalsIgnoreCase(currentArg)) {
            parsedArgument = Optional.of(1);
            this.httpRequestFullURI = currentArgValue;
        } else if (AdminServerArgumentConstants.COMMAND.equalsIgnoreCase(currentArg)) {
            parsedArgument = Optional.of(1);
            this.command = currentArgValue;
        } else if (AdminServerArgumentConstants.COMMAND_PARAMS.equalsIgnoreCase(currentArg)) {
            parsedArgument = Optional.of(1);
            this.commandParams = currentArgValue;
        } else if (AdminServerArgumentConstants.HTTP_METHOD.equalsIgnoreCase(currentArg)) {
            parsedArgument = Optional.of(1);
            this.httpMethod = currentArgValue;
        } else if (AdminServerArgumentConstants.HTTP_BODY_FILE_NAME.equalsIgnoreCase(currentArg)) {
            parsedArgument = Optional.of(1);
            this.httpBodyFileName = Optional.of(currentArgValue);
        } else if (AdminServerArgumentConstants.HTTP_CONTENT_TYPE.equalsIgnoreCase(currentArg)) {
            parsedArgument = Optional.of(1);
            this.httpBodyContentType = Optional.of(currentArgValue);
        } else if (AdminServerArgumentConstants.OUTPUT_RESPONSE_CONTENT.equalsIgnoreCase(currentArg)) {
            parsedArgument = Optional.of(1);
            this.outputResponseContent = Optional.of(currentArgValue);
        } else if (AdminServerArgumentConstants.OUTPUT_RESPONSE_META_INFO.equalsIgnoreCase(currentArg)) {
            parsedArgument = Optional.of(1);
            this.outputResponseMetaInfo = Optional.of(currentArgValue);
        } else if ("-eclipse.keyring".equalsIgnoreCase(currentArg)) {
            parsedArgument = Optional.of(1);
        } else if ("-eclipse.password".equalsIgnoreCase(currentArg)) {
            parsedArgument = Optional.of(1);
        } else if (HELP.equalsIgnoreCase(currentArg)) {
            parsedArgument = Optional.of(0);
            this.needHelp = true;
        }
        return parsedArgument;
    }

    @Override
    public void postParseArgs() {
        // Secure storage must be checked before configuration files
        if (this.getHttpPassword().length == 0) {
            // The lookup uses the host, port and login as the command line left them, because the
            // configuration properties below are applied only afterwards.
            setCredentialsFromSecureStorage();
        }
        // Each setting is replaced by what getProperty returns for its key, with the current value
        // passed as the second argument. Properties are applied after the command line and the
        // secure storage.
        this.httpLogin = CollabConfigurationHelper.getProperty("fr.brarivan.dsl.viewpoint.collab.credentials.tools.http.login",
                this.getHttpLogin());
        this.httpPwd = CollabConfigurationHelper
                .getProperty("fr.brarivan.dsl.viewpoint.collab.credentials.tools.http.password", String.valueOf(this.getHttpPassword()))
                .toCharArray();
        this.httpHostName = CollabConfigurationHelper.getProperty("fr.brarivan.dsl.viewpoint.collab.tools.http.hostname",
                this.getHttpHostName());
        // A non-numeric port property throws NumberFormatException here. That surfaces in
        // parseContext's catch, not in the per-token loop.
        this.httpPort = Integer.parseInt(CollabConfigurationHelper.getProperty("fr.brarivan.dsl.viewpoint.collab.tools.http.port",
                String.valueOf(this.getHttpPort())));
        this.httpsConnection = Boolean.parseBoolean(CollabConfigurationHelper.getProperty(
                "fr.brarivan.dsl.viewpoint.collab.tools.http.usehttps", String.valueOf(this.isHttpsConnection())));
    }

    private void setCredentialsFromSecureStorage() {
        // The login passed may be empty when none was given on the command line.
        final HttpCredentials httpCredentialsFromSecureStorage = new HttpClientSecureStorageService().loadCredentialsFromSecureStorage(this.httpHostName,
                this.httpPort, this.httpLogin);
        // On a null result both fields keep their current values. Otherwise both are replaced, the
        // login included.
        if (httpCredentialsFromSecureStorage != null) {
            this.httpPwd = httpCredentialsFromSecureStorage.getPassword();
            this.httpLogin = httpCredentialsFromSecureStorage.getLogin();
        }
    }

    /**
     * Returns {login, password} only when the file exists, loads, and holds exactly one property;
     * for example, a file with the line admin=secret gives {"admin", "secret"}. In every other
     * case the problem is logged and an empty array is returned, and nothing is thrown.
     */
    protected String[] getCredentialsFromFile(String filepath) {
        String[] credentials = {};
        if (filepath != null) {
            final File file = new File(filepath);
            if (file.exists()) {
                try (FileInputStream stream = new FileInputStream(file)) {
                    final Properties properties = new Properties();
                    properties.load(stream);

                    if (properties.size() == 0) {
                        CollabToolsActivator.logError(
                                "No login/password couple defined in credentials file: "
                                        + filepath,
                                null);
                    } else if (properties.size() > 1) {
                        CollabToolsActivator.logError(
                                "Only one login/password couple is allowed in credentials file: "
                                        + filepath,
                                null);
                    } else {
                        // The size check above guarantees exactly one entry here. Properties
                        // loaded from a stream hold String keys and values, so the casts succeed.
                        final Map.Entry<Object, Object> entry = properties.entrySet().iterator().next();
                        credentials = new String[2];
                        credentials[0] = (String) entry.getKey();
                        credentials[1] = (String) entry.getValue();
                    }
                } catch (IOException e) {
                    CollabToolsActivator.logError("The credentials file could not be read: " + filepath, e);
                }
            } else {
                CollabToolsActivator.logError("Invalid credentials file path: " + filepath, null);
            }
        } else {
            CollabToolsActivator.logError("Invalid credentials file path", null);
        }
        return credentials;
    }

    @Override
    protected void buildHelpMessage(StringBuilder strBuilder) {
        // The help text is grouped as connection, authentication, request and output options,
        // listed in that order.
        strBuilder.append("This application sends one authenticated HTTP request to the admin server, a command or a request ")
                .append("to a path or a full URI, and logs its answer:\n");

        strBuilder.append("- " + "Arguments to reach the admin server:\n");
        strBuilder.append(TAB).append(AdminServerArgumentConstants.HTTPHOSTNAME).append(" value: ")
                .append("DNS alias or IP address of the admin server (default: localhost)\n");
        strBuilder.append(TAB).append(AdminServerArgumentConstants.HTTPPORT).append(" value: ")
                .append("port of the admin server, an integer\n");
        strBuilder.append(TAB).append(AdminServerArgumentConstants.HTTPS_CONNECTION).append(" value: ")
                .append("true to connect with HTTPS (default: false)\n");

        strBuilder.append("\n");
        strBuilder.append("- " + "Arguments to authenticate:\n");
        strBuilder.append(TAB).append(AdminServerArgumentConstants.HTTPLOGIN).append(" value: ")
                .append("login of the user. Cannot be used with ").append(AdminServerArgumentConstants.HTTPCREDENTIALS)
                .append("\n");
        strBuilder.append(TAB).append(AdminServerArgumentConstants.HTTPPASSWORD).append(" value: ")
                .append("password or token of the user. Cannot be used with ").append(AdminServerArgumentConstants.HTTPCREDENTIALS)
                .append(". Without a password, the one stored in the secure storage for the host and port (")
                .append("TOOLS_HTTP_CREDENTIALS").append(") is used\n");
        strBuilder.append(TAB).append(AdminServerArgumentConstants.HTTPCREDENTIALS).append(" value: ")
                .append("path of a properties file holding one line login=password. Cannot be used with ")
                .append(AdminServerArgumentConstants.HTTPLOGIN).append(" or ").append(AdminServerArgumentConstants.HTTPPASSWORD)
                .append("\n");

        strBuilder.append("\n");
        strBuilder.append("- " + "Arguments of the request, one of ").append(AdminServerArgumentConstants.COMMAND).append(", ")
                .append(AdminServerArgumentConstants.HTTPREQUESTPATH).append(" or ")
                .append(AdminServerArgumentConstants.HTTPREQUESTFULLURI).append(" is required:\n");
        strBuilder.append(TAB).append(AdminServerArgumentConstants.COMMAND).append(" value: ")
                .append("the command to execute on the admin server. Requires ").append(AdminServerArgumentConstants.COMMAND_PARAMS)
                .append(". Cannot be used with ").append(AdminServerArgumentConstants.HTTPREQUESTPATH).append(" or ")
                .append(AdminServerArgumentConstants.HTTPREQUESTFULLURI).append("\n");
        strBuilder.append(TAB).append(AdminServerArgumentConstants.COMMAND_PARAMS).append(" value: ")
                .append("the parameters of the command, separated by commas. Required with ")
                .append(AdminServerArgumentConstants.COMMAND).append("\n");
        strBuilder.append(TAB).append(AdminServerArgumentConstants.HTTPREQUESTPATH).append(" value: ")
                .append("the path of the request on the admin server, such as repositories/repo1. Cannot be used with ")
                .append(AdminServerArgumentConstants.COMMAND).append("\n");
        strBuilder.append(TAB).append(AdminServerArgumentConstants.HTTPREQUESTFULLURI).append(" value: ")
                .append("the full URI of the request, used when no ").append(AdminServerArgumentConstants.HTTPREQUESTPATH)
                .append(" is given. Cannot be used with ").append(AdminServerArgumentConstants.COMMAND).append("\n");
        strBuilder.append(TAB).append(AdminServerArgumentConstants.HTTP_METHOD).append(" value: ")
                .append("the HTTP method of the request to a path or a full URI (default: GET)\n");
        strBuilder.append(TAB).append(AdminServerArgumentConstants.HTTP_BODY_FILE_NAME).append(" value: ")
                .append("path of the file whose content is sent as the body of the request\n");
        strBuilder.append(TAB).append(AdminServerArgumentConstants.HTTP_CONTENT_TYPE).append(" value: ")
                .append("the content type of the body of the request\n");

        strBuilder.append("\n");
        strBuilder.append("- " + "Arguments to save the answer:\n");
        strBuilder.append(TAB).append(AdminServerArgumentConstants.OUTPUT_RESPONSE_CONTENT).append(" value: ")
                .append("path of the file where the body of the answer is written\n");
        strBuilder.append(TAB).append(AdminServerArgumentConstants.OUTPUT_RESPONSE_META_INFO).append(" value: ")
                .append("path of the file where the status code, URL and headers of the answer are written as JSON\n");
    }

    @Override
    public MultiStatus validateArguments() {
        // The no-argument form always requires a command, path or full URI.
        return this.validateArguments(true);
    }

    public MultiStatus validateArguments(boolean enabledCommandOrRequestUriPresenceValidation) {
        final MultiStatus statuses = new MultiStatus(CollabToolsActivator.PLUGIN_ID, 0, "Arguments check", null);
        // Credential checks are skipped entirely while the port is zero. Because they form an
        // else-if chain, at most one credential error is reported.
        if (this.getHttpPort() != 0) {
            // Since validation runs after postParseArgs, the login and password checked here
            // already include secure storage and configuration values.
            if (this.httpLoginOrPasswordProvided && this.httpCredentialsProvided) {
                statuses.add(CollabToolsActivator.createErrorStatus(PARAMETER_ERROR
                        + AdminServerArgumentConstants.HTTPCREDENTIALS
                        + " parameter can not be used with " + AdminServerArgumentConstants.HTTPLOGIN + " or " + AdminServerArgumentConstants.HTTPPASSWORD
                        + " parameters"));
            } else if (this.getHttpLogin().isEmpty()) {
                statuses.add(CollabToolsActivator.createErrorStatus(PARAMETER_ERROR
                        + "The login is required. Make sure you provided it either with "
                        + AdminServerArgumentConstants.HTTPLOGIN + " or with " + AdminServerArgumentConstants.HTTPCREDENTIALS));
            } else if (this.getHttpPassword().length == 0) {
                statuses.add(CollabToolsActivator.createErrorStatus(PARAMETER_ERROR
                        + "The password is required. Make sure you provided it, either with "
                        + AdminServerArgumentConstants.HTTPPASSWORD + " or with " + AdminServerArgumentConstants.HTTPCREDENTIALS + ", or set it in the securage storage."));
            }
        }

        // With the flag false, only this presence check is skipped; the incompatibility check
        // below still runs.
        if (enabledCommandOrRequestUriPresenceValidation && this.getCommand().isBlank() && this.getHttpRequestPath().isBlank()
                && this.getHttpRequestFullURI().isBlank()) {
            statuses.add(CollabToolsActivator.createErrorStatus(PARAMETER_ERROR
                    + String.format("At least, one of %s %s or %s parameters is required",
                            AdminServerArgumentConstants.COMMAND,
                            AdminServerArgumentConstants.HTTPREQUESTFULLURI,
                            AdminServerArgumentConstants.HTTPREQUESTPATH)));
        } else if (!this.getCommand().isBlank() && (!this.getHttpRequestPath().isBlank() || !this.getHttpRequestFullURI().isBlank())) {
            statuses.add(CollabToolsActivator.createErrorStatus(PARAMETER_ERROR
                    + String.format("The parameter %s is incompatible with %s or %s",
                            AdminServerArgumentConstants.COMMAND,
                            AdminServerArgumentConstants.HTTPREQUESTFULLURI,
                            AdminServerArgumentConstants.HTTPREQUESTPATH)));
        }

        // Independent of the checks above, so "-command listUsers" with no parameters also gets
        // this error.
        if (!this.getCommand().isBlank() && this.getCommandParams().isBlank()) {
            statuses.add(CollabToolsActivator.createErrorStatus(PARAMETER_ERROR
                    + String.format("If the paramter %s is given then the parameter %s is resuired.",
                            AdminServerArgumentConstants.COMMAND,
                            AdminServerArgumentConstants.COMMAND_PARAMS)));
        }

        return statuses;
    }

    public String getHttpHostName() {
        return httpHostName;
    }

    public String getHttpLogin() {
        return httpLogin;
    }

    /**
     * Returns the array the helper holds, so a caller that clears or changes it changes the
     * helper's password too.
     */
    public char[] getHttpPassword() {
        return httpPwd;
    }

    public int getHttpPort() {
        return httpPort;
    }

    public boolean isHttpsConnection() {
        return httpsConnection;
    }

    public String getHttpRequestPath() {
        return httpRequestPath;
    }

    public String getHttpRequestFullURI() {
        return httpRequestFullURI;
    }

    public String getCommand() {
        return command;
    }

    public String getCommandParams() {
        return commandParams;
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    public Optional<String> getHttpBodyFileName() {
        return httpBodyFileName;
    }

    public Optional<String> getHttpBodyContentType() {
        return httpBodyContentType;
    }

    public Optional<String> getOutputResponseContent() {
        return outputResponseContent;
    }

    public Optional<String> getOutputResponseMetaInfo() {
        return outputResponseMetaInfo;
    }
}
