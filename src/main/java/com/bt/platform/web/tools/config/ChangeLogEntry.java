/*
 * Identifies one changed configuration file by its location and type. Equality and hash use only
 * the location, so two entries for the same file with different types count as equal. The type can
 * also be set and read as its string code, such as "RuleDef", through ConfigurationType; an
 * unknown code sets a null type.
 */
package com.bt.platform.web.tools.config;

import java.io.Serializable;

public class ChangeLogEntry implements Serializable {
	private String configLocation;
	private ConfigurationType type;

	public ChangeLogEntry(String configLocation, ConfigurationType type) {
		this.configLocation = configLocation;
		this.type = type;
	}

	public ChangeLogEntry() {

	}

	public String getConfigLocation() {
		return configLocation;
	}

	public void setConfigLocation(String configLocation) {
		this.configLocation = configLocation;
	}

	public void setConfigType(String configType) {
		this.type = ConfigurationType.configType(configType);
	}

	public String getConfigType() {
		return this.type.getConfigType();
	}

	public ConfigurationType getType() {
		return type;
	}

	public String toString() {
		return this.configLocation;
	}

	public int hashCode() {
		return this.configLocation.hashCode();
	}

	public boolean equals(Object o) {
		if (o instanceof ChangeLogEntry) {
			if (o == null) {
				return false;
			} else {
				return ((ChangeLogEntry) o).getConfigLocation().equals(configLocation);
			}
		} else {
			return false;
		}
	}

}
