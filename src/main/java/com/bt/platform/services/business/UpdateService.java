/*
 * Contract for writing an entity's changed state; HibernateEntityService passes it to its
 * delegator's update.
 */
package com.bt.platform.services.business;

import com.bt.platform.domain.model.Entity;
import com.bt.platform.services.exceptions.ServiceException;

public interface UpdateService extends BusinessService {

    public void updateEntity(Entity entity) throws ServiceException;
}
