/*
 * Stand-in for the maker's analytics client library (GAUS): not the real library, written for this
 * project from what com.velnenor.swup.ub.gaus.impl calls.
 */
package com.sony.gaus.client.data;

/**
 * The product's credentials: the access key is sent at registration, the secret key only signs it.
 *
 * @param accessKey the access key.
 * @param secretKey the secret key.
 */
public record GausProductCredentials(String accessKey, String secretKey) {
}
