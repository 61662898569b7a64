/*
 * Lists the configuration kinds a change entry can carry, each with the short string code used
 * when entries are written and read. The static block fills a code-to-constant map once at class
 * load, so configType("EventDef") returns EVENT_DEFINITION while an unknown or null code returns
 * null. toString also returns the code.
 */
package com.bt.platform.web.tools.config;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum ConfigurationType {
	PROCESS_DEFINITION("ProcessDef"), RULE_DEFINITION("RuleDef"), CAPABILITY_DEFINITION(
			"CapabilityDef"), EVENT_DEFINITION("EventDef"), XML_MAPPING_DEFINITION(
					"XMLMappingDef");

	private final String configType;

	ConfigurationType(String configType) {
		this.configType = configType;
	}

	public String getConfigType() {
		return this.configType;
	}

	private static final Map<String, ConfigurationType> lookup = new HashMap<String, ConfigurationType>(
			8);

	static {
		for (ConfigurationType c : EnumSet.allOf(ConfigurationType.class)) {
			lookup.put(c.getConfigType(), c);
		}
	}

	// This method can be used for reverse lookup purpose
	public static ConfigurationType configType(String configType) {
		return lookup.get(configType);
	}

	public String toString() {
		return this.configType;
	}
}
