package fr.brarivan.dsl.viewpoint.collab.tools;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ApplicationStartTest {

    @TempDir
    Path dir;

    @Test
    void toolsCredentialsPrintsItsHelp() throws Exception {
        new EquinoxRuntime(dir).run("toolsCredentials", "-help").assertExit(0)
                .assertLogged("-credentialType value: the type of credentials to store")
                .assertLogged("-help: prints help message");
    }

    @Test
    void adminServerRequestPrintsItsHelp() throws Exception {
        new EquinoxRuntime(dir).run("adminServerRequest", "-help").assertExit(0)
                .assertLogged("-httpHost value: DNS alias or IP address of the admin server (default: localhost)")
                .assertLogged("-httpCredentials value: path of a properties file holding one line login=password. "
                        + "Cannot be used with -httpLogin or -httpPassword")
                .assertLogged("-help: prints help message");
    }

    @Test
    void unknownOptionIsAParameterError() throws Exception {
        new EquinoxRuntime(dir).run("toolsCredentials", "-unknown", "value").assertExit(255)
                .assertLogged("Parameter error: The parameter \"-unknown\" is unknown.");
    }
}
