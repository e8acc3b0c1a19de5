/*
 * Stand-in for the content-distribution backend (ESS): not the real server, made for this
 * project's tests and local runs.
 */
package com.velnenor.swup.stub.server;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.transform.stream.StreamSource;

/**
 * Reads and writes the project's XML representations with JAXB, as the client does.
 */
final class Xml {

    private static final Map<List<Class<?>>, JAXBContext> CONTEXTS = new ConcurrentHashMap<>();

    private Xml() {
    }

    /**
     * @param pRepresentation a representation with a root element.
     * @return its XML.
     * @throws JAXBException if it cannot be written.
     */
    static byte[] write(Object pRepresentation) throws JAXBException {
        ByteArrayOutputStream vOut = new ByteArrayOutputStream();
        context(pRepresentation.getClass()).createMarshaller().marshal(pRepresentation, vOut);
        return vOut.toByteArray();
    }

    /**
     * @param pXml the XML.
     * @param pRoots the classes its root element may be.
     * @return the representation.
     * @throws JAXBException if it cannot be read.
     */
    static Object read(byte[] pXml, Class<?>... pRoots) throws JAXBException {
        return context(pRoots).createUnmarshaller().unmarshal(new ByteArrayInputStream(pXml));
    }

    /**
     * Reads XML whatever its root element is, as the given type; elements the type lacks are
     * skipped. This turns a full service into the info that lists show.
     *
     * @param <T> the type.
     * @param pXml the XML.
     * @param pType the type.
     * @return the representation.
     * @throws JAXBException if it cannot be read.
     */
    static <T> T readAs(byte[] pXml, Class<T> pType) throws JAXBException {
        return context(pType).createUnmarshaller().unmarshal(new StreamSource(new ByteArrayInputStream(pXml)), pType)
                .getValue();
    }

    private static JAXBContext context(Class<?>... pClasses) throws JAXBException {
        List<Class<?>> vKey = List.of(pClasses);
        JAXBContext vContext = CONTEXTS.get(vKey);
        if (vContext == null) {
            vContext = JAXBContext.newInstance(pClasses);
            CONTEXTS.put(vKey, vContext);
        }
        return vContext;
    }
}
