package com.velnenor.cs.ma.fc.core.service;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.progress.UserCanceledException;
import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.ma.domain.sw.FileResource;
import com.velnenor.cs.ma.fc.domain.filedownload.HttpFileDownloader;
import com.velnenor.cs.ma.fc.domain.filedownload.diskspace.DiskSpaceException;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma.fc.domain.service.EssServiceId;
import com.velnenor.cs.ma.fc.domain.service.ServiceSynchronizationException;
import com.velnenor.swup.ecs.communication.api.exception.ESSException;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The services downloaded to this computer: one folder per service under the repository's root,
 * holding the service's files and a service.json that describes it. Registered as an OSGi
 * service on the folder localstorage under the application data path.
 */
public class LocalServiceRepo {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private static final String DESCRIPTOR = "service.json";

    private final File aRoot;
    private final Gson aGson = new Gson();

    /**
     * @param pRoot the folder that holds the services
     */
    public LocalServiceRepo(File pRoot) {
        aRoot = pRoot;
    }

    /**
     * @return every service with a folder here, also those whose download did not finish
     */
    public List<EssService> getAllLocalServices() {
        List<EssService> vServices = new ArrayList<>();
        File[] vFolders = aRoot.listFiles(File::isDirectory);
        if (vFolders == null) {
            return vServices;
        }
        for (File vFolder : vFolders) {
            Path vDescriptor = vFolder.toPath().resolve(DESCRIPTOR);
            if (!Files.isRegularFile(vDescriptor)) {
                continue;
            }
            try (Reader vReader = Files.newBufferedReader(vDescriptor, StandardCharsets.UTF_8)) {
                Descriptor vContent = aGson.fromJson(vReader, Descriptor.class);
                if (vContent == null) {
                    aLogger.warn("Skipping empty service description " + vDescriptor);
                    continue;
                }
                vServices.add(vContent.toService());
            } catch (IOException | JsonParseException pEx) {
                aLogger.warn("Skipping unreadable service description " + vDescriptor, pEx);
            }
        }
        return vServices;
    }

    /**
     * Downloads the service's files that are not here yet, or here as other content or version
     * than the service lists, into its folder. The folder's description is written first, so an
     * unfinished download is listed and can be deleted.
     *
     * @param pService the service
     * @param pDownloader the downloader of the backend session
     * @param pProgress the progress and cancel of the download
     * @throws ServiceSynchronizationException if the download was cancelled
     *         ({@link ServiceSynchronizationException#STATUS_USER_ABORT}), the disk lacks space
     *         ({@link ServiceSynchronizationException#STATUS_DISK_SPACE}) or the files could not
     *         be had ({@link ServiceSynchronizationException#STATUS_COMMUNICATION_FAILED})
     */
    public void addService(EssService pService, HttpFileDownloader pDownloader, ProgressMonitor pProgress)
        throws ServiceSynchronizationException {
        File vFolder = getFolder(pService);
        List<FileResource> vRecorded = getAllLocalServices().stream()
            .filter(vLocal -> vLocal.getId().getAsString().equals(pService.getId().getAsString()))
            .flatMap(vLocal -> vLocal.getFileResources().stream()).collect(Collectors.toList());
        try {
            Files.createDirectories(vFolder.toPath());
            Files.writeString(vFolder.toPath().resolve(DESCRIPTOR), aGson.toJson(Descriptor.of(pService)),
                StandardCharsets.UTF_8);
            pDownloader.download(pService.getFileResources(), vRecorded, vFolder, pProgress);
        } catch (UserCanceledException pEx) {
            throw new ServiceSynchronizationException("Download of " + pService + " cancelled",
                ServiceSynchronizationException.STATUS_USER_ABORT, pEx);
        } catch (DiskSpaceException pEx) {
            throw new ServiceSynchronizationException("No disk space for " + pService,
                ServiceSynchronizationException.STATUS_DISK_SPACE, pEx);
        } catch (ESSException | IOException pEx) {
            throw new ServiceSynchronizationException("Download of " + pService + " failed",
                ServiceSynchronizationException.STATUS_COMMUNICATION_FAILED, pEx);
        }
    }

    /**
     * Deletes the service's folder with its files. A failure is only logged.
     *
     * @param pService the service
     */
    public void deleteService(EssService pService) {
        Path vFolder = getFolder(pService).toPath();
        if (!Files.exists(vFolder)) {
            return;
        }
        try (Stream<Path> vPaths = Files.walk(vFolder)) {
            for (Path vPath : vPaths.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
                Files.delete(vPath);
            }
        } catch (IOException pEx) {
            aLogger.warn("Could not delete " + vFolder, pEx);
        }
    }

    /**
     * The folder is named after the service id, with characters unfit for file names replaced.
     *
     * @param pService the service
     * @return the folder that holds the service's files
     */
    public File getFolder(EssService pService) {
        return new File(aRoot, pService.getId().getAsString().replaceAll("[^A-Za-z0-9._-]", "_"));
    }

    /**
     * The content of service.json.
     */
    private record Descriptor(String id, String name, ServiceType type, List<StoredFile> files) {

        static Descriptor of(EssService pService) {
            return new Descriptor(pService.getId().getAsString(), pService.getName(), pService.getServiceType(),
                pService.getFileResources().stream().map(StoredFile::of).collect(Collectors.toList()));
        }

        EssService toService() {
            return new EssService(new EssServiceId(id), name, type,
                files.stream().map(StoredFile::toFileResource).collect(Collectors.toList()));
        }
    }

    /**
     * A file of service.json.
     */
    private record StoredFile(String name, String href, long size, String fileKey, long contentId, String fileId,
        String fileVersion, String releaseState) {

        static StoredFile of(FileResource pFile) {
            return new StoredFile(pFile.getName(), pFile.getHref(), pFile.getSize(), pFile.getFileKey(),
                pFile.getContentId(), pFile.getFileId(), pFile.getFileVersion(), pFile.getReleaseState());
        }

        FileResource toFileResource() {
            return new FileResource(name, href, size, fileKey, contentId, fileId, fileVersion, releaseState);
        }
    }
}
