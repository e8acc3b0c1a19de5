package com.velnenor.cs.ess.dist.representation;

import jakarta.xml.bind.annotation.XmlAttribute;

/**
 * A link to a resource on the server, written as the attributes of a link element:
 * {@code <link rel="..." href="..." type="..."/>}.
 */
public class Link {

    @XmlAttribute(name = "rel")
    private String aRel;

    @XmlAttribute(name = "href")
    private String aHref;

    @XmlAttribute(name = "type")
    private String aType;

    /**
     * For JAXB.
     */
    private Link() {
        // Filled in by JAXB.
    }

    /**
     * Creates the representation to send.
     *
     * @param pRel the relation of the resource to the linking one.
     * @param pHref the absolute address of the resource.
     * @param pType the media type of the resource.
     */
    public Link(String pRel, String pHref, String pType) {
        aRel = pRel;
        aHref = pHref;
        aType = pType;
    }

    /**
     * @return the relation of the resource to the linking one.
     */
    public String getRel() {
        return aRel;
    }

    /**
     * @return the absolute address of the resource.
     */
    public String getHref() {
        return aHref;
    }

    /**
     * @return the media type of the resource.
     */
    public String getType() {
        return aType;
    }
}
