package com.bt.platform.services.config;

import com.bt.platform.domain.exceptions.BaseException;

/**
 * A definition could not be loaded: it is missing or not valid.
 */
public class InvalidConfigurationException extends BaseException {

    public InvalidConfigurationException(String message, Throwable cause) {
        super(cause, message);
    }
}
