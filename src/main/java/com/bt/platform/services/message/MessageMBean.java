package com.bt.platform.services.message;

/**
 * Message texts by exception code; each text is a java.text.MessageFormat pattern.
 */
public interface MessageMBean {

    /** The text for the code, or null when the code has none. */
    public String getMessage(String code);
}
