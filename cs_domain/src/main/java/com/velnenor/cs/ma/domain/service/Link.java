package com.velnenor.cs.ma.domain.service;

/**
 * A link the server gives to a resource: its relation, its absolute address and its media type.
 */
public class Link {

    private final String aRel;
    private final String aHref;
    private final String aType;

    /**
     * @param pRel the relation of the resource to the one that links it.
     * @param pHref the absolute address of the resource.
     * @param pType the media type of the resource.
     */
    public Link(String pRel, String pHref, String pType) {
        aRel = pRel;
        aHref = pHref;
        aType = pType;
    }

    /**
     * @return the relation.
     */
    public String getRel() {
        return aRel;
    }

    /**
     * @return the absolute address.
     */
    public String getHref() {
        return aHref;
    }

    /**
     * @return the media type.
     */
    public String getType() {
        return aType;
    }

    @Override
    public String toString() {
        return "Link[rel=" + aRel + ", href=" + aHref + ", type=" + aType + "]";
    }
}
