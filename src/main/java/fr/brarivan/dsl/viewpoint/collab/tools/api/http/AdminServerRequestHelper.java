/*
 * Turns request settings into an HTTP call and an Eclipse IStatus. Either a parsed argument helper
 * or a command with its parameters is turned into a URI. The login and password are wrapped in an
 * Authenticator, and the request goes through HttpRequestHelper. Optional files then receive a
 * JSON record of the response's metadata and the raw response body. A null response or a code
 * above 299 becomes an ERROR status; other responses become OK, with a message built from the
 * response and its JSON fields.
 */
package fr.brarivan.dsl.viewpoint.collab.tools.api.http;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import fr.brarivan.dsl.viewpoint.collab.api.CDOAuthenticationManager;
import fr.brarivan.dsl.viewpoint.collab.api.CollabApplicationsCredentialsProvider;
import fr.brarivan.dsl.viewpoint.collab.common.internal.http.helper.HttpRequestHelper;
import fr.brarivan.dsl.viewpoint.collab.tools.api.helper.AdminServerArgumentHelper;
import fr.brarivan.dsl.viewpoint.collab.tools.internal.CollabToolsActivator;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.net4j.util.security.IPasswordCredentials;

public final class AdminServerRequestHelper {

	private static final String HTTP = "http";

	private static final String HTTPS = "https";
	
	/**
	 * MessageFormat replaces {0} with the request URI; a literal apostrophe added here would have
	 * to be doubled to survive formatting.
	 */
	private static final String SERVER_NOT_REACHABLE = "Error while sending the HTTPRequest \"{0}\". The server may not be reachable";

	private AdminServerRequestHelper() {
	}

	/**
	 * A non-empty request path takes precedence over the full URI; the full URI is used only when
	 * the path is empty.
	 */
	public static IStatus sendHttpRequest(AdminServerArgumentHelper httpArgumentHelper) {
		IStatus status;
		try {
			String method = httpArgumentHelper.getHttpMethod();
			URI requestURI;
			if (!httpArgumentHelper.getHttpRequestPath().isEmpty()) {
				String scheme = httpArgumentHelper.isHttpsConnection() ? HTTPS : HTTP;
				String hostName = httpArgumentHelper.getHttpHostName();
				int httpPort = httpArgumentHelper.getHttpPort();
				String httpRequestPath = httpArgumentHelper.getHttpRequestPath();
				if (!httpRequestPath.startsWith("/")) {
					httpRequestPath = "/" + httpRequestPath;
				}
				requestURI = new URI(scheme + "://" + hostName + ":" + httpPort + httpRequestPath);
			} else {
				requestURI = new URI(httpArgumentHelper.getHttpRequestFullURI());
			}
			String login = httpArgumentHelper.getHttpLogin();
			char[] password = httpArgumentHelper.getHttpPassword();

			// With no password given, the stored credentials for the login are looked up; if none
			// are found, the password stays null or empty and is passed on as is.
			if (password == null || password.length == 0) {
				CDOAuthenticationManager credentialProvider = new CollabApplicationsCredentialsProvider(login);
				IPasswordCredentials credentials = credentialProvider.getCredentials();
				if (credentials != null) {
					password = credentials.getPassword();
				}
			}
			
			Optional<String> bodyFileName = httpArgumentHelper.getHttpBodyFileName();
			Optional<String> bodyContentType = httpArgumentHelper.getHttpBodyContentType();
			Optional<String> outputResponseContent = httpArgumentHelper.getOutputResponseContent();
			Optional<String> outputResponseMetaInfo = httpArgumentHelper.getOutputResponseMetaInfo();

			Authenticator auth = getAuthenticator(login, password);
			status = doSendHttpRequest(method, requestURI, auth,
					bodyFileName, bodyContentType,
					outputResponseContent, outputResponseMetaInfo);
		} catch (URISyntaxException e) {
			// A malformed URI, such as a host containing a space, becomes an error status here
			// without being logged, unlike the command overload below.
			status = CollabToolsActivator.createErrorStatus(e.getMessage());
		}
		return status;
	}

	/**
	 * Convenience overload that writes neither the response body nor its metadata to a file.
	 */
	public static IStatus sendHttpRequest(boolean isHttps, String hostName, int httpPort, String httpLogin, char[] httpPwd, String command, List<String> parameters) {
		return sendHttpRequest(isHttps, hostName, httpPort, getAuthenticator(httpLogin, httpPwd), command, parameters, Optional.empty(), Optional.empty());
	}

	public static IStatus sendHttpRequest(boolean isHttps, String hostName, int httpPort, Authenticator authenticator, String command, List<String> parameters, Optional<String> outputResponseContent, Optional<String> outputResponseMetaInfo) {
		String scheme = isHttps ? HTTPS : HTTP;
		IStatus status = null;
		try {
			// Each parameter is URL-encoded as UTF-8 and then joined with "%2C", the encoded
			// comma, so ["a b", "x"] becomes "a+b%2Cx"; the command itself is inserted without
			// encoding.
			String concatenedParams = parameters.stream().map(param -> {
				try {
					// UTF-8 is a charset that every Java platform must support, so the fallback to
					// the raw parameter is not expected to run.
					return URLEncoder.encode(param, StandardCharsets.UTF_8.toString());
				} catch (UnsupportedEncodingException e1) {
					//nevermind ...
					return param;
				}
			}).collect(Collectors.joining("%2C"));
			URI requestURI = new URI(scheme + "://" + hostName + ":" + httpPort + "/api/v1.0/command?command=" + command + "&params=" + concatenedParams);
			
			status = doSendHttpRequest("GET", requestURI, authenticator, 
					Optional.empty(), Optional.empty(), 
					outputResponseContent, outputResponseMetaInfo);
		} catch (URISyntaxException e) {
			CollabToolsActivator.logError("Http call failed: wrong URI", e);
			status = CollabToolsActivator.createErrorStatus(e.getMessage());
		}
		return status;
	}

