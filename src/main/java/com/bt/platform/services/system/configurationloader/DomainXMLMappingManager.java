package com.bt.platform.services.system.configurationloader;

import com.bt.platform.services.utils.xml.JAXMapping;
import com.bt.platform.services.utils.xml.JAXMappingCache;
import com.bt.platform.utils.config.AbstractPropertyDescriptorMBean;

/**
 * The application's domain XML mapping (requests, events and entities). Its classpath location
 * is the setting domain.mapping of config/DomainXMLMapping.properties.
 */
public class DomainXMLMappingManager extends AbstractPropertyDescriptorMBean {

    private static final DomainXMLMappingManager instance = new DomainXMLMappingManager();

    private DomainXMLMappingManager() {
        super("config.DomainXMLMapping", "platform.configurationloader.DomainXMLMapping");
    }

    public static DomainXMLMappingManager getInstance() {
        return instance;
    }

    public JAXMapping getMapping() throws Exception {
        return JAXMappingCache.getInstance().getMapping(getProperty("domain.mapping", "domain-mapping.xml"));
    }
}
