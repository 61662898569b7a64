/*
 * Checked exception that the change-log operations use to report and wrap failures.
 */
package com.bt.platform.web.tools.config;

public class ConfigurationChangeException extends Exception {

	public ConfigurationChangeException(Exception cause) {
		super(cause);
	}

	public ConfigurationChangeException(String message, Exception cause) {
		super(message, cause);
	}

	public ConfigurationChangeException(String message) {
		super(message);
	}

}
