/*
 * Equinox application that parses launch arguments, then prints help or reports argument errors,
 * and otherwise sends one HTTP request through AdminServerRequestHelper. The command endpoint is
 * used when neither a request path nor a full URI is set; otherwise the generic request route is
 * taken. The outcome is logged, and the finally block saves the workspace on every path after
 * parsing starts, including exceptions.
 */
package fr.brarivan.dsl.viewpoint.collab.tools.internal.application;

import fr.brarivan.dsl.viewpoint.collab.tools.api.helper.AdminServerArgumentHelper;
import fr.brarivan.dsl.viewpoint.collab.tools.api.http.AdminServerRequestHelper;
import fr.brarivan.dsl.viewpoint.collab.tools.internal.CollabToolsActivator;

import java.util.Arrays;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

public class AdminServerRequestApplication implements IApplication {

	/**
	 * Filled by parseContext in start, then read by both start and exitOnError.
	 */
	private AdminServerArgumentHelper httpArgumentHelper = new AdminServerArgumentHelper();

	@Override
	public Object start(IApplicationContext context) throws Exception {
		try {
			MultiStatus argumentsStatuses = httpArgumentHelper.parseContext(context);
			// Help is checked before argument errors, so asking for help exits normally even when
			// other arguments are invalid.
			if (httpArgumentHelper.isNeedHelp()) {
				httpArgumentHelper.printHelp();
				return IApplication.EXIT_OK;
			}
			if (!argumentsStatuses.isOK()) {
				return exitOnError(argumentsStatuses);
			}
			IStatus requestStatus;
			// Command parameters are split on commas, so "a,b" becomes ["a","b"], before being
			// re-encoded and joined. On this route no stored-credential lookup happens for an
			// empty password.
			if (httpArgumentHelper.getHttpRequestPath().isEmpty() && httpArgumentHelper.getHttpRequestFullURI().isEmpty()) {
				requestStatus = AdminServerRequestHelper.sendHttpRequest(
					httpArgumentHelper.isHttpsConnection(),
					httpArgumentHelper.getHttpHostName(),
					httpArgumentHelper.getHttpPort(),
					AdminServerRequestHelper.getAuthenticator(httpArgumentHelper.getHttpLogin(), httpArgumentHelper.getHttpPassword()),
					httpArgumentHelper.getCommand(),
					Arrays.asList(httpArgumentHelper.getCommandParams().split(",")),
					httpArgumentHelper.getOutputResponseContent(),
					httpArgumentHelper.getOutputResponseMetaInfo()
				);
			} else {
				requestStatus = AdminServerRequestHelper.sendHttpRequest(httpArgumentHelper);
			}
		
			// A failed request is logged but still exits with EXIT_OK; only argument errors
			// produce -1.
			if (!requestStatus.isOK()) {
				CollabToolsActivator.logError("The command failed:" + httpArgumentHelper.getCommand() + httpArgumentHelper.getCommandParams(), null);
				CollabToolsActivator.log(requestStatus);
				return IApplication.EXIT_OK;
			}
			
			CollabToolsActivator.log(requestStatus);
			CollabToolsActivator.logInfo("Done");
		} finally {
			saveWorkspace();
		}

		return IApplication.EXIT_OK;
	}

	@Override
	public void stop() {
		// nothing to do on stop
	}

	private int exitOnError(IStatus status) {
		CollabToolsActivator.log(status);
		httpArgumentHelper.printHelp();

		// Saving here comes before the finally block in start, so the workspace is saved twice on
		// this path.
		saveWorkspace();
		return -1;
	}

	private void saveWorkspace() {
		try {
			ResourcesPlugin.getWorkspace().save(true, null);
		} catch (CoreException e) {
			CollabToolsActivator.logError("Exception while saving workspace", e);
		}
	}
}
