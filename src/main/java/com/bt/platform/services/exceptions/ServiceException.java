package com.bt.platform.services.exceptions;

import com.bt.platform.domain.exceptions.BaseException;

/**
 * A service failed. The code names the message text in message/MessageMBean.properties, and the
 * arguments fill it in.
 */
public class ServiceException extends BaseException {

    public ServiceException(Throwable cause, String exceptionCode, Object[] messageArgs, String message) {
        super(cause, exceptionCode, messageArgs, message);
    }
}
