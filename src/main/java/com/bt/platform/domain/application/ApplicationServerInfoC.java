/*
 * Immutable holder of host, plain and secure ports and domain, all set once by the constructor and
 * never checked, so a null host or an out-of-range port passes through unchanged; its final String
 * and int fields let it serialize whole.
 */
package com.bt.platform.domain.application;

import java.io.Serializable;

/**
 * Where this application server listens, as read from the server settings.
 */
public class ApplicationServerInfoC implements Serializable {

    private final String host;
    private final int port;
    private final int securePort;
    private final String domain;

    public ApplicationServerInfoC(String host, int port, int securePort, String domain) {
        this.host = host;
        this.port = port;
        this.securePort = securePort;
        this.domain = domain;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public int getSecurePort() {
        return securePort;
    }

    public String getDomain() {
        return domain;
    }
}
