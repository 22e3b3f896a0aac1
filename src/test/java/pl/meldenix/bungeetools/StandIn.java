/*
 * Runs the proxy jar as a child java process in a test folder, with the BungeeTools jar copied
 * into plugins and an optional config.yml. A test can then type console lines and read all that
 * the process prints. A daemon thread copies the merged stdout and stderr into a shared buffer,
 * while the test thread sends lines, polls with await, or ends the input with stop. Use it in
 * try-with-resources so that close kills a process a failed assertion left running.
 */
package pl.meldenix.bungeetools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

/**
 * The stand-in proxy jar run as a process in a folder holding plugins/bungeetools-0.2.jar, as its users start it
 */
final class StandIn implements AutoCloseable {

    /**
     * Tests append their own keys to this, indented two spaces so they fall under config next to
     * rcon.
     */
    static final String NO_RCON = "config:\n  rcon:\n    enable: false\n";

    private final Process process;
    private final Writer input;
    /**
     * Written by the reader thread and read by the test thread, so it needs StringBuffer's
     * synchronized methods.
     */
    private final StringBuffer output = new StringBuffer();

    /** @param config the plug-in's config.yml written before the start, or null for none */
    StandIn(Path folder, String config) throws IOException {
        Files.createDirectories(folder.resolve("plugins/BungeeTools"));
        // Both jar paths are relative to the test JVM's working directory, so both jars must be
        // built first.
        Files.copy(Paths.get("target/bungeetools-0.2.jar"), folder.resolve("plugins/bungeetools-0.2.jar"));
        if (config != null) {
            Files.write(folder.resolve("plugins/BungeeTools/config.yml"), config.getBytes(StandardCharsets.UTF_8));
        }
        // The process runs in the temporary folder, so the proxy's config.yml and plugins folder
        // are created there. Merging stderr captures the logger lines as well.
        process = new ProcessBuilder("java", "-jar", Paths.get("stubs/target/bungeetools-stubs-0.2-proxy.jar").toAbsolutePath().toString())
                .directory(folder.toFile()).redirectErrorStream(true).start();
        input = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
        Thread reader = new Thread(() -> {
            try (InputStream in = process.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    output.append(new String(buffer, 0, n, StandardCharsets.UTF_8));
                }
            } catch (IOException ignored) {
            }
        });
        // A daemon thread, so a reader still blocked on the stream cannot keep the test JVM alive.
        reader.setDaemon(true);
        reader.start();
    }

    StandIn send(String... lines) throws IOException {
        for (String line : lines) {
            input.write(line + "\n");
        }
        // Without the flush the lines stay in the writer's buffer and the proxy reads nothing.
        input.flush();
        return this;
    }

    /** Waits until the output holds the text, and answers all output so far */
    String await(String text) throws InterruptedException {
        // Polls every 100 ms for up to 300 rounds, about 30 seconds, then fails with the whole
        // output.
        for (int i = 0; i < 300 && output.indexOf(text) < 0; i++) {
            Thread.sleep(100);
        }
        assertTrue(output.indexOf(text) >= 0, "no '" + text + "' in:\n" + output);
        return output.toString();
    }

    /** Ends the input, so the proxy disables its plug-ins; answers all output */
    String stop() throws Exception {
        // Closing stdin makes the proxy's readLine return null. That ends its loop, calls
        // onDisable on each plug-in and prints Stopped.
        input.close();
        assertTrue(process.waitFor(30, TimeUnit.SECONDS), "the proxy did not stop:\n" + output);
        assertEquals(0, process.exitValue(), output.toString());
        // The process has exited, but the reader thread may still be appending its last output, so
        // this waits for Stopped.
        return await("Stopped");
    }

    static void assertHas(String output, String... texts) {
        for (String text : texts) {
            assertTrue(output.contains(text), "no '" + text + "' in:\n" + output);
        }
    }

    @Override
    public void close() {
        // Harmless after a normal stop, where the process has already exited.
        process.destroyForcibly();
    }
}
