package com.bt.platform.domain.exceptions;

/**
 * Checked platform exception carrying a message code and the arguments for its message text.
 */
public class BaseException extends Exception {

    protected String exceptionCode;

    protected Object[] messageArgs;

    public BaseException(Throwable cause, String exceptionCode, Object[] messageArgs, String message) {
        super(message, cause);
        this.exceptionCode = exceptionCode;
        this.messageArgs = messageArgs;
    }

    public BaseException(Throwable cause, String message) {
        super(message, cause);
    }

    public String getExceptionCode() {
        return exceptionCode;
    }

    public Object[] getMessageArgs() {
        return messageArgs;
    }
}
