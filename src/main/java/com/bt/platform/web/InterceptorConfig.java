/*
 * Serializable holder of one interceptor's class name, read and written as a bean property.
 */
package com.bt.platform.web;

import java.io.Serializable;

/**
 * One configured request interceptor.
 */
public class InterceptorConfig implements Serializable {

    private String interceptorClassName;

    public String getInterceptorClassName() {
        return interceptorClassName;
    }

    public void setInterceptorClassName(String interceptorClassName) {
        this.interceptorClassName = interceptorClassName;
    }
}
