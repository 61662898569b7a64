package com.bt.platform.services.config;

/**
 * The configuration stores by scheme: "file" (files under the install.root folder), and "dbrule"
 * and "dbprocess" (rule and process definitions in the platform's database).
 */
public class ConfigurationStoreFactory {

    private static final ConfigurationStoreFactory instance = new ConfigurationStoreFactory();

    public static ConfigurationStoreFactory getInstance() {
        return instance;
    }

    public ConfigurationStore getConfigurationStore(String scheme) throws ConfigurationStoreException {
        if ("file".equals(scheme)) {
            return new FileConfigurationStore();
        }
        if ("dbrule".equals(scheme) || "dbprocess".equals(scheme)) {
            return new DBConfigurationStore(scheme);
        }
        throw new ConfigurationStoreException("No configuration store for the scheme " + scheme, null);
    }
}
