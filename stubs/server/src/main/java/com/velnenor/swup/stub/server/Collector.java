/*
 * Stand-in for the backends that collect uploads (RCA diagnostics, GAUS usage statistics): not the
 * real servers, made for this project's tests and local runs.
 */
package com.velnenor.swup.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A context of the stand-in server that stores what it is sent under a folder of its own; its
 * answers are 200 with the body {@link #answer} gives, or the status of an {@link HttpError}.
 */
abstract class Collector implements HttpHandler {

    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss-SSS");
    private static final AtomicInteger COUNT = new AtomicInteger();

    private final Path aFolder;

    /**
     * @param pFolder the folder to store under; made when the first upload arrives.
     */
    Collector(Path pFolder) {
        aFolder = pFolder.toAbsolutePath().normalize();
    }

    /**
     * @param pExchange the request.
     * @return the body of the 200 answer.
     * @throws HttpError for an error answer.
     * @throws IOException if the request cannot be read or the upload not stored.
     */
    abstract byte[] answer(HttpExchange pExchange) throws HttpError, IOException;

    @Override
    public final void handle(HttpExchange pExchange) throws IOException {
        int vStatus = 200;
        byte[] vBody = new byte[0];
        try {
            vBody = answer(pExchange);
        } catch (HttpError vError) {
            vStatus = vError.getStatus();
            for (int i = 0; i < vError.getHeaders().length; i += 2) {
                pExchange.getResponseHeaders().add(vError.getHeaders()[i], vError.getHeaders()[i + 1]);
            }
        } catch (IOException | RuntimeException vException) {
            vException.printStackTrace();
            vStatus = 500;
        }
        System.out.println(pExchange.getRequestMethod() + " " + pExchange.getRequestURI().getPath() + " " + vStatus);
        pExchange.sendResponseHeaders(vStatus, vBody.length == 0 ? -1 : vBody.length);
        pExchange.getResponseBody().write(vBody);
        pExchange.close();
    }

    /**
     * @param pSubFolder the folder under this context's folder, "" for none.
     * @return a new path {@code <folder>/<sub folder>/<time>-<n>}, without extension, its folder
     *         made.
     * @throws IOException if the folder cannot be made.
     */
    Path next(String pSubFolder) throws IOException {
        Path vFolder = Files.createDirectories(aFolder.resolve(pSubFolder));
        return vFolder.resolve(STAMP.format(LocalDateTime.now()) + "-" + COUNT.incrementAndGet());
    }
}
