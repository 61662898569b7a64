/*
 * Carries out every create, fetch, update and remove request through one HibernateDelegator held
 * for the service's lifetime. Since RegistryServiceLookupHelper caches one instance per lookup
 * name, all callers of that name share this delegator.
 */
package com.bt.platform.services.business;

import com.bt.platform.domain.model.Entity;
import com.bt.platform.domain.model.EntityCollection;
import com.bt.platform.services.exceptions.ServiceException;
import com.bt.platform.services.persistence.hibernate.HibernateDelegator;

import java.util.Collections;

/**
 * The platform's business service: creates, fetches, updates and removes any entity that the
 * Hibernate mappings know. Several entities are written in one transaction.
 */
public class HibernateEntityService implements CreateService, FetchService, UpdateService, RemoveService {

    private final HibernateDelegator delegator = new HibernateDelegator(true);

    public void createEntity(Entity entity) throws ServiceException {
        // Wrapped in an immutable singleton so that a single entity takes the same collection path
        // as createEntities; removeEntity does the same.
        delegator.save(Collections.singleton(entity));
    }

    public void createEntities(EntityCollection entities) throws ServiceException {
        delegator.save(entities);
    }

    public void fetchEntity(Entity entity) throws ServiceException {
        // refresh fills the caller's own entity in place; nothing new is returned.
        delegator.refresh(entity);
    }

    public void updateEntity(Entity entity) throws ServiceException {
        delegator.update(entity);
    }

    public void removeEntity(Entity entity) throws ServiceException {
        delegator.delete(Collections.singleton(entity));
    }

    public void removeEntities(EntityCollection entities) throws ServiceException {
        delegator.delete(entities);
    }
}
