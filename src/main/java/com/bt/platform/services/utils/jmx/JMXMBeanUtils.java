/*
 * Lets the console reach the property MBeans on the platform MBean server by ObjectName string,
 * and read the startup settings. Each method parses its name with new ObjectName, so a malformed
 * name throws MalformedObjectNameException, which is a JMException, before any lookup is made.
 */
package com.bt.platform.services.utils.jmx;

import com.bt.platform.utils.config.AbstractPropertyDescriptorMBean;
import com.bt.platform.utils.config.MBeanManager;

import java.lang.management.ManagementFactory;
import java.util.Properties;
import java.util.Set;

import javax.management.JMException;
import javax.management.MBeanAttributeInfo;
import javax.management.ObjectName;

/**
 * The property MBeans (type=Property) on the platform MBean server, by their ObjectName, and the
 * JMX settings of config/startup.properties.
 */
public class JMXMBeanUtils {

    /**
     * Loaded once, when the class is initialized, from config/startup.properties.
     */
    private static final AbstractPropertyDescriptorMBean settings =
            new AbstractPropertyDescriptorMBean("config.startup", "platform.config.startup") {
            };

    public static String getProperty(String key) {
        // Returns null for a missing key, so callers must check.
        return settings.getProperty(key, null);
    }

    /** The property MBeans whose domain starts with the prefix. */
    public static Set<ObjectName> getAllBeans(String prefix) throws JMException {
        // For prefix "platform" the pattern is "platform*:type=Property". It matches any domain
        // that starts with platform, but only names whose sole key is type=Property. An empty
        // prefix matches every domain.
        return ManagementFactory.getPlatformMBeanServer().queryNames(new ObjectName(prefix + "*:type=Property"), null);
    }

    public static MBeanAttributeInfo[] getAttributesInfo(String objectName) throws JMException {
        return MBeanManager.getAttributes(new ObjectName(objectName));
    }

    public static void setAttribute(String objectName, String attribute, String value) throws JMException {
        MBeanManager.setAttribute(new ObjectName(objectName), attribute, value);
    }

    /** The bean's current values. */
    public static Properties flushData(String objectName) throws JMException {
        ObjectName name = new ObjectName(objectName);
        Properties properties = new Properties();
        for (MBeanAttributeInfo info : MBeanManager.getAttributes(name)) {
            // Each attribute is read separately. Null values are skipped because Properties
            // rejects a null value.
            Object value = ManagementFactory.getPlatformMBeanServer().getAttribute(name, info.getName());
            if (value != null) {
                properties.setProperty(info.getName(), value.toString());
            }
        }
        return properties;
    }
}
