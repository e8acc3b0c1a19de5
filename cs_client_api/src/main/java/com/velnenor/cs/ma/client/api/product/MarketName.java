package com.velnenor.cs.ma.client.api.product;

/**
 * A name a product is sold under, read from the UI resource configuration.
 */
public class MarketName {
}
