/*
 * Mutable holder for one key/value entry of a service configuration, with the key bound to an XML
 * element for JAXB binding.
 */
package com.velnenor.swup.ecs.communication.api.service;

import jakarta.xml.bind.annotation.XmlElement;

/**
 * Data structure of an Entry in the ServiceConfig part from ECS.
 */
public class ECSServiceConfigEntryRepresentation
{
    private String aStringKey;

    private String aValue;

    public ECSServiceConfigEntryRepresentation( String pStringKey, String pEntryValue )
    {
        aStringKey = pStringKey;
        aValue = pEntryValue;
    }

    /**
     * JAXB maps this property to the element named stringvaluekey, marked required, instead of a
     * name derived from the getter.
     */
    @XmlElement( name = "stringvaluekey", required = true )
    public String getStringKey()
    {
        return aStringKey;
    }

    public void setStringKey( String pStringKey )
    {
        aStringKey = pStringKey;
    }

    /**
     * No setter is declared, so only the constructor sets the value.
     */
    public String getValue()
    {
        return aValue;
    }
}
