package com.bt.platform.domain.model;

import java.util.Collection;

/**
 * A group of entities of one entity name, handled in one request.
 */
public interface EntityCollection extends Collection {

    public String getEntityName();
}
