/*
 * Stand-in for the application update feed of the backend: not the real server, made for this
 * project's tests and local runs.
 */
package com.velnenor.swup.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * The application update feed under {@value #PATH}, from a data folder of
 * {@code <application>/<version>/<os>/} folders, each holding one installer and its SHA256withRSA
 * signature {@code <installer>.sig}.
 * <p>
 * {@code GET /updateApplication[?application=<id>&version=<v>&os=<OS>]} answers, for each
 * application (only the one asked for), its newest version (only those with an installer for the
 * OS asked for) that is newer than the version sent:
 * {@code <updateApplication><application id version><installer os url signature/>...</application>
 * </updateApplication>}, the signature in base64. When an application was asked for and nothing is newer: 304.
 * {@code GET /updateApplication/<application>/<version>/<os>/<installer>} is the installer.
 */
final class UpdateApplicationFeed implements HttpHandler {

    /** The context path. */
    static final String PATH = "/updateApplication";

    private final Path aFolder;

    /**
     * @param pFolder the data folder; its files are only read.
     */
    UpdateApplicationFeed(Path pFolder) {
        aFolder = pFolder.toAbsolutePath().normalize();
    }

    @Override
    public void handle(HttpExchange pExchange) throws IOException {
        String vPath = pExchange.getRequestURI().getPath();
        int vStatus = 200;
        byte[] vBody = null;
        try {
            if (vPath.equals(PATH)) {
                String vHost = pExchange.getRequestHeaders().getFirst("Host");
                vBody = feed(parameters(pExchange.getRequestURI().getRawQuery()), "http://" + vHost + PATH + "/");
                vStatus = vBody == null ? 304 : 200;
            } else {
                Path vFile = aFolder.resolve(vPath.substring(PATH.length() + 1)).normalize();
                if (!vFile.startsWith(aFolder) || !Files.isRegularFile(vFile)) {
                    vStatus = 404;
                } else {
                    vBody = Files.readAllBytes(vFile);
                }
            }
        } catch (NumberFormatException vException) {
            vStatus = 400;
        }
        System.out.println(pExchange.getRequestMethod() + " " + vPath + " " + vStatus);
        pExchange.sendResponseHeaders(vStatus, vBody == null ? -1 : vBody.length);
        if (vBody != null) {
            pExchange.getResponseBody().write(vBody);
        }
        pExchange.close();
    }

    /** The feed, or null when an application was asked for and nothing is newer. */
    private byte[] feed(Map<String, String> pQuery, String pBase) throws IOException {
        String vAsked = pQuery.get("application");
        String vOs = pQuery.get("os");
        StringBuilder vXml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<updateApplication>\n");
        boolean vListed = false;
        for (File vApplication : folders(aFolder.toFile())) {
            File vNewest = null;
            for (File vVersion : folders(vApplication)) {
                if ((vOs == null || new File(vVersion, vOs).isDirectory())
                        && (vNewest == null || compare(vVersion.getName(), vNewest.getName()) > 0)) {
                    vNewest = vVersion;
                }
            }
            if ((vAsked != null && !vAsked.equals(vApplication.getName())) || vNewest == null
                    || (pQuery.get("version") != null && compare(pQuery.get("version"), vNewest.getName()) >= 0)) {
                continue;
            }
            vXml.append("  <application id=\"").append(vApplication.getName()).append("\" version=\"")
                    .append(vNewest.getName()).append("\">\n");
            for (File vOsFolder : folders(vNewest)) {
                if (vOs != null && !vOs.equals(vOsFolder.getName())) {
                    continue;
                }
                for (File vInstaller : vOsFolder.listFiles(vFile -> !vFile.getName().endsWith(".sig"))) {
                    byte[] vSignature = Files.readAllBytes(new File(vOsFolder, vInstaller.getName() + ".sig").toPath());
                    vXml.append("    <installer os=\"").append(vOsFolder.getName()).append("\" url=\"").append(pBase)
                            .append(aFolder.relativize(vInstaller.toPath()).toString().replace(File.separatorChar, '/'))
                            .append("\" signature=\"").append(Base64.getEncoder().encodeToString(vSignature))
                            .append("\"/>\n");
                }
            }
            vXml.append("  </application>\n");
            vListed = true;
        }
        return vAsked != null && !vListed ? null : vXml.append("</updateApplication>\n").toString()
                .getBytes(StandardCharsets.UTF_8);
    }

    private static File[] folders(File pParent) {
        File[] vFolders = pParent.listFiles(File::isDirectory);
        return vFolders == null ? new File[0] : vFolders;
    }

    /** Compares dotted numeric versions, a missing part counting as 0. */
    private static int compare(String pA, String pB) {
        String[] vA = pA.split("\\.");
        String[] vB = pB.split("\\.");
        for (int i = 0; i < Math.max(vA.length, vB.length); i++) {
            int vDiff = Integer.compare(i < vA.length ? Integer.parseInt(vA[i]) : 0,
                    i < vB.length ? Integer.parseInt(vB[i]) : 0);
            if (vDiff != 0) {
                return vDiff;
            }
        }
        return 0;
    }

    private static Map<String, String> parameters(String pQuery) {
        Map<String, String> vParameters = new HashMap<>();
        for (String vPair : pQuery == null ? new String[0] : pQuery.split("&")) {
            int vEquals = vPair.indexOf('=');
            if (vEquals > 0) {
                vParameters.put(URLDecoder.decode(vPair.substring(0, vEquals), StandardCharsets.UTF_8),
                        URLDecoder.decode(vPair.substring(vEquals + 1), StandardCharsets.UTF_8));
            }
        }
        return vParameters;
    }
}
