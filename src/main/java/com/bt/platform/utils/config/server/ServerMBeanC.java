/*
 * Reads the server settings from the descriptor's properties, and gives fixed fallbacks for the
 * host and both ports.
 */
package com.bt.platform.utils.config.server;

import com.bt.platform.utils.config.AbstractPropertyDescriptorMBean;

/**
 * Server settings: listen.host, listen.port, secure.listen.port and application.domain.
 */
public class ServerMBeanC extends AbstractPropertyDescriptorMBean implements ServerMBean {

    public ServerMBeanC(String name, String objectName, ClassLoader loader) {
        super(name, objectName, loader);
    }

    public String getListenHost() {
        return getProperty("listen.host", "localhost");
    }

    public int getListenPort() {
        // The value is trimmed before parsing, so " 9090 " gives 9090; text that is not a number
        // throws NumberFormatException.
        return Integer.parseInt(getProperty("listen.port", "8080").trim());
    }

    public int getSecureListenPort() {
        return Integer.parseInt(getProperty("secure.listen.port", "8443").trim());
    }

    public String getApplicationDomain() {
        // The fallback passed is null, so no domain is made up when the key is unset.
        return getProperty("application.domain", null);
    }
}
