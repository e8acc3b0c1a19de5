/*
 * Runs the application updater against a stub server that is started once for the whole class on a
 * free port and serves files from the stubs data directory. Each test builds its updater through
 * updater(), which fixes the client identity and OS, points at the server's feed path and supplies
 * exactly one public key file through an inline SecurityService. controller() records each
 * callback it receives into aCalls, so a test can assert which calls were made and in what order.
 */
package swup.ma.client.updateapplicationhandler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velnenor.cs.equinox.preferences.EquinoxPreferenceStorageImpl;
import com.velnenor.cs.generic.progress.BasicProgressMonitor;
import com.velnenor.cs.generic.progress.NullProgressMonitor;
import com.velnenor.cs.generic.security.InvalidSignatureException;
import com.velnenor.cs.ma.client.api.SecurityService;
import com.velnenor.cs.ma.client.api.client.ClientInfo;
import com.velnenor.cs.ma.client.api.client.ClientVersion;
import com.velnenor.cs.ma.client.api.updateapplicationhandler.ApplicationExecutionController;
import com.velnenor.cs.ma.client.api.updateapplicationhandler.UpdateStatus;
import com.velnenor.swup.stub.server.StubServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.net.ssl.X509TrustManager;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The updater against the update feed of the backend stand-in, whose data holds RepairClient 1.0.0
 * for LINUX signed with the update application key that com.velnenor.swup.ma.client.security.service ships; the service in OSGi (a current
 * client) is tested in product's UpdateApplicationTest.
 */
class ApplicationUpdaterTest {

    /**
     * Relative to the working directory, so the tests must run from this module's directory for
     * the key files and the stub data to be found.
     */
    private static final String KEYS = "../com.velnenor.swup.ma.client.security.service/src/main/resources/keys/";
    private static StubServer aServer;
    /**
     * Not static: JUnit makes a new instance for each test by default, so every test starts with
     * an empty list.
     */
    private final List<String> aCalls = new ArrayList<>();

    @BeforeAll
    static void startStandIn() throws Exception {
        // Port 0 lets the server pick a free port; the tests read it back with getPort().
        aServer = StubServer.start(Path.of("../stubs/server/data"), 0);
    }

    @AfterAll
    static void stopStandIn() {
        aServer.stop();
    }

    @Test
    void anUpdateIsFoundDownloadedVerifiedAndLaunched() throws Exception {
        // A client at 0.9.1 is older than the version the feed serves, so the check reports an
        // update.
        ApplicationUpdaterImpl vUpdater = updater(aServer.getPort(), "0.9.1", "update-application-public-1.key");
        assertEquals(UpdateStatus.UPDATE_AVAILABLE, vUpdater.checkForNewVersion());
        BasicProgressMonitor vProgress = new BasicProgressMonitor();
        vUpdater.update(controller(), vProgress, "Downloading");
        // Launching happens only after download and verification, and the updater notifies before
        // shutting down.
        assertEquals(List.of("aboutToLaunchUpdate", "shutdown"), aCalls);
        long vSize = Files.size(Path.of("../stubs/server/data/updates/RepairClient/1.0.0/LINUX/RepairClient-1.0.0.sh"));
        // The monitor counts bytes: both the planned and the done work equal the script's size on
        // disk.
        assertEquals(vSize, vProgress.getTotalWork());
        assertEquals(vSize, vProgress.getTotalWorked());
    }

    @Test
    void anUnreachableFeedGivesNoUpdateButFailsTheUpdate() throws Exception {
        int vClosedPort;
        // The socket closes when the block ends, leaving a port with nothing listening on it, so
        // connecting to it should fail.
        try (ServerSocket vSocket = new ServerSocket(0)) {
            vClosedPort = vSocket.getLocalPort();
        }
        ApplicationUpdaterImpl vUnreachable = updater(vClosedPort, "0.9.1", "update-application-public-1.key");
        // A failed check is reported as no update, while update() lets the IOException through.
        assertEquals(UpdateStatus.NO_UPDATE_AVAILABLE, vUnreachable.checkForNewVersion());
        assertThrows(IOException.class, () -> vUnreachable.update(controller(), new NullProgressMonitor(), "Downloading"));
    }

    @Test
    void anUpdateNotSignedWithAnUpdateKeyIsRefused() throws Exception {
        // With an unrelated key the check still succeeds, because only update() verifies the
        // signature.
        ApplicationUpdaterImpl vUpdater = updater(aServer.getPort(), "0.9.1", "ess-cdn-public-1.key");
        assertEquals(UpdateStatus.UPDATE_AVAILABLE, vUpdater.checkForNewVersion());
        assertThrows(InvalidSignatureException.class,
                () -> vUpdater.update(controller(), new NullProgressMonitor(), "Downloading"));
        // Verification fails before the controller is told anything, so no callback is recorded.
        assertEquals(List.of(), aCalls);
    }

    /** What the settings' connection test reads at the bare feed address. */
    @Test
    void theBareFeedNamesTheNewestVersions() throws Exception {
        try (InputStream vIn = new URL("http://127.0.0.1:" + aServer.getPort() + "/updateApplication").openStream()) {
            String vFeed = new String(vIn.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(vFeed.contains("<updateApplication>") && vFeed.contains("id=\"RepairClient\" version=\"1.0.0\""),
                    vFeed);
        }
    }

    private static ApplicationUpdaterImpl updater(int pPort, String pVersion, String pKey) throws Exception {
        ClientInfo vClient = new ClientInfo("RepairClient", "Repair Client", new ClientVersion(pVersion),
                ClientInfo.Os.LINUX, "RepairClient", "", Set.of());
        SecurityService vKeys = new SecurityService() {
            @Override
            public X509TrustManager getX509TrustManager(List<String> pOverridePublicKeys) {
                // The feed is plain http, so this test never needs a trust manager.
                return null;
            }

            @Override
            public Set<Path> getUaPublicKeyPaths() {
                return Set.of(Path.of(KEYS + pKey));
            }

            @Override
            public void enablePinning() {
            }
        };
        return new ApplicationUpdaterImpl(new URL("http://127.0.0.1:" + pPort + "/updateApplication"), vClient, vKeys,
                new EquinoxPreferenceStorageImpl(null));
    }

    private ApplicationExecutionController controller() {
        return new ApplicationExecutionController() {
            @Override
            public void aboutToLaunchUpdate() {
                aCalls.add("aboutToLaunchUpdate");
            }

            @Override
            public void shutdown() {
                aCalls.add("shutdown");
            }
        };
    }
}
