package fr.brarivan.dsl.viewpoint.collab.tools;

import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ToolsCredentialsApplicationTest {

    private static final String APP = "toolsCredentials";

    private static final String INVALID = "Invalid credentials";

    @TempDir
    Path dir;

    private EquinoxRuntime runtime;

    private String adminToken;

    @BeforeEach
    void initRealm() throws Exception {
        runtime = new EquinoxRuntime(dir);
        runtime.run(APP, "-initAdminServerCredentials", "true", "-tokenSecretPath", "admin.token").assertExit(0)
                .assertLogged("The new generated token has been written in admin.token");
        adminToken = runtime.read("admin.token");
    }

    @Test
    void secondInitIsRefused() throws Exception {
        runtime.run(APP, "-initAdminServerCredentials", "true", "-tokenSecretPath", "again.token").assertExit(255)
                .assertLogged("Realm already exists");
    }

    @Test
    void adminManagesUsers() throws Exception {
        runtime.run(APP, "-restAdmin", "addUser", "-login", "admin", "-pwd", adminToken, "-userId", "bob",
                "-tokenSecretPath", "bob.token").assertExit(0);
        runtime.run(APP, "-restAdmin", "listUsers", "-login", "admin", "-pwd", adminToken).assertExit(0)
                .assertLogged("\nadmin").assertLogged("\nbob");
        // bob is no admin
        runtime.run(APP, "-restAdmin", "listUsers", "-login", "bob", "-pwd", runtime.read("bob.token"))
                .assertExit(255).assertLogged(INVALID);
        runtime.run(APP, "-restAdmin", "removeUser", "-login", "admin", "-pwd", adminToken, "-userId", "bob")
                .assertExit(0).assertLogged("The user \"bob\" has been removed.");
        runtime.run(APP, "-restAdmin", "listUsers", "-login", "admin", "-pwd", adminToken).assertExit(0)
                .assertNotLogged("bob");
    }

    @Test
    void userManagesOwnTokens() throws Exception {
        runtime.run(APP, "-restAdmin", "generateToken", "-login", "admin", "-pwd", adminToken, "-tokenId", "ci",
                "-tokenSecretPath", "ci.token").assertExit(0);
        String ciToken = runtime.read("ci.token");
        runtime.run(APP, "-restAdmin", "listTokens", "-login", "admin", "-pwd", ciToken).assertExit(0)
                .assertLogged("\ndefault").assertLogged("\nci");
        runtime.run(APP, "-restAdmin", "rotateToken", "-login", "admin", "-pwd", adminToken, "-tokenId", "ci",
                "-tokenSecretPath", "ci.token").assertExit(0).assertLogged("Token \"ci\" has been renewed");
        assertNotEquals(ciToken, runtime.read("ci.token"));
        runtime.run(APP, "-restAdmin", "listTokens", "-login", "admin", "-pwd", ciToken).assertExit(255)
                .assertLogged(INVALID);
        runtime.run(APP, "-restAdmin", "revokeToken", "-login", "admin", "-pwd", adminToken, "-tokenId", "ci")
                .assertExit(0).assertLogged("The token \"ci\" has been revoked.");
        runtime.run(APP, "-restAdmin", "listTokens", "-login", "admin", "-pwd", adminToken).assertExit(0)
                .assertNotLogged("\nci");
    }

    @Test
    void clearedRealmCanBeInitialisedAgain() throws Exception {
        runtime.run(APP, "-clearAdminServerCredentials", "true").assertExit(0);
        runtime.run(APP, "-restAdmin", "listUsers", "-login", "admin", "-pwd", adminToken).assertExit(255)
                .assertLogged(INVALID);
        runtime.run(APP, "-initAdminServerCredentials", "true", "-login", "root", "-tokenSecretPath", "root.token")
                .assertExit(0);
        runtime.run(APP, "-restAdmin", "listUsers", "-login", "root", "-pwd", runtime.read("root.token"))
                .assertExit(0).assertLogged("User list\nroot");
    }

    @Test
    void repositoryCredentialsAreStoredThenCleared() throws Exception {
        String[] repository = { "-credentialType", "USER_REPOSITORY_CREDENTIALS", "-hostname", "localhost", "-port",
                "2036", "-reponame", "repo1" };
        runtime.run(APP, EquinoxRuntime.concat(repository, "-userId", "alice", "-userPassword", "secret")).assertExit(0)
                .assertLogged("Credentials have been stored in the secure storage");
        runtime.run(APP, EquinoxRuntime.concat(repository, "-clearStoredCredentials", "true")).assertExit(0)
                .assertLogged("Credentials have been cleared from the secure storage");
        runtime.run(APP, EquinoxRuntime.concat(repository, "-clearStoredCredentials", "true")).assertExit(0)
                .assertNotLogged("Credentials have been cleared");
    }

    @Test
    void tokenRulesAreEnforced() throws Exception {
        runtime.run(APP, "-restAdmin", "revokeToken", "-login", "admin", "-pwd", adminToken, "-tokenId", "default")
                .assertExit(255).assertLogged("Default token cannot be revoked.");
        runtime.run(APP, "-restAdmin", "rotateToken", "-login", "admin", "-pwd", adminToken, "-tokenId", "none",
                "-tokenSecretPath", "none.token").assertExit(255)
                .assertLogged("User \"admin\" has no token with id \"none\".");
        runtime.run(APP, "-restAdmin", "rotateToken", "-login", "admin", "-tokenSecretPath", "none.token")
                .assertExit(255).assertLogged("Parameter error").assertLogged("-login and -pwd arguments are mandatory");
        runtime.run(APP, "-restAdmin", "addUser", "-login", "admin", "-pwd", adminToken, "-userId", "admin",
                "-tokenSecretPath", "twice.token").assertExit(0)
                .assertLogged("Impossible to create the user \"admin\"");
    }

    @Test
    void missingArgumentsAreParameterErrors() throws Exception {
        runtime.run(APP, "-initAdminServerCredentials", "true").assertExit(255)
                .assertLogged("at least -hostname or -tokenSecretPath argument is mandatory.");
        runtime.run(APP, "-clearStoredCredentials", "true", "-credentialType", "TOOLS_REPOSITORY_CREDENTIALS",
                "-hostname", "localhost", "-port", "2036").assertExit(255)
                .assertLogged("should provide a repository name");
        runtime.run(APP, "-credentialType", "TOOLS_HTTP_CREDENTIALS", "-hostname", "localhost", "-port", "abc",
                "-userId", "u", "-userPassword", "p").assertExit(255)
                .assertLogged("should have been an Integer");
    }
}
