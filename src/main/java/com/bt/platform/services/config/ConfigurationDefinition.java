package com.bt.platform.services.config;

/**
 * A definition that a configuration store keeps: a rule definition or a process definition, under
 * a name, read from a location.
 */
public interface ConfigurationDefinition {

    public String getName();

    public void setName(String name);

    public void setLocationUrl(String locationUrl);
}
