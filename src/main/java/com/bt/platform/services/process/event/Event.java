package com.bt.platform.services.process.event;

import java.io.Serializable;
import java.util.Map;

/**
 * Something that happened to a process instance: the engine runs it against the instance the
 * event names, and leaves the reply of the run on it.
 */
public interface Event extends Serializable {

    public String getEventName();

    public String getProcessName();

    public String getProcessInstanceId();

    public String getChannel();

    public Serializable getRequest();

    public Map<String, Object> getAttributes();

    public Object getReply();

    public void setReply(Object reply);

    public boolean isAsync();

    public void setAsync(boolean async);
}
