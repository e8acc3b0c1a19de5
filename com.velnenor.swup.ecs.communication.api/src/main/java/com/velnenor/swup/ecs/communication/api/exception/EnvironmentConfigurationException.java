package com.velnenor.swup.ecs.communication.api.exception;

/**
 * Exception to be thrown when there's an error in the Environment Configuration.
 */
public class EnvironmentConfigurationException extends ESSException
{

    private static final long serialVersionUID = 1L;

    /**
     * Creates a new EnvironmentConfigurationException.
     *
     * @param pMsg The error message.
     */
    public EnvironmentConfigurationException( String pMsg )
    {
        // There is only a message constructor, so no cause can be attached here.
        super( pMsg );
    }

}
