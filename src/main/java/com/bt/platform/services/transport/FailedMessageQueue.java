package com.bt.platform.services.transport;

import com.bt.platform.services.exceptions.FinderException;
import com.bt.platform.services.exceptions.ServiceException;
import com.bt.platform.services.persistence.QueryC;
import com.bt.platform.services.persistence.hibernate.HibernateDelegator;
import com.bt.platform.services.transport.jms.JMSRequest;
import com.bt.platform.services.transport.jms.JMSSender;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jms.JMSException;

/**
 * The messages that senders could not deliver, stored in the platform's database. Clearing a
 * message sends it again to its channel; removing it deletes it.
 */
public class FailedMessageQueue {

    private static final String[] FILTERS = {"channelName", "processName", "processInstanceId", "failureTime"};

    private final HibernateDelegator delegator = new HibernateDelegator(true);

    public void addMessage(ExternalSystemMessage message) throws ServiceException {
        delegator.save(Collections.singleton(message));
    }

    /** The messages of the channel, process and instance that failed since the time given, oldest first; null matches all. */
    public List<ExternalSystemMessage> getMessages(String channelName, String processName, String processInstanceId,
            Calendar stateStartFrom) throws ServiceException {
        Object[] values = {channelName, processName, processInstanceId, stateStartFrom};
        Map<String, Object> params = new HashMap<String, Object>();
        StringBuilder hql = new StringBuilder("from ExternalSystemMessage m where 1 = 1");
        for (int i = 0; i < FILTERS.length; i++) {
            if (values[i] != null) {
                hql.append(" and m.").append(FILTERS[i]).append(i < 3 ? " = :" : " >= :").append(FILTERS[i]);
                params.put(FILTERS[i], values[i]);
            }
        }
        return delegator.fetch(new QueryC(hql.append(" order by m.id").toString(), params));
    }

    public ExternalSystemMessage getMessage(Serializable key) throws ServiceException {
        List messages = delegator.fetch(new QueryC("from ExternalSystemMessage m where m.id = :id", "id", key));
        if (messages.isEmpty()) {
            throw new FinderException(null, "persistence.failed", new Object[] {"fetch", "no failed message " + key},
                    "No failed message " + key);
        }
        return (ExternalSystemMessage) messages.get(0);
    }

    /** Sends the message again to its channel; throws when it still can't be delivered. */
    public void clearMessage(ExternalSystemMessage message) throws JMSException {
        new JMSSender().send((JMSRequest) message.getRequest());
    }

    public void removeMessage(ExternalSystemMessage message) throws ServiceException {
        delegator.delete(Collections.singleton(message));
    }
}
