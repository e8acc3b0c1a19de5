package swup.ma.client.updateapplicationhandler;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.os.OsTools;
import com.velnenor.cs.generic.os.UnsupportedOsException;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.security.InvalidSignatureException;
import com.velnenor.cs.generic.security.Signature;
import com.velnenor.cs.generic.security.Verifier;
import com.velnenor.cs.ma.client.api.SecurityService;
import com.velnenor.cs.ma.client.api.client.ClientInfo;
import com.velnenor.cs.ma.client.api.updateapplicationhandler.ApplicationExecutionController;
import com.velnenor.cs.ma.client.api.updateapplicationhandler.ApplicationUpdater;
import com.velnenor.cs.ma.client.api.updateapplicationhandler.UpdateStatus;
import com.velnenor.cs.osgi.preferences.PreferenceStorage;
import com.velnenor.swup.network.httpclient.CommunicationClientFactory;
import com.velnenor.swup.network.httpclient.api.CommunicationClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SignatureException;
import java.util.Base64;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.core5.http.ClassicHttpResponse;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.HttpStatus;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Updates this client from an application update feed. The feed is asked with
 * {@code ?application=<update application name>&version=<version>&os=<OS>}; it answers 304 when
 * the client is current, else an {@code <updateApplication>} document whose
 * {@code <application id version>} element lists an {@code <installer os url signature>} per
 * operating system, the signature being the base64 SHA256withRSA signature of the installer.
 */
public class ApplicationUpdaterImpl implements ApplicationUpdater {

    private static final String SIGNATURE_ALGORITHM = "SHA256withRSA";

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private final URL aFeedUrl;
    private final ClientInfo aClientInfo;
    private final SecurityService aSecurityService;
    private final UACommunicationConfiguration aConfiguration;

    /**
     * @param pFeedUrl the address of the update feed.
     * @param pClientInfo the client that is updated.
     * @param pSecurityService gives the keys that updates are verified with.
     * @param pPreferenceStorage the storage the timeouts are read from.
     */
    public ApplicationUpdaterImpl(URL pFeedUrl, ClientInfo pClientInfo, SecurityService pSecurityService,
            PreferenceStorage pPreferenceStorage) {
        aFeedUrl = pFeedUrl;
        aClientInfo = pClientInfo;
        aSecurityService = pSecurityService;
        aConfiguration = new UACommunicationConfiguration(pPreferenceStorage) {
            /** The factory needs a host; the requests carry their full addresses. */
            @Override
            public String getHost() {
                return pFeedUrl.getHost();
            }
        };
    }

    /**
     * @param pArguments not used: the check sends this client's name, version and operating
     *        system.
     * @return NO_UPDATE_AVAILABLE also when the feed cannot be read (logged).
     */
    @Override
    public UpdateStatus checkForNewVersion(String... pArguments) {
        try {
            return readNewVersion() == null ? UpdateStatus.NO_UPDATE_AVAILABLE : UpdateStatus.UPDATE_AVAILABLE;
        } catch (IOException vException) {
            aLogger.warn("Could not check for a new application version: " + vException.getMessage(), vException);
            return UpdateStatus.NO_UPDATE_AVAILABLE;
        }
    }

    /**
     * Does nothing when the client is current. Otherwise downloads the installer for this client's
     * operating system to a new temporary folder, verifies it, tells the controller, starts it
     * (macOS: with {@code open}; its output discarded) and asks the controller to shut the
     * application down.
     */
    @Override
    public void update(ApplicationExecutionController pController, ProgressMonitor pProgressMonitor, String pTaskName)
            throws IOException, UnsupportedOsException, InvalidSignatureException {
        Element vVersion = readNewVersion();
        if (vVersion == null) {
            aLogger.info("The application is up to date");
            return;
        }
        Element vInstaller = null;
        NodeList vInstallers = vVersion.getElementsByTagName("installer");
        for (int i = 0; i < vInstallers.getLength() && vInstaller == null; i++) {
            if (aClientInfo.getOs().name().equals(((Element) vInstallers.item(i)).getAttribute("os"))) {
                vInstaller = (Element) vInstallers.item(i);
            }
        }
        if (vInstaller == null) {
            throw new UnsupportedOsException("No application update " + vVersion.getAttribute("version") + " for "
                    + aClientInfo.getOs());
        }
        boolean vMacOs = OsTools.getInstance().isMacOS();
        Path vFile = download(URI.create(vInstaller.getAttribute("url")), pProgressMonitor, pTaskName);
        verify(vFile, Base64.getDecoder().decode(vInstaller.getAttribute("signature")));
        aLogger.info("Launching the application update " + vVersion.getAttribute("version") + ": " + vFile);
        pController.aboutToLaunchUpdate();
        vFile.toFile().setExecutable(true);
        // The installer outlives this application, so its output is not kept.
        new ProcessBuilder(vMacOs ? List.of("open", vFile.toString()) : List.of(vFile.toString()))
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        pController.shutdown();
    }

