/*
 * Holds the dash-prefixed option names, as string constants, for a command-line tool that sends an
 * HTTP request: host, port, login, password or credentials, request path or full URI, command and
 * parameters, method, body file, content type, and output files for the response.
 */
package fr.brarivan.dsl.viewpoint.collab.tools.api.helper;

public final class AdminServerArgumentConstants {

	public static final String HTTPHOSTNAME = "-httpHost";

	public static final String HTTPLOGIN = "-httpLogin";

	public static final String HTTPPASSWORD = "-httpPassword";

	public static final String HTTPCREDENTIALS = "-httpCredentials";

	public static final String HTTPPORT = "-httpPort";

	public static final String HTTPS_CONNECTION = "-httpsConnection";

	public static final String HTTPREQUESTPATH = "-httpRequestPath";

	public static final String HTTPREQUESTFULLURI = "-httpRequestFullURI";

	public static final String COMMAND = "-command";

	public static final String COMMAND_PARAMS = "-commandParams";

	public static final String HTTP_METHOD = "-httpMethod";

	public static final String HTTP_BODY_FILE_NAME = "-httpBodyFileName";

	public static final String HTTP_CONTENT_TYPE = "-httpContentType";

	public static final String OUTPUT_RESPONSE_CONTENT = "-outputResponseContent";

	public static final String OUTPUT_RESPONSE_META_INFO = "-outputResponseMetaInfo";

	/**
	 * The private constructor keeps this constants-only class from being instantiated.
	 */
	private AdminServerArgumentConstants() {
	}

}
