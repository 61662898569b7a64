package com.bt.platform.domain.model;

import java.io.Serializable;

/**
 * The signed-in user, kept in the HTTP session.
 */
public interface User extends Serializable {

    public String getUserName();
}
