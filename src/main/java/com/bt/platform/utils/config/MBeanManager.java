package com.bt.platform.utils.config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.DynamicMBean;
import javax.management.JMException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.ReflectionException;

/**
 * The platform's property MBeans on the platform MBean server. Each AbstractPropertyDescriptorMBean
 * is registered as it is built, so the console reads and sets the instance the program reads. Its
 * attributes are its settings, as written in its properties file. A second name without ':' is
 * registered as "name:type=Property"; dynamic beans give their whole ObjectName
 * (domain:type=DynamicProperty,name=...) and are stored back to their properties file.
 */
public class MBeanManager {

    private static MBeanServer server() {
        return ManagementFactory.getPlatformMBeanServer();
    }

    /** Registers the bean under its second name, in place of an earlier bean of that name. */
    static void register(AbstractPropertyDescriptorMBean bean) {
        try {
            String name = bean.getObjectName();
            ObjectName objectName = new ObjectName(name.indexOf(':') < 0 ? name + ":type=Property" : name);
            if (server().isRegistered(objectName)) {
                server().unregisterMBean(objectName);
            }
            server().registerMBean(new PropertyMBean(bean), objectName);
        } catch (Exception e) {
            // the settings work unmanaged when they can't be registered
        }
    }

    /** The dynamic property MBeans of the domain. */
    public static Set<ObjectName> queryMBeans(String domain) throws JMException {
        return server().queryNames(new ObjectName(domain + ":type=DynamicProperty,*"), null);
    }

    public static MBeanAttributeInfo[] getAttributes(ObjectName name) throws JMException {
        return server().getMBeanInfo(name).getAttributes();
    }

    public static void setAttribute(ObjectName name, String attribute, String value) throws JMException {
        server().setAttribute(name, new Attribute(attribute, value));
    }

    /** Writes the bean's current values to the properties file it was read from. */
    public static void store(ObjectName name) throws JMException {
        server().invoke(name, "store", null, null);
    }

    private static class PropertyMBean implements DynamicMBean {

        private final AbstractPropertyDescriptorMBean bean;

        PropertyMBean(AbstractPropertyDescriptorMBean bean) {
            this.bean = bean;
        }

        public Object getAttribute(String attribute) {
            return bean.properties.getProperty(attribute);
        }

        public void setAttribute(Attribute attribute) {
            bean.setProperty(attribute.getName(), String.valueOf(attribute.getValue()));
        }

        public AttributeList getAttributes(String[] attributes) {
            AttributeList list = new AttributeList();
            for (String attribute : attributes) {
                list.add(new Attribute(attribute, getAttribute(attribute)));
            }
            return list;
        }

        public AttributeList setAttributes(AttributeList attributes) {
            for (Attribute attribute : attributes.asList()) {
                setAttribute(attribute);
            }
            return attributes;
        }

        public Object invoke(String action, Object[] params, String[] signature) throws MBeanException, ReflectionException {
            if (!"store".equals(action)) {
                throw new ReflectionException(new NoSuchMethodException(action));
            }
            try {
                OutputStream out = new FileOutputStream(new File(
                        bean.getClass().getClassLoader().getResource(bean.getResourceName()).toURI()));
                try {
                    bean.properties.store(out, null);
                } finally {
                    out.close();
                }
            } catch (Exception e) {
                throw new MBeanException(e, "Cannot store " + bean.getResourceName());
            }
            return null;
        }

        public MBeanInfo getMBeanInfo() {
            List<MBeanAttributeInfo> attributes = new ArrayList<MBeanAttributeInfo>();
            for (Object key : bean.getPropertyKeys()) {
                attributes.add(new MBeanAttributeInfo((String) key, String.class.getName(), (String) key, true, true, false));
            }
            MBeanOperationInfo store = new MBeanOperationInfo("store", "Writes the values to the properties file", null, "void", MBeanOperationInfo.ACTION);
            return new MBeanInfo(bean.getClass().getName(), bean.getName(), attributes.toArray(new MBeanAttributeInfo[0]), null,
                    new MBeanOperationInfo[] {store}, null);
        }
    }
}
