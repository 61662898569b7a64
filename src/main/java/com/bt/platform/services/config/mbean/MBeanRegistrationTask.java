package com.bt.platform.services.config.mbean;

import com.bt.platform.services.Task;
import com.bt.platform.utils.config.AbstractPropertyDescriptorMBean;

import java.util.Map;

/**
 * Startup task: registers the dynamic property MBeans of config/mbeans.properties. Each line
 * name=settings (config.X is config/X.properties) gives the MBean
 * "mbean.domain:type=DynamicProperty,name=name", whose values can be stored back to that file.
 */
public class MBeanRegistrationTask implements Task {

    private static final String DOMAIN_KEY = "mbean.domain";

    private static final AbstractPropertyDescriptorMBean settings =
            new AbstractPropertyDescriptorMBean("config.mbeans", "platform.config.mbeans") {
            };

    public static String getMBeanDomain() {
        return settings.getProperty(DOMAIN_KEY, "platform");
    }

    public void execute(Map parameters) {
        for (Object key : settings.getPropertyKeys()) {
            if (!DOMAIN_KEY.equals(key)) {
                new AbstractPropertyDescriptorMBean(settings.getProperty((String) key, null),
                        getMBeanDomain() + ":type=DynamicProperty,name=" + key) {
                };
            }
        }
    }
}
