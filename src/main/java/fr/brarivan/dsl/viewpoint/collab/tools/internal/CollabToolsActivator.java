/*
 * Provides the Eclipse bundle activator, which keeps the running instance in a static singleton
 * and offers static helpers that log or build statuses tagged with this plugin's ID. The instance
 * is recorded in start and dropped in stop, and every static logging helper reads that singleton.
 */
package fr.brarivan.dsl.viewpoint.collab.tools.internal;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 *
 * Activator for viewpoint collab tool plugin
 *
 */
public class CollabToolsActivator extends Plugin {

	public static final String PLUGIN_ID = "fr.brarivan.dsl.viewpoint.collab.tools"; //$NON-NLS-1$

	/**
	 * Non-null only between start and stop; the static log helpers dereference it, so calling them
	 * outside that window throws NullPointerException.
	 */
	private static CollabToolsActivator plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before the superclass shuts down, so static helpers stop reaching this instance
		// first.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the plugin singleton.
	 *
	 * @return the plugin singleton.
	 */
	public static CollabToolsActivator getDefault() {
		return plugin;
	}

	/**
	 * Uses this instance's log, so it works without the static singleton.
	 */
	public void log(int severity, String message, Exception exception) {
		IStatus status = new Status(severity, PLUGIN_ID, message, exception);
		getLog().log(status);
	}

	public static void logInfo(String message) {
		plugin.getLog().log(new Status(IStatus.INFO, PLUGIN_ID, message));
	}

	public static void logWarning(String message) {
		// The tag is added to the message text on top of the status severity.
		plugin.getLog().log(new Status(IStatus.WARNING, PLUGIN_ID, "[WARNING] " + message)); //$NON-NLS-1$
	}

	public static void logError(String message, final Exception exception) {
		plugin.getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, "[ERROR] " + message, exception)); //$NON-NLS-1$
	}

	public static void log(IStatus status) {
		plugin.getLog().log(status);
		// A MultiStatus is logged as one entry; for other statuses each child is also logged as
		// its own entry.
		if (!(status instanceof MultiStatus)) {
			for (IStatus s : status.getChildren()) {
				plugin.getLog().log(s);
			}
		}
	}

	public static IStatus createErrorStatus(String message) {
		return createErrorStatus(message, null);
	}

	public static IStatus createErrorStatus(String message, final Exception e) {
		return new Status(IStatus.ERROR, PLUGIN_ID, message, e);
	}

	public static IStatus createWarningStatus(String message) {
		return new Status(IStatus.WARNING, PLUGIN_ID, message);
	}

}
