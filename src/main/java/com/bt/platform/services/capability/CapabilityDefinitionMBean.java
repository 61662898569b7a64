package com.bt.platform.services.capability;

import java.util.List;

/**
 * Where the platform's capabilities are defined: the locations of the event definitions and of
 * the process definitions.
 */
public interface CapabilityDefinitionMBean {

    public List<String> getEventDefinition();

    public List<String> getProcessDefinitions();
}
