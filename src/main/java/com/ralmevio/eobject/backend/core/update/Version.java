package com.ralmevio.eobject.backend.core.update;

import java.io.Serializable;

/**
 * Version an update starts from or leads to.
 */
public class Version implements Serializable {

    /**
     * Version id kept fixed; change it only when the serialized form changes.
     */
    private static final long serialVersionUID = 1L;
}