	/**
	 * The initial OK status with "Unknown status" is what comes back when a successful response
	 * has a null body.
	 */
	public static IStatus doSendHttpRequest(String method, URI requestURI, Authenticator authenticator, Optional<String> bodyFileName, Optional<String> contentTypeOpt , Optional<String> outputResponseContent, Optional<String> outputResponseMetaInfo) {
		IStatus status = new Status(Status.OK, CollabToolsActivator.PLUGIN_ID, "Unknown status");

		Map<String, String> requestProperties = new HashMap<>();
		// The Content-Type header is sent only when a content type was given; otherwise the
		// request properties stay empty.
		contentTypeOpt.ifPresent(contentType -> {
			requestProperties.put("Content-Type", contentType);	
		});
		
		Optional<Path> bodyPath = bodyFileName
				.map(s -> Path.of(s));
		
		
		HttpResponse<String> response = HttpRequestHelper.sendHttpRequest(method, requestURI, authenticator, requestProperties, bodyPath);

		// Metadata is written before the status check, so error responses are recorded too, as
		// {"statusCode":…,"url":…,"headers":{name:[values]}}.
		if (response != null && outputResponseMetaInfo.isPresent()) {
			Path outputMetaInfoPath = Path.of(outputResponseMetaInfo.get());
			JsonObject metaInfo = new JsonObject();
			metaInfo.addProperty("statusCode",  response.statusCode());
			metaInfo.addProperty("url",  requestURI.toString());
			metaInfo.add("headers",  new Gson().toJsonTree(response.headers().map()));
			try {
				Files.writeString(outputMetaInfoPath, metaInfo.toString());
			} catch (IOException e) {
				String message = "Unable to write response meta info file '" + outputMetaInfoPath + "'";
				CollabToolsActivator.logError(message, e);
				// A failed write returns at once and replaces whatever the HTTP outcome was.
				return new Status(Status.ERROR, CollabToolsActivator.PLUGIN_ID, message, e);
			}
		}
		
		// Every code above 299 counts as a failure, including 3xx redirects; a null response is
		// reported as an unreachable server.
		if (response == null || response.statusCode() > 299) {
			String errorMessage = response == null ? MessageFormat.format(SERVER_NOT_REACHABLE,
						requestURI.toString()) : getMessage(response);
			status = new Status(Status.ERROR, CollabToolsActivator.PLUGIN_ID, errorMessage);
		} else {
			// A null body skips the output file and keeps the "Unknown status" result.
			if (response.body() != null) {
				
				Optional<Path> outputFilePath = outputResponseContent
					.map(s -> Path.of(s));
				if (outputFilePath.isPresent() ) {
					
					try {
						Files.writeString(outputFilePath.get(), response.body());
					} catch (IOException e) {
						String message = "Unable to write response content file '" + outputFilePath.get() + "'";
						CollabToolsActivator.logError(message, e);
						return new Status(Status.ERROR, CollabToolsActivator.PLUGIN_ID, message, e);
					}
				}
				status = new Status(Status.OK, CollabToolsActivator.PLUGIN_ID, getMessage(response));
			}
		}

		return status;
	}

	/**
	 * The message starts with the response's toString() and a newline. A body that is not a JSON
	 * object, caught either as a parse error or as the IllegalStateException from getAsJsonObject
	 * on an array or primitive, is appended raw. For an object, "error" and then "result" come
	 * first, with primitives unquoted via getAsString; then every key, including those two again,
	 * is listed as "key - value" using toString. For example, {"result":"ok"} adds ok and then
	 * result - "ok".
	 */
	private static String getMessage(HttpResponse<String> response) {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(response.toString());
		String lineReturn = "\n";
		strBuilder.append(lineReturn);
		String body = response.body();
		if (body != null && !body.isEmpty()) {
			JsonObject jsonObject;
			try {
				jsonObject = JsonParser.parseString(body)
					.getAsJsonObject();
			} catch (JsonParseException | IllegalStateException e) {
				strBuilder.append(body);
				return strBuilder.toString();
			}
			
			JsonElement errorElement = jsonObject.get("error");
			if (errorElement != null && !errorElement.isJsonNull()) {
				strBuilder.append(errorElement.isJsonPrimitive() ? errorElement.getAsString() : errorElement.toString());
				strBuilder.append(lineReturn);
			}
			
			JsonElement resultElement = jsonObject.get("result");
			if (resultElement != null && !resultElement.isJsonNull()) {
				strBuilder.append(resultElement.isJsonPrimitive() ? resultElement.getAsString() : resultElement.toString());
			}

			for (String key : jsonObject.keySet()) {
				JsonElement value = jsonObject.get(key);
				if (value != null) {
					strBuilder.append(key + " - " + value + lineReturn);
				}
			}
		}
		return strBuilder.toString();
	}
	
	/**
	 * Each authentication request gets the same login and the same password array, captured as
	 * passed and not copied here.
	 */
	public static Authenticator getAuthenticator(String httpLogin, char[] httpPwd) {
		return new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(httpLogin, httpPwd);
			}
		};
	}
}
