package com.bt.platform.services.business;

import com.bt.platform.domain.model.Entity;
import com.bt.platform.services.exceptions.ServiceException;

public interface FetchService extends BusinessService {

    /** Fills the given entity, found by the identifier it holds, with its stored state. */
    public void fetchEntity(Entity entity) throws ServiceException;
}
