package com.velnenor.cs.ma.fc.domain.filedownload;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.progress.UserCanceledException;
import com.velnenor.cs.ma.domain.sw.FileResource;
import com.velnenor.cs.ma.fc.core.internal.CorePreferences;
import com.velnenor.cs.ma.fc.domain.filedownload.diskspace.DiskSpaceException;
import com.velnenor.cs.osgi.preferences.PreferenceStorage;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;
import com.velnenor.swup.communication.manager.CommunicationManager;
import com.velnenor.swup.ecs.communication.api.ESSConfiguration;
import com.velnenor.swup.ecs.communication.api.exception.ESSException;
import com.velnenor.swup.ecs.communication.api.exception.EntityNotFoundException;
import com.velnenor.swup.ecs.communication.api.service.file.ECSFileChunkListRepresentation;
import com.velnenor.swup.ecs.communication.api.service.file.ECSFileChunkRepresentation;
import com.velnenor.swup.network.URLConnectionProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * Downloads files from the backend: each file's chunk list comes from the backend session, its
 * chunks from the links in the list, and they are joined in chunk number order. A chunk on the
 * backend's host is asked for with the session's credentials, as the backend asks for them.
 */
public class HttpFileDownloader {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private static final int BUFFER_SIZE = 64 * 1024;
    private static final int KIB = 1024;
    private static final String PART_SUFFIX = ".part";

    private final CommunicationManager aCommunicationManager;
    private long aBytesDone;
    private int aKibReported;

    /**
     * @param pCommunicationManager the manager that holds the backend session
     */
    public HttpFileDownloader(CommunicationManager pCommunicationManager) {
        aCommunicationManager = pCommunicationManager;
    }

    /**
     * Downloads into the folder, under their names, the files that are not there yet with their
     * size and with the content id and file version recorded for them; a file there with another
     * one is removed first. Before anything is downloaded, the disk must have room for all of them.
     * Progress is reported in KiB; the monitor's cancel stops the download and removes the file in
     * progress.
     *
     * @param pFiles the files
     * @param pRecorded the files as recorded when the folder was last downloaded to
     * @param pFolder the folder, made if missing
     * @param pProgress the progress and cancel of the download
     * @throws DiskSpaceException if the disk lacks room for the files
     * @throws UserCanceledException if the download was cancelled
     * @throws ESSException if the backend refused a chunk list
     * @throws IOException if the backend or a chunk could not be read, a chunk or file had the
     *         wrong size, or the folder could not be written
     */
    public void download(List<FileResource> pFiles, List<FileResource> pRecorded, File pFolder,
        ProgressMonitor pProgress) throws DiskSpaceException, UserCanceledException, ESSException, IOException {
        List<FileResource> vMissing = new ArrayList<>();
        long vRequired = 0;
        for (FileResource vFile : pFiles) {
            File vTarget = new File(pFolder, vFile.getName());
            if (!vTarget.isFile() || vTarget.length() != vFile.getSize() || pRecorded.stream().noneMatch(
                vOld -> vOld.getName().equals(vFile.getName()) && vOld.getContentId() == vFile.getContentId()
                    && Objects.equals(vOld.getFileVersion(), vFile.getFileVersion()))) {
                // The folder's record names the new content from now on, so the old file must go.
                Files.deleteIfExists(vTarget.toPath());
                vMissing.add(vFile);
                vRequired += vFile.getSize();
            }
        }
        Files.createDirectories(pFolder.toPath());
        long vUsable = pFolder.getUsableSpace();
        if (vRequired > vUsable) {
            throw new DiskSpaceException(vRequired, vUsable);
        }
        aBytesDone = 0;
        aKibReported = 0;
        pProgress.beginTask("Downloading files", (int) (vRequired / KIB), true);
        for (FileResource vFile : vMissing) {
            pProgress.subTask(vFile.getName());
            downloadFile(vFile, new File(pFolder, vFile.getName()), pProgress);
        }
        pProgress.done();
    }

