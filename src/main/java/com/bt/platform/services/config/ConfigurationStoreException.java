package com.bt.platform.services.config;

import com.bt.platform.domain.exceptions.BaseException;

/**
 * A configuration store could not keep or give back a definition.
 */
public class ConfigurationStoreException extends BaseException {

    public ConfigurationStoreException(String message, Throwable cause) {
        super(cause, message);
    }
}
