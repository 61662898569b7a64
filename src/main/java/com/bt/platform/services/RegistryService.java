/*
 * Typed access to business services by lookup name, with one getter for each kind of service.
 * RegistryServiceLookupHelper resolves every getter through one shared cache, so a name yields the
 * same instance whichever getter asks.
 */
package com.bt.platform.services;

import com.bt.platform.services.business.BusinessService;
import com.bt.platform.services.business.CreateService;
import com.bt.platform.services.business.FetchService;
import com.bt.platform.services.business.RemoveService;
import com.bt.platform.services.business.UpdateService;

/**
 * Finds services by their lookup names.
 */
public interface RegistryService {

    public BusinessService getBusinessService(String lookupName);

    public CreateService getCreateService(String lookupName);

    public FetchService getFetchService(String lookupName);

    public RemoveService getRemoveService(String lookupName);

    public UpdateService getUpdateService(String lookupName);
}