    private void downloadFile(FileResource pFile, File pTarget, ProgressMonitor pProgress)
        throws UserCanceledException, ESSException, IOException {
        List<ECSFileChunkRepresentation> vChunks = new ArrayList<>(getChunkList(pFile, pProgress).getFiles());
        vChunks.sort(Comparator.comparing(ECSFileChunkRepresentation::getChunkNumber));
        File vPart = new File(pTarget.getPath() + PART_SUFFIX);
        boolean vDone = false;
        try {
            try (OutputStream vOut = new FileOutputStream(vPart)) {
                for (ECSFileChunkRepresentation vChunk : vChunks) {
                    copyChunk(vChunk, vOut, pProgress);
                }
            }
            if (vPart.length() != pFile.getSize()) {
                throw new IOException(pFile.getName() + " has " + vPart.length() + " bytes, expected "
                    + pFile.getSize());
            }
            Files.move(vPart.toPath(), pTarget.toPath(), StandardCopyOption.REPLACE_EXISTING);
            vDone = true;
        } finally {
            if (!vDone) {
                Files.deleteIfExists(vPart.toPath());
            }
        }
    }

    /**
     * Asks again, up to the configured number of times, while the backend still makes the list.
     */
    private ECSFileChunkListRepresentation getChunkList(FileResource pFile, ProgressMonitor pProgress)
        throws UserCanceledException, ESSException, IOException {
        PreferenceStorage vPreferences = PreferenceStorageProvider.getStorageService();
        int vRetries = vPreferences.getIntegerValue(CorePreferences.CHUNK_LIST_RETRIES);
        for (int vAttempt = 0;; vAttempt++) {
            try {
                return aCommunicationManager.getFileChunkList(pFile.getHref());
            } catch (EntityNotFoundException pEx) {
                if (pEx.getReason() != EntityNotFoundException.Reason.STILL_PROCESSING || vAttempt >= vRetries) {
                    throw pEx;
                }
            }
            checkCanceled(pProgress);
            aLogger.debug("Chunk list of " + pFile.getName() + " is still being made, asking again");
            try {
                Thread.sleep(vPreferences.getIntegerValue(CorePreferences.CHUNK_LIST_RETRY_DELAY));
            } catch (InterruptedException pEx) {
                Thread.currentThread().interrupt();
                throw new InterruptedIOException("Interrupted while waiting for a chunk list");
            }
        }
    }

    private void copyChunk(ECSFileChunkRepresentation pChunk, OutputStream pOut, ProgressMonitor pProgress)
        throws UserCanceledException, IOException {
        long vCount = 0;
        byte[] vBuffer = new byte[BUFFER_SIZE];
        URL vUrl = new URL(pChunk.getLink().getHref());
        URLConnection vConnection = URLConnectionProvider.getInstance().openConnection(vUrl);
        ESSConfiguration vSession = aCommunicationManager.getCurrentConfiguration();
        if (vSession != null && vSession.getUseAuthentication() && vUrl.getHost().equals(vSession.getHost())) {
            String vCredentials = vSession.getUsername() + ":" + vSession.getPassword();
            vConnection.setRequestProperty("Authorization",
                "Basic " + Base64.getEncoder().encodeToString(vCredentials.getBytes(StandardCharsets.UTF_8)));
        }
        try (InputStream vIn = vConnection.getInputStream()) {
            int vRead;
            while ((vRead = vIn.read(vBuffer)) >= 0) {
                checkCanceled(pProgress);
                pOut.write(vBuffer, 0, vRead);
                vCount += vRead;
                aBytesDone += vRead;
                int vKib = (int) (aBytesDone / KIB);
                pProgress.worked(vKib - aKibReported);
                aKibReported = vKib;
            }
        }
        if (pChunk.getSize() != null && vCount != pChunk.getSize()) {
            throw new IOException("Chunk " + pChunk.getChunkNumber() + " has " + vCount + " bytes, expected "
                + pChunk.getSize());
        }
    }

    private static void checkCanceled(ProgressMonitor pProgress) throws UserCanceledException {
        if (pProgress.isCanceled()) {
            throw new UserCanceledException("Download cancelled");
        }
    }
}
