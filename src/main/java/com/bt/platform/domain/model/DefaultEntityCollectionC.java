/*
 * An ArrayList tagged with the entity name that EntityCollection asks for; the name is never
 * checked, and the second constructor copies the given elements into the list.
 */
package com.bt.platform.domain.model;

import java.util.ArrayList;
import java.util.Collection;

public class DefaultEntityCollectionC extends ArrayList implements EntityCollection {

    private String entityName;

    public DefaultEntityCollectionC(String entityName) {
        this.entityName = entityName;
    }

    public DefaultEntityCollectionC(String entityName, Collection entities) {
        super(entities);
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }
}
