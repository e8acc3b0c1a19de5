package com.velnenor.cs.ess.dist.representation.rca;

/**
 * The JSON answer of {@code GET /api/rca/credentials}: the credentials for uploading RCA data,
 * {@code {"username": "...", "password": "..."}}.
 *
 * @param username the upload user name.
 * @param password the upload password.
 */
public record RcaCredentialsRepresentation(String username, String password) {
}
