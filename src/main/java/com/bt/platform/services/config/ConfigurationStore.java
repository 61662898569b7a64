package com.bt.platform.services.config;

import java.util.List;

/**
 * Where configuration definitions are kept, by location, as their XML.
 */
public interface ConfigurationStore {

    public void storeConfiguration(String location, ConfigurationDefinition definition)
            throws ConfigurationStoreException;

    /** The stored definition at the location; null when there is none. */
    public ConfigurationDefinition loadConfiguration(String location) throws ConfigurationStoreException;

    public List<ConfigurationDefinition> loadConfigurations() throws ConfigurationStoreException;
}
