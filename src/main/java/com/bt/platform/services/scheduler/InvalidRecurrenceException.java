package com.bt.platform.services.scheduler;

import com.bt.platform.domain.exceptions.BaseException;

/**
 * A recurrence the scheduler cannot follow, such as a bad cron expression or one that never fires.
 */
public class InvalidRecurrenceException extends BaseException {

    public InvalidRecurrenceException(Throwable cause, String message) {
        super(cause, message);
    }
}
