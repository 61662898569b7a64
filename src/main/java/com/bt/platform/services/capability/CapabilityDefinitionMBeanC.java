/*
 * Each getter reads its property again, with no default, and wraps the result with Arrays.asList,
 * so the list is fixed-size and callers cannot add or remove items. CapabilityManager walks
 * getEventDefinition to load each location in turn.
 */
package com.bt.platform.services.capability;

import com.bt.platform.utils.config.AbstractPropertyDescriptorMBean;
import com.bt.platform.utils.utilities.StringUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Capability settings (config/CapabilityDefinition.properties): event.definitions and
 * process.definitions, each a comma-separated list of locations.
 */
public class CapabilityDefinitionMBeanC extends AbstractPropertyDescriptorMBean implements CapabilityDefinitionMBean {

    public CapabilityDefinitionMBeanC() {
        super("config.CapabilityDefinition", "platform.capability.CapabilityDefinitionMBean");
    }

    public List<String> getEventDefinition() {
        return Arrays.asList(StringUtils.toStringArray(getProperty("event.definitions", null)));
    }

    public List<String> getProcessDefinitions() {
        return Arrays.asList(StringUtils.toStringArray(getProperty("process.definitions", null)));
    }
}
