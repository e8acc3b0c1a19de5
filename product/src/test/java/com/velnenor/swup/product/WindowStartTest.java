/*
 * Launches the product as a separate Java process under xvfb-run and watches its combined output
 * for the line the ClientGUI part logs. The run uses a copied config.ini and a
 * plugin_customization.ini whose content server port points at a local StubServer, with console
 * logging added. A background future reads the output until that line appears or the stream ends.
 * The test waits 90 seconds for it, then kills the process tree and stops the server whether or
 * not the line appeared. The test is skipped where /usr/bin/xvfb-run is not executable.
 */
package com.velnenor.swup.product;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.velnenor.swup.stub.server.StubServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.jupiter.api.Test;

/**
 * The README's start command, run under Xvfb against the backend stand-in, opens the window: the
 * workbench creates its part (ClientGUI), which logs its text direction. The log goes to the
 * console here, and the run has its own configuration and workspace folders.
 */
class WindowStartTest {

    private static final String PART_CREATED = "ClientGUI - BIDI";

    @Test
    void startCommandOpensTheWindow() throws Exception {
        assumeTrue(new File("/usr/bin/xvfb-run").canExecute(), "xvfb-run is not installed");
        // Under target, so each run has its configuration and workspace apart from the product
        // folder.
        Path vRun = Path.of("target/window-test").toAbsolutePath();
        Path vConfiguration = Files.createDirectories(vRun.resolve("configuration"));
        Files.copy(new File(Equinox.PRODUCT, "configuration/config.ini").toPath(),
                vConfiguration.resolve("config.ini"), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        StubServer vServer = StubServer.start(Path.of("../stubs/server/data"), 0);
        Path vCustomization = vRun.resolve("plugin_customization.ini");
        // Replaces only the literal port=8090 entry; if the file holds another port, the program
        // keeps it.
        Files.writeString(vCustomization, Files.readString(new File(Equinox.PRODUCT, "plugin_customization.ini").toPath())
                .replace("content.dist.server/port=8090", "content.dist.server/port=" + vServer.getPort())
                + "logging/console.logging=true\n");
        // -a picks a free display number, and the launcher jar runs on the same java as the test,
        // or on java from the PATH if that is unknown.
        Process vProcess = new ProcessBuilder("xvfb-run", "-a", "-s", "-screen 0 1280x1024x24",
                ProcessHandle.current().info().command().orElse("java"),
                "-jar", "plugins/org.eclipse.equinox.launcher.jar", "-consoleLog",
                "-configuration", vConfiguration.toString(), "-data", vRun.resolve("workspace").toString(),
                "-clearPersistedState", "-pluginCustomization", vCustomization.toString())
                .directory(Equinox.PRODUCT).redirectErrorStream(true).start();
        // A StringBuffer, because the reader thread appends to it and the test thread reads it at
        // the end.
        StringBuffer vOutput = new StringBuffer();
        CompletableFuture<Boolean> vPartCreated = CompletableFuture.supplyAsync(() -> {
            try (BufferedReader vReader = new BufferedReader(
                    new InputStreamReader(vProcess.getInputStream(), StandardCharsets.UTF_8))) {
                // Reading stops at the first matching line; reaching the end of the stream first
                // gives false.
                for (String vLine = vReader.readLine(); vLine != null; vLine = vReader.readLine()) {
                    vOutput.append(vLine).append('\n');
                    if (vLine.contains(PART_CREATED)) {
                        return true;
                    }
                }
            } catch (Exception pEx) {
                vOutput.append(pEx);
            }
            return false;
        });
        boolean vCreated;
        try {
            // A timeout counts as not created; other failures of get propagate after the cleanup
            // in finally.
            vCreated = vPartCreated.get(90, TimeUnit.SECONDS);
        } catch (TimeoutException pEx) {
            vCreated = false;
        } finally {
            // The program, then Xvfb, then xvfb-run itself.
            vProcess.descendants().forEach(ProcessHandle::destroy);
            vProcess.destroy();
            // Waits up to 30 seconds for the process to exit before the server is stopped.
            vProcess.waitFor(30, TimeUnit.SECONDS);
            vServer.stop();
        }
        // The supplier joins the output only on failure, to show what the program printed.
        assertTrue(vCreated, vOutput::toString);
    }
}
