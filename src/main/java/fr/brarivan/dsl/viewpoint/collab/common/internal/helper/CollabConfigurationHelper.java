package fr.brarivan.dsl.viewpoint.collab.common.internal.helper;

/**
 * Reads the configuration properties: Java system properties, set with -D or in the runtime's
 * config.ini.
 */
public final class CollabConfigurationHelper {

	private CollabConfigurationHelper() {
	}

	public static String getProperty(String key, String defaultValue) {
		return System.getProperty(key, defaultValue);
	}
}
