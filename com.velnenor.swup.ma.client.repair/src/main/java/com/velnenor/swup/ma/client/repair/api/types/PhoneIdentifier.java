/*
 * Immutable value grouping a phone's IMEI, ESN and MEID identifier strings.
 */
package com.velnenor.swup.ma.client.repair.api.types;

public record PhoneIdentifier(String imeiNumber, String esnNumber, String meid)
{}
