package com.velnenor.cs.ma.fc.core.service;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.velnenor.cs.generic.progress.BasicProgressMonitor;
import com.velnenor.cs.ma.domain.service.Link;
import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.ma.domain.sw.FileResource;
import com.velnenor.cs.ma.fc.domain.filedownload.HttpFileDownloader;
import com.velnenor.cs.ma.fc.domain.filedownload.diskspace.DiskSpaceException;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma.fc.domain.service.EssServiceId;
import com.velnenor.cs.ma.fc.domain.service.ServiceSynchronizationException;
import com.velnenor.cs.test.Fakes;
import com.velnenor.swup.communication.manager.CommunicationManager;
import com.velnenor.swup.ecs.communication.api.service.file.ECSFileChunkListRepresentation;
import com.velnenor.swup.ecs.communication.api.service.file.ECSFileChunkRepresentation;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LocalServiceRepoTest {

    private static final String[] CHUNKS = {"first-", "second-", "third"};

    @TempDir
    Path aRoot;

    private final AtomicInteger aChunkLists = new AtomicInteger();
    private HttpServer aServer;
    private LocalServiceRepo aRepo;
    private final HttpFileDownloader aDownloader = new HttpFileDownloader(Fakes.of(CommunicationManager.class,
        Map.of("getFileChunkList", (Fakes.Answer) pArgs -> {
            aChunkLists.incrementAndGet();
            // Out of order on purpose: the file is joined by chunk number.
            return Fakes.of(ECSFileChunkListRepresentation.class, Map.of("getFiles", List.of(chunk(2), chunk(0), chunk(1))));
        })));

    @BeforeEach
    void start() throws Exception {
        aRepo = new LocalServiceRepo(aRoot.toFile());
        aServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        aServer.createContext("/chunk/", pExchange -> {
            String vPath = pExchange.getRequestURI().getPath();
            byte[] vBody = CHUNKS[vPath.charAt(vPath.length() - 1) - '0'].getBytes();
            pExchange.sendResponseHeaders(200, vBody.length);
            pExchange.getResponseBody().write(vBody);
            pExchange.close();
        });
        aServer.start();
    }

    @AfterEach
    void stop() {
        aServer.stop(0);
    }

    private ECSFileChunkRepresentation chunk(int pNumber) {
        String vHref = "http://127.0.0.1:" + aServer.getAddress().getPort() + "/chunk/" + pNumber;
        return Fakes.of(ECSFileChunkRepresentation.class, Map.of("getChunkNumber", (long) pNumber,
            "getSize", (long) CHUNKS[pNumber].length(), "getLink", new Link("chunk", vHref, null)));
    }

    private static EssService service(String pId, long pSize) {
        return new EssService(new EssServiceId(pId), "Repair", ServiceType.UPDATE_CONTENT_ERASE,
            List.of(new FileResource("system.sin", "http://ess/chunks/1", pSize, "key", 1, "1", "1", "LIVE")));
    }

    private ServiceSynchronizationException failure(String pId, long pSize, boolean pCancel) {
        BasicProgressMonitor vProgress = new BasicProgressMonitor();
        vProgress.setCanceled(pCancel);
        return assertThrows(ServiceSynchronizationException.class,
            () -> aRepo.addService(service(pId, pSize), aDownloader, vProgress));
    }

    @Test
    void aServiceIsDownloadedInChunkOrderListedAndDeleted() throws Exception {
        aRepo.addService(service("42", 18), aDownloader, new BasicProgressMonitor());
        assertArrayEquals("first-second-third".getBytes(), Files.readAllBytes(aRoot.resolve("42/system.sin")));
        EssService vListed = aRepo.getAllLocalServices().get(0);
        assertEquals("42", vListed.getId().getAsString());
        assertEquals(18, vListed.getFileResources().get(0).getSize());

        aRepo.addService(vListed, aDownloader, new BasicProgressMonitor());
        assertEquals(1, aChunkLists.get(), "a complete file is not downloaded again");

        aRepo.deleteService(vListed);
        assertEquals(List.of(), aRepo.getAllLocalServices());
        assertTrue(Files.notExists(aRoot.resolve("42")));
    }

    @Test
    void aCancelledDownloadLeavesNoFile() {
        assertEquals(ServiceSynchronizationException.STATUS_USER_ABORT, failure("7", 18, true).getStatusCode());
        assertArrayEquals(new String[] {"service.json"}, aRoot.resolve("7").toFile().list());
    }

    @Test
    void aDownloadTooLargeForTheDiskIsRefusedWithTheBytesStillNeeded() {
        long vSize = Long.MAX_VALUE / 4;
        ServiceSynchronizationException vEx = failure("9", vSize, false);
        assertEquals(ServiceSynchronizationException.STATUS_DISK_SPACE, vEx.getStatusCode());
        long vNeeded = ((DiskSpaceException) vEx.getCause()).getAdditionalBytesNeeded();
        long vExpected = vSize - aRoot.toFile().getUsableSpace();
        assertTrue(Math.abs(vNeeded - vExpected) < 1L << 26, vNeeded + " vs " + vExpected);
        assertEquals(0, aChunkLists.get());
    }
}
