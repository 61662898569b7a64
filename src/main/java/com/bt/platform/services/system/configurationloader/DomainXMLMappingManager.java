package com.bt.platform.services.system.configurationloader;

import com.bt.platform.services.utils.xml.JAXMapping;
import com.bt.platform.services.utils.xml.JAXMappingCache;

/**
 * The application's domain XML mapping (requests, events and entities): the classpath resource
 * domain-mapping.xml.
 */
public class DomainXMLMappingManager {

    private static final DomainXMLMappingManager instance = new DomainXMLMappingManager();

    private DomainXMLMappingManager() {
    }

    public static DomainXMLMappingManager getInstance() {
        return instance;
    }

    public JAXMapping getMapping() throws Exception {
        return JAXMappingCache.getInstance().getMapping("domain-mapping.xml");
    }
}
