/*
 * Contract for deleting entities singly or as a collection; HibernateEntityService deletes both
 * through its delegator.
 */
package com.bt.platform.services.business;

import com.bt.platform.domain.model.Entity;
import com.bt.platform.domain.model.EntityCollection;
import com.bt.platform.services.exceptions.ServiceException;

public interface RemoveService extends BusinessService {

    public void removeEntity(Entity entity) throws ServiceException;

    public void removeEntities(EntityCollection entities) throws ServiceException;
}
