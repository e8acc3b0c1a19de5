/*
 * Stand-in for the content-distribution backend (ESS): not the real server, made for this
 * project's tests and local runs.
 */
package com.velnenor.swup.stub.server;

import com.velnenor.cs.ess.dist.representation.accessinfo.AccessArea;
import com.velnenor.cs.ess.dist.representation.userauthority.UserAuthority;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

/**
 * The user accounts of the stand-in, read from {@code users.txt}, and what is issued to them:
 * e-mail verification tokens and elevated access tokens. Changes stay in memory; the file is
 * never written.
 */
final class Accounts {

    private static final String MODHEX = "[cbdefghijklnrtuv]";

    /** One account. */
    static final class User {
        private final String aLogin;
        private String aPassword;
        private String aState;
        private final List<AccessArea> aAreas;
        private final List<UserAuthority> aAuthorities;
        private Instant aPasswordValidUntil;
        private final Instant aVerifyEmailBy;
        private final String aKeyId;
        private String aEmailToken;

        private User(String[] pFields) {
            aLogin = pFields[0];
            aPassword = pFields[1];
            aState = pFields[2];
            aAreas = list(pFields[3], AccessArea::valueOf);
            aAuthorities = list(pFields[4], UserAuthority::valueOf);
            aPasswordValidUntil = date(pFields[5]);
            aVerifyEmailBy = date(pFields[6]);
            aKeyId = "-".equals(pFields[7]) ? null : pFields[7];
        }

        String getLogin() {
            return aLogin;
        }

        List<AccessArea> getAreas() {
            return aAreas;
        }

        List<UserAuthority> getAuthorities() {
            return aAuthorities;
        }

        /** Seconds until the password expires. */
        long getPasswordExpiresIn() {
            return Duration.between(Instant.now(), aPasswordValidUntil).toSeconds();
        }

        /** Seconds left to verify the e-mail address, or null when it is verified. */
        Long getEmailExpiresIn() {
            return aVerifyEmailBy == null ? null : Duration.between(Instant.now(), aVerifyEmailBy).toSeconds();
        }

        /** Why the account is refused now, or null when it is not. */
        private String getRefusal() {
            if (!"ACTIVE".equals(aState)) {
                return aState;
            }
            if (getPasswordExpiresIn() <= 0) {
                return "EXPIRED_PASSWORD";
            }
            Long vEmailExpiresIn = getEmailExpiresIn();
            return vEmailExpiresIn != null && vEmailExpiresIn <= 0 ? "EMAIL_NOT_VERIFIED" : null;
        }
    }

    /** An elevated access token and what it was issued to. */
    private record Token(String login, String clientInstallId, Instant validUntil) {
    }

    private final Map<String, User> aUsers = new HashMap<>();
    private final Map<String, Token> aTokens = new HashMap<>();
    private final Set<String> aUsedOtps = new HashSet<>();
    private final long aPasswordValidityDays;
    private final long aTokenValidityMinutes;

    /**
     * @param pUsersFile the accounts, one a line: login|password|state|areas|authorities|password
     *        valid until|e-mail to verify by|security key id.
     * @param pPasswordValidityDays how long a changed password is valid.
     * @param pTokenValidityMinutes how long an elevated access token is valid.
     * @throws IOException if the file cannot be read.
     */
    Accounts(Path pUsersFile, long pPasswordValidityDays, long pTokenValidityMinutes) throws IOException {
        for (String vLine : Files.readAllLines(pUsersFile, StandardCharsets.UTF_8)) {
            if (!vLine.isBlank() && !vLine.startsWith("#")) {
                User vUser = new User(vLine.trim().split("\\|"));
                aUsers.put(vUser.aLogin, vUser);
            }
        }
        aPasswordValidityDays = pPasswordValidityDays;
        aTokenValidityMinutes = pTokenValidityMinutes;
    }

