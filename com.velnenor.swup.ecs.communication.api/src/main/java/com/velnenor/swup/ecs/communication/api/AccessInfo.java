package com.velnenor.swup.ecs.communication.api;

import com.velnenor.cs.ess.dist.representation.accessinfo.AccessArea;

import java.util.List;

/**
 * ECS access info.
 */
public class AccessInfo {
    /**
     * The list is kept by reference and never copied, so later changes to the caller's list show
     * up here and in isInternal and toString.
     */
    private final List<AccessArea> aAccessAreas;
    private final String aDeveloperWorldUser;

    /**
     * Creates an access info object with the input parameters.
     *
     * @param pAccessAreas The range(s) of information ECS can access
     * @param pDeveloperWorldUser The Developer World user that is authenticating the ECS user
     */
    public AccessInfo(List<AccessArea> pAccessAreas, String pDeveloperWorldUser) {
        aAccessAreas = pAccessAreas;
        aDeveloperWorldUser = pDeveloperWorldUser;
    }

    /**
     * Gets the access areas.
     *
     * @return The range(s) of information ECS can access
     */
    public List<AccessArea> getAccessAreas() {
        return aAccessAreas;
    }

    /**
     * Gets the Developer World user that is authenticating the ECS user.
     *
     * @return The Developer World user
     */
    public String getDeveloperWorldUser() {
        return aDeveloperWorldUser;
    }

    /**
     * Checks if the user is internal.
     *
     * @return true if internal user
     */
    public boolean isInternal() {
        // Returns true at the first INTERNAL area. An empty list gives false, and a null list
        // throws NullPointerException.
        for (AccessArea vAccessArea : getAccessAreas()) {
            switch (vAccessArea) {
            case INTERNAL:
                return true;
            default:
                continue;
            }
        }
        return false;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Starting from null lets the first name go in without a leading separator, so [A, B]
        // becomes "A, B". An empty list leaves it null, which prints as "null" inside the
        // brackets.
        String vAccessAreas = null;
        for (AccessArea vAccessArea : getAccessAreas()) {
            if (vAccessAreas == null) {
                vAccessAreas = vAccessArea.name();
            } else {
                vAccessAreas = vAccessAreas + ", " + vAccessArea.name();
            }
        }
        return String.format("AccessArea(s)[%s], DeveloperWorld user[%s]", vAccessAreas, getDeveloperWorldUser());
    }
}
