package fr.brarivan.dsl.viewpoint.collab.tools;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Starts an application of the plug-in as the README does: the Equinox launcher of the runtime
 * that the build assembles, with a workspace, a keyring and a master password file of its own.
 */
final class EquinoxRuntime {

    static final String JAVA = Path.of(System.getProperty("java.home"), "bin", "java").toString();

    private static final Path LAUNCHER = Path.of(System.getProperty("runtime.dir", "target/runtime"), "plugins",
            "org.eclipse.equinox.launcher.jar");

    final Path dir;

    EquinoxRuntime(Path dir) throws IOException {
        this.dir = dir;
        Files.writeString(dir.resolve("master.password"), "master password");
    }

    Result run(String application, String... args) throws Exception {
        return runWithProperties(List.of(), application, args);
    }

    Result runWithProperties(List<String> systemProperties, String application, String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(JAVA));
        command.addAll(systemProperties);
        command.addAll(List.of("-jar", LAUNCHER.toAbsolutePath().toString(), "-application",
                "fr.brarivan.dsl.viewpoint.collab.tools." + application, "-data", "workspace", "-consoleLog",
                "-eclipse.keyring", "keyring", "-eclipse.password", "master.password"));
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        assertTrue(process.waitFor(60, TimeUnit.SECONDS), output);
        return new Result(process.exitValue(), output);
    }

    static String[] concat(String[] first, String... second) {
        String[] all = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, all, first.length, second.length);
        return all;
    }

    String read(String file) throws IOException {
        return Files.readString(dir.resolve(file));
    }

    record Result(int exitCode, String output) {

        Result assertExit(int expected) {
            assertTrue(exitCode == expected, "exit " + exitCode + " instead of " + expected + ":\n" + output);
            return this;
        }

        Result assertLogged(String text) {
            assertTrue(output.contains(text), "'" + text + "' not logged:\n" + output);
            return this;
        }

        Result assertNotLogged(String text) {
            assertTrue(!output.contains(text), "'" + text + "' logged:\n" + output);
            return this;
        }
    }
}
