package com.bt.platform.services.application;

/**
 * Entry into the application for one request: the entity name that the request works on, held for
 * the current thread.
 */
public final class ApplicationGateway {

    private static final ThreadLocal<String> entityName = new ThreadLocal<String>();

    private ApplicationGateway() {
    }

    public static void enter(String name) {
        entityName.set(name);
    }

    public static void enter() {
        entityName.remove();
    }

    /** The entity name of the current request, or null. */
    public static String getEntityName() {
        return entityName.get();
    }
}
