package com.bt.platform.services.utils;

import com.bt.platform.services.application.ApplicationGateway;
import com.bt.platform.services.business.HibernateEntityService;
import com.bt.platform.utils.config.AbstractPropertyDescriptorMBean;
import com.bt.platform.utils.utilities.StringUtils;

/**
 * The application's settings, config/ApplicationContext.properties: the lookup names of its
 * services and its Hibernate mapping resources. A service's lookup name is set under
 * "&lt;kind&gt;.service.&lt;entityName&gt;" for the entity of the current request (ApplicationGateway),
 * else under "&lt;kind&gt;.service"; without either it is the platform's HibernateEntityService.
 */
public final class ApplicationContextUtils {

    private static final AbstractPropertyDescriptorMBean settings =
            new AbstractPropertyDescriptorMBean("config.ApplicationContext", "platform.application.ApplicationContext") {
            };

    private ApplicationContextUtils() {
    }

    public static ServiceDescriptor getBusinessServiceDescriptor() {
        return getServiceDescriptor("business");
    }

    public static ServiceDescriptor getCreateServiceDescriptor() {
        return getServiceDescriptor("create");
    }

    public static ServiceDescriptor getFetchServiceDescriptor() {
        return getServiceDescriptor("fetch");
    }

    public static ServiceDescriptor getUpdateServiceDescriptor() {
        return getServiceDescriptor("update");
    }

    public static ServiceDescriptor getRemoveServiceDescriptor() {
        return getServiceDescriptor("remove");
    }

    /** The classpath resources of the application's Hibernate mappings (hibernate.mappings). */
    public static String[] getHibernateMappings() {
        return StringUtils.toStringArray(settings.getProperty("hibernate.mappings", null));
    }

    private static ServiceDescriptor getServiceDescriptor(String kind) {
        String key = kind + ".service";
        String lookupName = settings.getProperty(key, HibernateEntityService.class.getName());
        String entityName = ApplicationGateway.getEntityName();
        if (entityName != null) {
            lookupName = settings.getProperty(key + "." + entityName, lookupName);
        }
        return new ServiceDescriptor(lookupName);
    }

    /** Names a service in the RegistryService. */
    public static class ServiceDescriptor {

        private final String lookupName;

        public ServiceDescriptor(String lookupName) {
            this.lookupName = lookupName;
        }

        public String getLookupName() {
            return lookupName;
        }
    }
}
