/*
 * Process-wide registry that builds services by reflection from their class names and keeps them
 * in a cache. Every typed getter goes through one synchronized lookup, so all getters share the
 * cache and a name gives one instance however many getters ask.
 */
package com.bt.platform.services;

import com.bt.platform.services.business.BusinessService;
import com.bt.platform.services.business.CreateService;
import com.bt.platform.services.business.FetchService;
import com.bt.platform.services.business.RemoveService;
import com.bt.platform.services.business.UpdateService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands out the registry of services. A lookup name is the class name of the service; the
 * service is made once, on its first lookup, with the context class loader.
 */
public final class RegistryServiceLookupHelper {

    private static final RegistryService registryService = new LocalRegistryService();

    private RegistryServiceLookupHelper() {
    }

    public static RegistryService getRegistryService() {
        return registryService;
    }

    private static class LocalRegistryService implements RegistryService {

        private final Map<String, Object> services = new ConcurrentHashMap<String, Object>();

        /**
         * Synchronized so that two threads looking up a new name at once cannot build two
         * instances. A null name fails in ConcurrentHashMap.get with NullPointerException, before
         * the try.
         */
        private synchronized Object lookup(String lookupName) {
            Object service = services.get(lookupName);
            if (service == null) {
                try {
                    // Needs an accessible no-argument constructor; any failure to load or build
                    // the class becomes IllegalArgumentException, and nothing is cached, so the
                    // next lookup tries again.
                    service = Class.forName(lookupName, true, Thread.currentThread().getContextClassLoader())
                            .getDeclaredConstructor().newInstance();
                } catch (Exception e) {
                    throw new IllegalArgumentException("No service under the lookup name " + lookupName, e);
                }
                // Cached before the caller casts, so a ClassCastException in a getter still leaves
                // the instance stored for later lookups.
                services.put(lookupName, service);
            }
            return service;
        }

        public BusinessService getBusinessService(String lookupName) {
            return (BusinessService) lookup(lookupName);
        }

        public CreateService getCreateService(String lookupName) {
            return (CreateService) lookup(lookupName);
        }

        public FetchService getFetchService(String lookupName) {
            return (FetchService) lookup(lookupName);
        }

        public RemoveService getRemoveService(String lookupName) {
            return (RemoveService) lookup(lookupName);
        }

        public UpdateService getUpdateService(String lookupName) {
            return (UpdateService) lookup(lookupName);
        }
    }
}
