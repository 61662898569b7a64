/*
 * Carries one event to listeners: the subject, the workflow message, the servlet request, response
 * and session, the current user, and a free-form property map. A listener can set
 * stopEventPropagation so that later listeners are skipped. Every field stays null until a
 * constructor or setter fills it.
 */
package com.bt.platform.web;

import com.bt.platform.domain.model.User;
import com.bt.platform.domain.workflow.WorkflowMessage;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ListenerEvent extends Event {

    /**
     * Free-form values keyed by any object, such as EventListener's REGISTRY_SERVICE or
     * LOGIN_RESPONSE names. Setting a key again replaces its value, and an unknown key reads as
     * null.
     */
    private Map listenerEventPropertyMap = new HashMap();
    private Object subject;
    private WorkflowMessage message;
    private HttpServletRequest request;
    private HttpServletResponse response;
    private HttpSession session;
    private User currentUser;
    // Default value for stopEventPropagation is false
    private boolean stopEventPropagation;

    public ListenerEvent() {
        super();
    }

    /**
     * Fills every field except the property map and the propagation flag.
     */
    public ListenerEvent(Object sub, WorkflowMessage msg, HttpServletRequest req, HttpServletResponse res, HttpSession ses, User usr) {

        super();
        this.subject = sub;
        this.message = msg;
        this.request = req;
        this.response = res;
        this.session = ses;
        this.currentUser = usr;
    }

    /**
     * Only the subject is set; the other references stay null.
     */
    public ListenerEvent(Object sub) {

        super();
        this.subject = sub;
    }

    public void setProperty(Object key, Object value) {
        listenerEventPropertyMap.put(key, value);
    }

    public Object getProperty(Object key) {
        return listenerEventPropertyMap.get(key);
    }

    public void setMessage(WorkflowMessage msg) {
        this.message = msg;
    }

    public WorkflowMessage getMessage() {
        return message;
    }

    public void setSubject(Object sub) {
        this.subject = sub;
    }

    public Object getSubject() {
        return subject;
    }

    public void setHttpRequestObject(HttpServletRequest req) {
        this.request = req;
    }

    public HttpServletRequest getHttpRequestObject() {
        return request;
    }

    public void setHttpResponseObject(HttpServletResponse res) {
        this.response = res;
    }

    public HttpServletResponse getHttpResponseObject() {
        return response;
    }

    public void setHttpSessionObject(HttpSession ses) {
        this.session = ses;
    }

    public HttpSession getHttpSessionObject() {
        return session;
    }

    public void setCurrentUser(User usr) {
        this.currentUser = usr;
    }

    public User getCurrentUser() {
        return currentUser;
    }

    public boolean isStopEventPropagation() {
        return stopEventPropagation;
    }

    /**
     * Sets the stopEventPropagation.<p>
     * If this value is set to true, then that prevents further listeners
     * from being called.<p>
     * Default value is false
     * @param stopEventPropagation The stopEventPropagation to set
     */
    public void setStopEventPropagation(boolean stopEventPropagation) {
        this.stopEventPropagation = stopEventPropagation;
    }

}
