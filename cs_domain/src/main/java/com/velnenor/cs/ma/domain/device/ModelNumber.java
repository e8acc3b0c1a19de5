package com.velnenor.cs.ma.domain.device;

/**
 * A number that a device carries and that names its model: a TAC or a manufacturer code.
 */
public interface ModelNumber {

    /**
     * @return the number as the server sends it.
     */
    String getValue();
}
