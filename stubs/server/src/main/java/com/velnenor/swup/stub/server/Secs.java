/*
 * Stand-in for the content-distribution backend (ESS): not the real server, made for this
 * project's tests and local runs.
 */
package com.velnenor.swup.stub.server;

import com.velnenor.cs.ess.dist.representation.secs.SakeAuthenticateRequest;
import com.velnenor.cs.ess.dist.representation.secs.SakeAuthenticateResponse;
import com.velnenor.cs.ess.dist.representation.secs.SecsUnit;
import com.velnenor.cs.ess.dist.representation.secs.SignedRemoteUnlockRequest;
import com.velnenor.cs.ess.dist.representation.secs.SignedRemoteUnlockResponse;
import com.velnenor.cs.ess.dist.representation.secs.SimlockSignatureRequest;
import com.velnenor.cs.ess.dist.representation.secs.SimlockSignatureResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;

/**
 * The SECS signing of the stand-in: every answer is a SHA256withRSA signature, made with the
 * stand-in ESS/CDN key, over the UTF-8 text and bytes that the request binds together.
 * <ul>
 * <li>simlock signature: each unit comes back as its data followed by the signature of
 * IMEI + unit name + data;</li>
 * <li>SAKE authentication: the response is the signature of action name + challenge;</li>
 * <li>signed remote unlock: the unlock data are the signature of IMEI + production mode + system
 * info.</li>
 * </ul>
 */
final class Secs {

    private final PrivateKey aKey;

    /**
     * @param pPemFile the PKCS#8 PEM private key; text outside the BEGIN/END lines is ignored.
     * @throws IOException if it cannot be read.
     * @throws GeneralSecurityException if it is not an RSA key.
     */
    Secs(Path pPemFile) throws IOException, GeneralSecurityException {
        String vPem = Files.readString(pPemFile, StandardCharsets.US_ASCII);
        String vBase64 = vPem.substring(vPem.indexOf("-----BEGIN PRIVATE KEY-----") + 27,
                vPem.indexOf("-----END PRIVATE KEY-----"));
        aKey = KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(vBase64)));
    }

    SimlockSignatureResponse simlock(SimlockSignatureRequest pRequest) throws HttpError, GeneralSecurityException {
        checkImei(pRequest.getImei());
        if (pRequest.getSecsUnits() == null || pRequest.getSecsUnits().length == 0) {
            throw HttpError.badRequest("NO_SECS_UNITS");
        }
        SecsUnit[] vUnits = new SecsUnit[pRequest.getSecsUnits().length];
        for (int i = 0; i < vUnits.length; i++) {
            SecsUnit vUnit = pRequest.getSecsUnits()[i];
            byte[] vSignature = sign(text(pRequest.getImei()), text(vUnit.getUnitName()), vUnit.getUnitData());
            byte[] vSigned = Arrays.copyOf(vUnit.getUnitData(), vUnit.getUnitData().length + vSignature.length);
            System.arraycopy(vSignature, 0, vSigned, vUnit.getUnitData().length, vSignature.length);
            vUnits[i] = new SecsUnit(vUnit.getUnitName(), vSigned);
        }
        return new SimlockSignatureResponse(vUnits);
    }

    SakeAuthenticateResponse sake(SakeAuthenticateRequest pRequest) throws HttpError, GeneralSecurityException {
        if (pRequest.getAction() == null || pRequest.getChallenge() == null || pRequest.getChallenge().length == 0) {
            throw HttpError.badRequest("NO_CHALLENGE");
        }
        return new SakeAuthenticateResponse(sign(text(pRequest.getAction().name()), pRequest.getChallenge()));
    }

    SignedRemoteUnlockResponse unlock(SignedRemoteUnlockRequest pRequest) throws HttpError, GeneralSecurityException {
        checkImei(pRequest.getImei());
        if (pRequest.getProdMode() == null || pRequest.getSystemInfo() == null) {
            throw HttpError.badRequest("NO_SYSTEM_INFO");
        }
        return new SignedRemoteUnlockResponse(sign(text(pRequest.getImei()), text(pRequest.getProdMode().name()),
                pRequest.getSystemInfo()));
    }

    private byte[] sign(byte[]... pParts) throws GeneralSecurityException {
        Signature vSignature = Signature.getInstance("SHA256withRSA");
        vSignature.initSign(aKey);
        for (byte[] vPart : pParts) {
            vSignature.update(vPart);
        }
        return vSignature.sign();
    }

    private static byte[] text(String pText) {
        return pText.getBytes(StandardCharsets.UTF_8);
    }

    /** 15 digits whose last is the Luhn check digit of the others. */
    private static void checkImei(String pImei) throws HttpError {
        if (pImei == null || !pImei.matches("\\d{15}")) {
            throw HttpError.badRequest("INVALID_IMEI");
        }
        int vSum = 0;
        for (int i = 0; i < 15; i++) {
            int vDigit = pImei.charAt(14 - i) - '0';
            vSum += i % 2 == 0 ? vDigit : vDigit * 2 / 10 + vDigit * 2 % 10;
        }
        if (vSum % 10 != 0) {
            throw HttpError.badRequest("INVALID_IMEI");
        }
    }
}
