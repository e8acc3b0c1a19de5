package com.velnenor.swup.ecs.communication.impl.representations.service.builders;

/**
 * Helpers for building product services; the generic ones cover everything product services
 * need.
 */
public class ECSProductServiceFactoryUtils extends ECSGenericFactoryUtils {
}
