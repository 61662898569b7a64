/*
 * Read-only view of the server's listen host, plain and secure ports, and application domain.
 */
package com.bt.platform.utils.config.server;

/**
 * Where this application server listens.
 */
public interface ServerMBean {

    public String getListenHost();

    public int getListenPort();

    public int getSecureListenPort();

    public String getApplicationDomain();
}
