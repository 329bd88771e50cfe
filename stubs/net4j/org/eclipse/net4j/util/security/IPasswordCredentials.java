/*
 * Stand-in for the net4j utility library, which no registry reachable here serves: only the member
 * that this plug-in calls. Built into the plug-in's jar from stubs/net4j.
 */
package org.eclipse.net4j.util.security;

public interface IPasswordCredentials {

    char[] getPassword();
}
