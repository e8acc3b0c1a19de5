/*
 * Translates the user authorities of the ECS representation into the API's UserAuthority values.
 * It is a stateless static mapping.
 */
package com.velnenor.swup.ecs.communication.impl.representations;

import com.velnenor.cs.ess.dist.representation.userauthority.UserAuthorityInfo;
import com.velnenor.swup.ecs.communication.api.UserAuthority;

import java.util.ArrayList;
import java.util.List;

public final class ECSUserAuthortiesTranslator
{
    private ECSUserAuthortiesTranslator()
    {
        // empty
    }

    /**
     * Goes through the authorities in their given order and adds one API value for each recognised
     * source value. The result is a new mutable list. Duplicates in the input stay duplicated, and
     * an empty input gives an empty list.
     */
    public static List<UserAuthority> translateAuthorities( UserAuthorityInfo pAuthorityInfo )
    {
        UserAuthorityInfo vUserAuthorityInfo = pAuthorityInfo;
        List<UserAuthority> vAuthorities = new ArrayList<>();
        for( com.velnenor.cs.ess.dist.representation.userauthority.UserAuthority vUserAuthority :
             vUserAuthorityInfo.getAuthorites() )
        {
            // Five source values have a case here. Any value without a case adds nothing, so it is
            // silently dropped from the result.
            switch( vUserAuthority )
            {
                case USER_FLASH_LOCAL_FILES:
                {
                    vAuthorities.add( UserAuthority.FLASH_LOCAL_FILES );
                    break;
                }
                case USER_EXTRACT_SERVICE_FILES:
                {
                    vAuthorities.add( UserAuthority.EXTRACT_SERVICE_FILES );
                    break;
                }
                case USER_IDENTIFICATION_EDITOR:
                {
                    vAuthorities.add( UserAuthority.IDENTIFICATION_EDITOR );
                    break;
                }
                case BLOCK_MODIFIED_DEVICES_CS:
                {
                    vAuthorities.add( UserAuthority.BLOCK_MODIFIED_DEVICES_CS );
                    break;
                }
                case SERVICE_ACTIVATE:
                {
                    vAuthorities.add( UserAuthority.SERVICE_ACTIVATE );
                    break;
                }
            }
        }

        return vAuthorities;
    }
}
