/*
 * Stand-in for the maker's analytics client library (GAUS): not the real library, written for this
 * project from what com.velnenor.swup.ub.gaus.impl calls.
 */
package com.sony.gaus.client.data;

/**
 * The key the client is given for its server, named by its key id; the id is sent at registration.
 *
 * @param kid the key id.
 * @param publicKey the key, Base64.
 */
public record GausClientPublicKey(String kid, String publicKey) {
}
