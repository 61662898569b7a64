/*
 * Looks up message texts by exception code under the given settings name; an unknown code gives
 * null, the default passed.
 */
package com.bt.platform.services.message;

import com.bt.platform.utils.config.AbstractPropertyDescriptorMBean;

public class MessageMBeanC extends AbstractPropertyDescriptorMBean implements MessageMBean {

    public MessageMBeanC(String name, String objectName) {
        super(name, objectName);
    }

    public String getMessage(String code) {
        return getProperty(code, null);
    }
}
