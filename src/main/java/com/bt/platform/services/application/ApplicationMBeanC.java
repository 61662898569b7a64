/*
 * Gives the mode from the application settings; getMode falls back to "test" when no mode property
 * is set, so an unset mode reads as "test".
 */
package com.bt.platform.services.application;

import com.bt.platform.utils.config.AbstractPropertyDescriptorMBean;

/**
 * The application's settings, config/ApplicationMBean.properties: its mode ("test" or "production").
 */
public class ApplicationMBeanC extends AbstractPropertyDescriptorMBean {

    public ApplicationMBeanC() {
        super("config.ApplicationMBean", "platform.application.ApplicationMBean");
    }

    public String getMode() {
        return getProperty("mode", "test");
    }
}
