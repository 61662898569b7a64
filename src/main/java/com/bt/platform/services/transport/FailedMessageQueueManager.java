package com.bt.platform.services.transport;

/**
 * Holds the default failed-message queue, where senders keep the messages they could not deliver.
 */
public final class FailedMessageQueueManager {

    private static final FailedMessageQueueManager instance = new FailedMessageQueueManager();

    private final FailedMessageQueue defaultMessageQueue = new FailedMessageQueue();

    private FailedMessageQueueManager() {
    }

    public static FailedMessageQueueManager getInstance() {
        return instance;
    }

    public FailedMessageQueue getDefaultMessageQueue() {
        return defaultMessageQueue;
    }
}
