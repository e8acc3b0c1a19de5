package com.velnenor.cs.ma.client.api.product;

/**
 * The products that the client currently works with, kept by the ProductMetadataService.
 */
public interface ProductRepository {
}
