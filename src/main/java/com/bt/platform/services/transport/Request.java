package com.bt.platform.services.transport;

import java.io.Serializable;

/**
 * A message for an external system. A failed message keeps it, so it is serializable.
 */
public interface Request extends Serializable {

    public Serializable getRequestData();
}
