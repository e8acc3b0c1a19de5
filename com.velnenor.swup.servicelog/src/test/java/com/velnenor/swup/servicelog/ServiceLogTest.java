/*
 * Tests the default service log chain: sign with a fresh RSA key, write as one row, read back,
 * verify, and notice a later change. It also covers unsigned logs, malformed input, hidden entries
 * and the XML writer with its file name. Keys are generated inside each test, so no stored key
 * material is used.
 */
package com.velnenor.swup.servicelog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velnenor.cs.generic.security.Verifier;
import com.velnenor.swup.servicelog.api.ServiceLog;
import com.velnenor.swup.servicelog.api.ServiceLogReadException;
import com.velnenor.swup.servicelog.api.SignatureMissingException;
import com.velnenor.swup.servicelog.sec.SecServiceLogEntry;
import com.velnenor.swup.servicelog.sec.SecServiceLogWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServiceLogTest {

    private static final String NL = System.lineSeparator();

    @Test
    void writtenSignedLogReadsBackVerifiedAndChangedLogIsRefused() throws Exception {
        KeyPair vKeys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Signature vSignature = Signature.getInstance("SHA256withRSA");
        vSignature.initSign(vKeys.getPrivate());
        DefaultServiceLog vLog = new DefaultServiceLog();
        vLog.add(new DefaultServiceLogEntry(DefaultServiceLog.ENTRY_IMEI, "123"));
        vLog.add(new DefaultServiceLogEntry(DefaultServiceLog.ENTRY_USER, "bob"));
        // The signer adds a SIGNATURE entry; the written row shows it after the existing entries.
        new DefaultServiceLogSigner().sign(vLog, vSignature);

        ByteArrayOutputStream vOut = new ByteArrayOutputStream();
        new DefaultServiceLogWriter().write(vLog, vOut);
        String vText = vOut.toString();
        // The row starts with the line separator, joins entries with ", " and puts "=" between
        // name and value.
        assertTrue(vText.startsWith(NL + "IMEI=123, USER=bob, SIGNATURE="), vText);

        ServiceLog vRead = new DefaultServiceLogReader().read(new ByteArrayInputStream(vOut.toByteArray()));
        // The verifier wraps the public key with the same algorithm used for signing.
        DefaultServiceLogVerifier vVerifier = new DefaultServiceLogVerifier(
                new Verifier(vKeys.getPublic(), "SHA256withRSA"));
        assertTrue(vVerifier.verify(vRead));

        // add replaces USER by name, which changes the signed content, so verify returns false
        // rather than throwing.
        vRead.add(new DefaultServiceLogEntry(DefaultServiceLog.ENTRY_USER, "eve"));
        assertFalse(vVerifier.verify(vRead));
    }

    @Test
    void unsignedLogsRaiseSignatureMissing() throws Exception {
        Signature vSignature = Signature.getInstance("SHA256withRSA");
        vSignature.initSign(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate());
        DefaultServiceLog vEmpty = new DefaultServiceLog();
        // An empty log has nothing to sign and stays unsigned.
        new DefaultServiceLogSigner().sign(vEmpty, vSignature);
        assertNull(vEmpty.get(DefaultServiceLogSigner.LOG_SIGNATURE_KEY));
        // A null Verifier is enough here, because the missing signature is reported as
        // SignatureMissingException.
        DefaultServiceLogVerifier vVerifier = new DefaultServiceLogVerifier(null);
        assertThrows(SignatureMissingException.class, () -> vVerifier.verify(vEmpty));
    }

    @Test
    void malformedSourcesRaiseReadException() throws Exception {
        DefaultServiceLogReader vReader = new DefaultServiceLogReader();
        // Rejected inputs: an empty source, an entry with no '=', and an entry with an empty
        // value.
        for (String vSource : new String[] {"", NL + "A=1, B", NL + "A=1, B="}) {
            assertThrows(ServiceLogReadException.class,
                    () -> vReader.read(new ByteArrayInputStream(vSource.getBytes())), vSource);
        }
        // The name ends at the first '=', the value keeps the rest.
        assertEquals("a=b", vReader.read(new ByteArrayInputStream((NL + "K=a=b").getBytes())).get("K").getValue());
    }

    @Test
    void hiddenEntryIsNotWritten() throws Exception {
        DefaultServiceLog vLog = new DefaultServiceLog();
        // Hidden entries are left out whether they come first or last, and no separator is left
        // behind, so the output is just the line separator and "A=1".
        vLog.add(new SecServiceLogEntry("HIDDEN", "x", false));
        vLog.add(new DefaultServiceLogEntry("A", "1"));
        vLog.add(new SecServiceLogEntry("HIDDEN_LAST", "y", false));
        ByteArrayOutputStream vOut = new ByteArrayOutputStream();
        new DefaultServiceLogWriter().write(vLog, vOut);
        assertEquals(NL + "A=1", vOut.toString());
    }

    @Test
    void secWriterWritesEscapedXmlToSlashFreeFile(@TempDir Path pDir) throws Exception {
        DefaultServiceLog vLog = new DefaultServiceLog();
        // The assertions place Timestamp first and UserID last under UnlockStation, and Outcome
        // last under Device.
        String[] vNames = {"Timestamp", "StationID", "UserID", "OEM", "IMEI", "OSPlatform", "OSVersion",
            "Outcome"};
        for (String vName : vNames) {
            vLog.add(new DefaultServiceLogEntry(vName, vName.equals("UserID") ? "a<b&c" : "v"));
        }
        // TIMESTAMP_FILE only feeds the file name: "2024/01" loses its slash and, with IMEI "v",
        // gives IMEI_v_202401.xml.
        vLog.add(new DefaultServiceLogEntry("TIMESTAMP_FILE", "2024/01"));
        SecServiceLogWriter vWriter = new SecServiceLogWriter();
        File vFile = vWriter.createFile(vLog, pDir.toString());
        assertEquals(pDir.resolve("IMEI_v_202401.xml").toFile(), vFile);
        assertTrue(vFile.isFile());

        ByteArrayOutputStream vOut = new ByteArrayOutputStream();
        vWriter.write(vLog, vOut);
        String vText = vOut.toString();
        assertTrue(vText.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + NL + "<UnlockResults>" + NL
                + "    <UnlockStation>" + NL + "        <Timestamp>v</Timestamp>"), vText);
        // The escaped UserID closes UnlockStation, and Device follows right after it.
        assertTrue(vText.contains("<UserID>a&lt;b&amp;c</UserID>" + NL + "    </UnlockStation>" + NL
                + "    <Device>"), vText);
        assertTrue(vText.endsWith("<Outcome>v</Outcome>" + NL + "    </Device>" + NL + "</UnlockResults>" + NL),
                vText);
    }
}
