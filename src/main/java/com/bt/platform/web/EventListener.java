package com.bt.platform.web;

/**
 * Listener bound to an event type. It can stop later listeners by setting stopEventPropagation on
 * the event.
 */
public interface EventListener {

    /* event property to get the Registry service */
    public static final String REGISTRY_SERVICE = "REGISTRY_SERVICE";

    /* event property to set the authenticated user */
    public static final String AUTHENTICATED_USER = "AUTHENTICATED_USER";

    /* event property to get login response */
    public static final String LOGIN_RESPONSE = "LOGIN_RESPONSE";

    public void processEvent(ListenerEvent event) throws EventHandlerException;

    public String getEventType();

    public void setEventType(String eventType);

    public long getPriority();

    public void setPriority(long priority);

}
