package com.bt.platform.domain.exceptions;

/**
 * Unchecked twin of BaseException: a message code and the arguments for its message text.
 */
public class BaseRuntimeException extends RuntimeException {

    protected String exceptionCode;

    protected Object[] messageArgs;

    public BaseRuntimeException(Throwable cause, String exceptionCode, Object[] messageArgs, String message) {
        super(message, cause);
        this.exceptionCode = exceptionCode;
        this.messageArgs = messageArgs;
    }

    public String getExceptionCode() {
        return exceptionCode;
    }

    public Object[] getMessageArgs() {
        return messageArgs;
    }
}
