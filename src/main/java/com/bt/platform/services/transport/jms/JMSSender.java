package com.bt.platform.services.transport.jms;

import com.bt.platform.services.exceptions.ServiceException;
import com.bt.platform.services.transport.ExternalSystemMessage;
import com.bt.platform.services.transport.FailedMessageQueueManager;
import com.bt.platform.utils.logger.Logger;
import com.bt.platform.utils.utilities.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jms.InvalidDestinationException;
import javax.jms.JMSException;

/**
 * Sends requests to JMS channels: the channel's queue gets the payload as a text message with the
 * headers as its properties. A channel with no queue can't take messages.
 */
public class JMSSender {

    private static final Logger logger = Logger.getLogger(JMSSender.class);

    /** The thread's name while the process engine runs an event. */
    private static final Pattern PROCESS_THREAD = Pattern.compile("(\\w+):(.*)");

    /**
     * Sends the request. One that can't be sent is kept in the default failed-message queue, with
     * the process and instance running on this thread, and the failure is thrown.
     */
    public void dispatch(JMSRequest request) throws JMSException, ServiceException {
        try {
            send(request);
        } catch (JMSException e) {
            Matcher process = PROCESS_THREAD.matcher(Thread.currentThread().getName());
            boolean inProcess = process.matches();
            ExternalSystemMessage message = new ExternalSystemMessage(request.getChannelName(),
                    inProcess ? process.group(1) : null, inProcess ? process.group(2) : null, request);
            FailedMessageQueueManager.getInstance().getDefaultMessageQueue().addMessage(message);
            logger.error("Message to channel " + request.getChannelName() + " kept as failed message " + message.getId(), e);
            throw e;
        }
    }

    /** Sends the request, or throws without keeping it. */
    public void send(JMSRequest request) throws JMSException {
        String queue = JMSUtils.getChannelManager().getQueueName(request.getChannelName());
        if (StringUtils.isEmpty(queue)) {
            throw new InvalidDestinationException("Channel " + request.getChannelName() + " has no queue");
        }
        JMSUtils.send(JMSUtils.getConnection(), queue, request.getRequestData(), request.getHeaders());
    }
}
