package fr.brarivan.dsl.viewpoint.collab.tools;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the application against the admin server stand-in, started as the README starts it.
 */
class AdminServerRequestApplicationTest {

    private static final String APP = "adminServerRequest";

    private static Process server;

    private static String port;

    @TempDir
    Path dir;

    private EquinoxRuntime runtime;

    @BeforeAll
    static void startServer() throws Exception {
        server = new ProcessBuilder(EquinoxRuntime.JAVA, "stubs/adminserver/AdminServerStub.java", "0", "admin", "s3cret")
                .redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        port = line.substring(line.lastIndexOf(' ') + 1);
    }

    @AfterAll
    static void stopServer() {
        server.destroy();
    }

    @BeforeEach
    void createRuntime() throws Exception {
        runtime = new EquinoxRuntime(dir);
    }

    @Test
    void commandWithTwoParametersComesBackInTheLog() throws Exception {
        runtime.run(APP, "-httpHost", "localhost", "-httpPort", port, "-httpLogin", "admin", "-httpPassword", "s3cret",
                "-command", "restart", "-commandParams", "repo one,repo2").assertExit(0)
                .assertLogged("Command restart executed with parameters [repo one, repo2]");
    }

    @Test
    void requestToAPathWritesTheAnswerAndItsMetaInfo() throws Exception {
        Files.writeString(dir.resolve("body.json"), "{\"name\":\"repo1\"}");
        runtime.run(APP, "-httpHost", "localhost", "-httpPort", port, "-httpLogin", "admin", "-httpPassword", "s3cret",
                "-httpRequestPath", "repositories/repo1", "-httpMethod", "PUT", "-httpBodyFileName", "body.json",
                "-httpContentType", "application/json", "-outputResponseContent", "answer.json",
                "-outputResponseMetaInfo", "meta.json").assertExit(0);
        assertTrue(runtime.read("answer.json").equals("{\"method\":\"PUT\",\"path\":\"/repositories/repo1\","
                + "\"contentType\":\"application/json\",\"body\":\"{\\\"name\\\":\\\"repo1\\\"}\"}"), runtime.read("answer.json"));
        String meta = runtime.read("meta.json");
        assertTrue(meta.startsWith("{\"statusCode\":200,\"url\":\"http://localhost:" + port + "/repositories/repo1\","
                + "\"headers\":{") && meta.contains("\"content-type\":[\"application/json\"]"), meta);
    }

    @Test
    void answerWithAListResultAndANullErrorIsLogged() throws Exception {
        HttpServer users = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        users.createContext("/", exchange -> {
            byte[] body = "{\"result\":[\"admin\",\"bob\"],\"error\":null}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        users.start();
        try {
            runtime.run(APP, "-httpLogin", "admin", "-httpPassword", "s3cret", "-httpRequestFullURI",
                    "http://localhost:" + users.getAddress().getPort() + "/users").assertExit(0)
                    .assertLogged("[\"admin\",\"bob\"]result - [\"admin\",\"bob\"]");
        } finally {
            users.stop(0);
        }
    }

    @Test
    void passwordComesFromACredentialsFile() throws Exception {
        Files.writeString(dir.resolve("credentials.properties"), "admin=s3cret\n");
        runtime.run(APP, "-httpHost", "localhost", "-httpPort", port, "-httpCredentials", "credentials.properties",
                "-command", "status", "-commandParams", "all").assertExit(0)
                .assertLogged("Command status executed");
    }

    @Test
    void passwordComesFromStoredToolsCredentialsUntilCleared() throws Exception {
        String[] server = { "-credentialType", "TOOLS_HTTP_CREDENTIALS", "-hostname", "localhost", "-port", port };
        String[] request = { "-httpHost", "localhost", "-httpPort", port, "-command", "status", "-commandParams", "all" };
        runtime.run("toolsCredentials", EquinoxRuntime.concat(server, "-userId", "admin", "-userPassword", "s3cret")).assertExit(0);
        runtime.run(APP, request).assertExit(0).assertLogged("Command status executed");
        runtime.run("toolsCredentials", EquinoxRuntime.concat(server, "-clearStoredCredentials", "true")).assertExit(0);
        runtime.run(APP, request).assertExit(255).assertLogged("The login is required");
    }

    @Test
    void configurationPropertiesOverrideTheCommandLine() throws Exception {
        runtime.runWithProperties(List.of("-Dfr.brarivan.dsl.viewpoint.collab.tools.http.port=" + port,
                "-Dfr.brarivan.dsl.viewpoint.collab.credentials.tools.http.password=s3cret"), APP, "-httpHost",
                "localhost", "-httpPort", "1", "-httpLogin", "admin", "-httpPassword", "wrong", "-command", "status",
                "-commandParams", "all").assertExit(0).assertLogged("Command status executed");
    }

    @Test
    void fullUriWithoutPasswordTakesTheStoredRepositoryCredentialsOfTheLogin() throws Exception {
        String uri = "http://localhost:" + port + "/repositories";
        String[] repository = { "-credentialType", "TOOLS_REPOSITORY_CREDENTIALS", "-hostname", "localhost", "-port",
                "2036", "-reponame", "repo1" };
        runtime.run("toolsCredentials", EquinoxRuntime.concat(repository, "-userId", "admin", "-userPassword", "s3cret")).assertExit(0);
        runtime.run(APP, "-httpLogin", "admin", "-httpRequestFullURI", uri).assertExit(0)
                .assertLogged("path - \"/repositories\"").assertNotLogged("[ERROR]");
        runtime.run("toolsCredentials", EquinoxRuntime.concat(repository, "-clearStoredCredentials", "true")).assertExit(0);
        runtime.run(APP, "-httpLogin", "admin", "-httpRequestFullURI", uri).assertLogged("[ERROR] The command failed");
    }

    @Test
    void wrongPasswordAndUnreachableServerAreLoggedAsErrors() throws Exception {
        runtime.run(APP, "-httpHost", "localhost", "-httpPort", port, "-httpLogin", "admin", "-httpPassword", "wrong",
                "-command", "status", "-commandParams", "all").assertLogged("[ERROR] The command failed")
                .assertNotLogged("Command status executed");
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        runtime.run(APP, "-httpHost", "localhost", "-httpPort", String.valueOf(closedPort), "-httpLogin", "admin",
                "-httpPassword", "s3cret", "-command", "status", "-commandParams", "all")
                .assertLogged("The server may not be reachable");
    }

    @Test
    void argumentErrorsExitWithTheHelp() throws Exception {
        runtime.run(APP, "-httpHost", "localhost", "-httpPort", port, "-httpLogin", "admin", "-httpPassword", "s3cret",
                "-command", "status").assertExit(255).assertLogged("the parameter -commandParams is resuired")
                .assertLogged("-help: prints help message");
        runtime.run(APP, "-httpPort", "eighty", "-command", "status", "-commandParams", "all").assertExit(255)
                .assertLogged("Parameter error: For input string: \"eighty\"");
        runtime.run(APP, "-httpLogin", "admin", "-httpPassword", "s3cret").assertExit(255)
                .assertLogged("At least, one of -command -httpRequestFullURI or -httpRequestPath parameters is required");
    }
}
