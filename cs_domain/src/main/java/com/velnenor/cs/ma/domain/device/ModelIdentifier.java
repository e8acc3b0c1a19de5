package com.velnenor.cs.ma.domain.device;

/**
 * Something that identifies the model of a device: a TAC, a manufacturer code or a model name.
 */
public interface ModelIdentifier {

    /**
     * @return the identifying value as the server sends it.
     */
    String getValue();
}