    /** The feed's element of the newer version of this client, or null when it is current. */
    private Element readNewVersion() throws IOException {
        URI vUri = URI.create(aFeedUrl + (aFeedUrl.getQuery() == null ? "?" : "&") + "application="
                + encode(aClientInfo.getUpdateApplicationName()) + "&version="
                + encode(aClientInfo.getVersion().getVersion()) + "&os=" + encode(aClientInfo.getOs().name()));
        CommunicationClient vClient =
                CommunicationClientFactory.getInstance().createCommunicationClient(aConfiguration);
        try (ClassicHttpResponse vResponse = vClient.executeUri(new HttpGet(vUri))) {
            if (vResponse.getCode() == HttpStatus.SC_NOT_MODIFIED) {
                return null;
            }
            if (vResponse.getCode() != HttpStatus.SC_OK) {
                throw new IOException("The update feed " + vUri + " answered " + vResponse.getCode());
            }
            DocumentBuilderFactory vFactory = DocumentBuilderFactory.newInstance();
            vFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            vFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            vFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            vFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            vFactory.setXIncludeAware(false);
            vFactory.setExpandEntityReferences(false);
            NodeList vApplications = vFactory.newDocumentBuilder()
                    .parse(vResponse.getEntity().getContent()).getElementsByTagName("application");
            for (int i = 0; i < vApplications.getLength(); i++) {
                Element vApplication = (Element) vApplications.item(i);
                if (aClientInfo.getUpdateApplicationName().equals(vApplication.getAttribute("id"))) {
                    return vApplication;
                }
            }
            return null;
        } catch (ParserConfigurationException | SAXException vException) {
            throw new IOException("The update feed " + vUri + " cannot be read", vException);
        } finally {
            vClient.shutdown();
        }
    }

    private Path download(URI pUri, ProgressMonitor pProgressMonitor, String pTaskName) throws IOException {
        CommunicationClient vClient =
                CommunicationClientFactory.getInstance().createCommunicationClient(aConfiguration);
        try (ClassicHttpResponse vResponse = vClient.executeUri(new HttpGet(pUri))) {
            if (vResponse.getCode() != HttpStatus.SC_OK) {
                throw new IOException("The application update " + pUri + " answered " + vResponse.getCode());
            }
            HttpEntity vEntity = vResponse.getEntity();
            long vLength = vEntity.getContentLength();
            pProgressMonitor.beginTask(pTaskName, vLength < 0 ? ProgressMonitor.UNKNOWN_STATUS : (int) vLength, false);
            String vPath = pUri.getPath();
            Path vFile = Files.createTempDirectory("update-application")
                    .resolve(vPath.substring(vPath.lastIndexOf('/') + 1));
            try (InputStream vIn = vEntity.getContent(); OutputStream vOut = Files.newOutputStream(vFile)) {
                byte[] vBuffer = new byte[64 * 1024];
                int vRead;
                while ((vRead = vIn.read(vBuffer)) != -1) {
                    vOut.write(vBuffer, 0, vRead);
                    pProgressMonitor.worked(vRead);
                }
            }
            return vFile;
        } finally {
            vClient.shutdown();
        }
    }

    /** Passes when one of the update application keys verifies the signature. */
    private void verify(Path pFile, byte[] pSignature) throws IOException, InvalidSignatureException {
        byte[] vData = Files.readAllBytes(pFile);
        for (Path vKey : aSecurityService.getUaPublicKeyPaths()) {
            try {
                if (new Verifier(Signature.getPublicKey(vKey), SIGNATURE_ALGORITHM).verify(pSignature, vData)) {
                    return;
                }
            } catch (SignatureException vException) {
                throw new InvalidSignatureException("Malformed signature of " + pFile + ": " + vException.getMessage());
            }
        }
        throw new InvalidSignatureException("The application update " + pFile + " is not signed with an update key");
    }

    private static String encode(String pValue) {
        return URLEncoder.encode(pValue, StandardCharsets.UTF_8);
    }
}
