package com.bt.platform.domain.model;

import java.io.Serializable;

/**
 * Marker for the application's domain objects that travel through the XML endpoint.
 */
public interface Entity extends Serializable {
}