    /**
     * Checks a login.
     *
     * @param pLogin the login.
     * @param pPassword the password.
     * @param pAllowed refusals that the call allows, such as EXPIRED_PASSWORD for a password
     *        change.
     * @return the user.
     * @throws HttpError 401 with INVALID_CREDENTIALS or the account's refusal.
     */
    synchronized User login(String pLogin, String pPassword, Set<String> pAllowed) throws HttpError {
        User vUser = aUsers.get(pLogin);
        if (vUser == null || !vUser.aPassword.equals(pPassword)) {
            throw HttpError.unauthorized("INVALID_CREDENTIALS");
        }
        String vRefusal = vUser.getRefusal();
        if (vRefusal != null && !pAllowed.contains(vRefusal)) {
            throw HttpError.unauthorized(vRefusal);
        }
        return vUser;
    }

    /**
     * Changes a password. The new one must have at least 8 characters and differ from the old one.
     * It clears a forced change and is valid for the configured days.
     *
     * @param pUser the user.
     * @param pPassword the new password.
     * @throws HttpError 400 INSUFFICIENT_COMPLEXITY or RECENTLY_USED.
     */
    synchronized void changePassword(User pUser, String pPassword) throws HttpError {
        if (pPassword == null || pPassword.length() < 8) {
            throw HttpError.badRequest("INSUFFICIENT_COMPLEXITY");
        }
        if (pPassword.equals(pUser.aPassword)) {
            throw HttpError.badRequest("RECENTLY_USED");
        }
        pUser.aPassword = pPassword;
        if ("FORCE_CHANGE".equals(pUser.aState)) {
            pUser.aState = "ACTIVE";
        }
        pUser.aPasswordValidUntil = Instant.now().plus(Duration.ofDays(aPasswordValidityDays));
    }

    /**
     * Issues a new e-mail verification token; the mail that would carry it is printed.
     *
     * @param pUser the user.
     * @return the address the token went to (the login).
     * @throws HttpError 400 EMAIL_ALREADY_VERIFIED.
     */
    synchronized String requestEmailVerification(User pUser) throws HttpError {
        if (pUser.aVerifyEmailBy == null) {
            throw HttpError.badRequest("EMAIL_ALREADY_VERIFIED");
        }
        pUser.aEmailToken = UUID.randomUUID().toString();
        System.out.println("Mail to " + pUser.aLogin + ": e-mail verification token " + pUser.aEmailToken);
        return pUser.aLogin;
    }

    /**
     * Issues an elevated access token for a one-time password of the user's security key: 44
     * modhex characters that start with the key's id, each accepted once.
     *
     * @param pUser the user.
     * @param pOtp the one-time password.
     * @param pClientInstallId the client installation the token is for.
     * @return the token.
     * @throws HttpError 401 INVALID_OTP.
     */
    synchronized String issueToken(User pUser, String pOtp, String pClientInstallId) throws HttpError {
        if (pOtp == null || pUser.aKeyId == null || pClientInstallId == null || !pOtp.matches(MODHEX + "{44}")
                || !pOtp.startsWith(pUser.aKeyId) || !aUsedOtps.add(pOtp)) {
            throw HttpError.refused("INVALID_OTP");
        }
        String vToken = UUID.randomUUID().toString();
        aTokens.put(vToken, new Token(pUser.aLogin, pClientInstallId,
                Instant.now().plus(Duration.ofMinutes(aTokenValidityMinutes))));
        return vToken;
    }

    /**
     * Checks that a token was issued to this user and client installation and is still valid.
     *
     * @param pUser the user.
     * @param pToken the token.
     * @param pClientInstallId the client installation.
     * @throws HttpError 401 INVALID_TOKEN.
     */
    synchronized void checkToken(User pUser, String pToken, String pClientInstallId) throws HttpError {
        Token vToken = pToken == null ? null : aTokens.get(pToken);
        if (vToken == null || !vToken.login().equals(pUser.aLogin)
                || !vToken.clientInstallId().equals(pClientInstallId) || vToken.validUntil().isBefore(Instant.now())) {
            throw HttpError.refused("INVALID_TOKEN");
        }
    }

    private static Instant date(String pValue) {
        return "-".equals(pValue) ? null : LocalDate.parse(pValue).atStartOfDay(ZoneOffset.UTC).toInstant();
    }

    private static <T> List<T> list(String pValue, Function<String, T> pParser) {
        List<T> vList = new ArrayList<>();
        if (!"-".equals(pValue)) {
            for (String vName : pValue.split(",")) {
                vList.add(pParser.apply(vName.trim()));
            }
        }
        return vList;
    }
}
