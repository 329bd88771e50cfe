/*
 * Stand-in for the net4j utility library, which no registry reachable here serves: only the member
 * that this plug-in calls. Built into the plug-in's jar from stubs/net4j.
 */
package org.eclipse.net4j.util;

public final class StringUtil {

    private StringUtil() {
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
