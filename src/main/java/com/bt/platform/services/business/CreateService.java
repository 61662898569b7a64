/*
 * Contract for storing new entities singly or as a collection; HibernateEntityService routes both
 * to one delegator save.
 */
package com.bt.platform.services.business;

import com.bt.platform.domain.model.Entity;
import com.bt.platform.domain.model.EntityCollection;
import com.bt.platform.services.exceptions.ServiceException;

public interface CreateService extends BusinessService {

    public void createEntity(Entity entity) throws ServiceException;

    public void createEntities(EntityCollection entities) throws ServiceException;
}
