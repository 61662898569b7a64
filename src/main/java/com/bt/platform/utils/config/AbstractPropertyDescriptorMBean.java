package com.bt.platform.utils.config;

import java.io.InputStream;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Settings read from the classpath resource that the first name names ("config.ServerMBean" is
 * config/ServerMBean.properties). The second name is the JMX name it is managed under: it is
 * registered on the platform MBean server as it is built (see MBeanManager). A missing resource
 * gives no properties. Values may name system properties as ${name}.
 */
public abstract class AbstractPropertyDescriptorMBean {

    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]+)\\}");

    private final String name;

    private final String objectName;

    private final Set<String> keys = new LinkedHashSet<String>();

    protected final Properties properties = new Properties() {
        public synchronized Object put(Object key, Object value) {
            keys.add((String) key);
            return super.put(key, value);
        }
    };

    protected AbstractPropertyDescriptorMBean(String name, String objectName) {
        this(name, objectName, Thread.currentThread().getContextClassLoader());
    }

    protected AbstractPropertyDescriptorMBean(String name, String objectName, ClassLoader loader) {
        this.name = name;
        this.objectName = objectName;
        if (loader == null) {
            loader = AbstractPropertyDescriptorMBean.class.getClassLoader();
        }
        try {
            InputStream in = loader.getResourceAsStream(getResourceName());
            try {
                if (in != null) {
                    properties.load(in);
                }
            } finally {
                if (in != null) {
                    in.close();
                }
            }
        } catch (Exception e) {
            // missing or unreadable settings give empty values
        }
        MBeanManager.register(this);
    }

    public String getName() {
        return name;
    }

    public String getObjectName() {
        return objectName;
    }

    /** The classpath resource the settings are read from. */
    public String getResourceName() {
        return name.replace('.', '/') + ".properties";
    }

    public Set getPropertyKeys() {
        return keys;
    }

    public String getProperty(String key, String defaultValue) {
        String value = properties.getProperty(key);
        if (value == null) {
            return defaultValue;
        }
        Matcher m = PLACEHOLDER.matcher(value);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement(System.getProperty(m.group(1), "")));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    public void setProperty(String key, String value) {
        properties.setProperty(key, value);
    }
}
