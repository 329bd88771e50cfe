package fr.brarivan.dsl.viewpoint.collab.common.internal.http.helper;

import fr.brarivan.dsl.viewpoint.collab.tools.internal.CollabToolsActivator;

import java.io.IOException;
import java.net.Authenticator;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;

/**
 * Sends HTTP requests with java.net.http.
 */
public final class HttpRequestHelper {

	private HttpRequestHelper() {
	}

	/**
	 * Sends the request, its body read from the file when one is given, the authenticator
	 * answering the server's challenge. Returns null when no answer came.
	 */
	public static HttpResponse<String> sendHttpRequest(String method, URI uri, Authenticator authenticator,
			Map<String, String> requestProperties, Optional<Path> bodyPath) {
		try {
			HttpRequest.Builder request = HttpRequest.newBuilder(uri).method(method,
					bodyPath.isPresent() ? BodyPublishers.ofFile(bodyPath.get()) : BodyPublishers.noBody());
			requestProperties.forEach(request::header);
			HttpClient client = HttpClient.newBuilder().authenticator(authenticator).build();
			return client.send(request.build(), BodyHandlers.ofString());
		} catch (IOException e) {
			CollabToolsActivator.logError("The HTTP request " + method + " " + uri + " failed", e); //$NON-NLS-1$
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			CollabToolsActivator.logError("The HTTP request " + method + " " + uri + " was interrupted", e); //$NON-NLS-1$
		}
		return null;
	}
}
