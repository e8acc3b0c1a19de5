package com.velnenor.swup.ecs.communication.api.service;

import com.velnenor.cs.ess.shared.service.DeviceProblem;

import java.util.List;

/**
 * The result of matching a device at ESS.
 */
public interface ECSMatchResult {

    /**
     * @return the services that match the device.
     */
    List<ECSAbstractServiceInfoRepresentation> getAbstractServices();

    /**
     * @return the problem ESS found with the device, or null.
     */
    DeviceProblem getDeviceProblem();
}
