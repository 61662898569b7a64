package com.bt.platform.services.exceptions;

/**
 * Reading from the backing store failed.
 */
public class FinderException extends ServiceException {

    public FinderException(Throwable cause, String exceptionCode, Object[] messageArgs, String message) {
        super(cause, exceptionCode, messageArgs, message);
    }
}
