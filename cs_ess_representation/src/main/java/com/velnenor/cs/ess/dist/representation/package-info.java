/**
 * XML representations of the server's answers. JAXB maps the annotated fields only.
 */
@XmlAccessorType(XmlAccessType.FIELD)
package com.velnenor.cs.ess.dist.representation;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
