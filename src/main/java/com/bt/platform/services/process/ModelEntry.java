package com.bt.platform.services.process;

/**
 * One stored attribute of a process instance's model.
 */
public interface ModelEntry {

    public String getModelName();

    public String getModelValue();

    public String getModelClassName();

    public String getModelIdentifier();
}
