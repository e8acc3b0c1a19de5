package com.velnenor.swup.ecs.communication.api;

import java.util.Optional;

/**
 * The environment the ESS server runs in.
 */
public interface ServerInfo {

    /**
     * @return the environment's name to show to the user, or empty for the production environment.
     */
    Optional<String> getEnvironmentNameToDisplay();
}
