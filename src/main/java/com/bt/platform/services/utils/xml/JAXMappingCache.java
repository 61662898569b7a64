/*
 * Loads each Castor mapping once per resource path and keeps it in a concurrent map for the
 * marshaller and unmarshaller. removeMapping drops an entry, so the next request for that path
 * loads it again.
 */
package com.bt.platform.services.utils.xml;

import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.exolab.castor.mapping.Mapping;

/**
 * Mappings loaded from classpath resources, kept until removed.
 */
public class JAXMappingCache {

    private static final JAXMappingCache instance = new JAXMappingCache();

    private final Map<String, JAXMapping> mappings = new ConcurrentHashMap<String, JAXMapping>();

    public static JAXMappingCache getInstance() {
        return instance;
    }

    public JAXMapping getMapping(String path) throws Exception {
        // The check and the put are not atomic, so two threads that miss the same path may both
        // load it. The last put wins.
        JAXMapping mapping = mappings.get(path);
        if (mapping == null) {
            // The context class loader resolves both the resource and the classes the mapping
            // names.
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            URL url = loader.getResource(path);
            if (url == null) {
                // A missing resource fails here, so nothing is cached for it.
                throw new IllegalArgumentException("Mapping not found: " + path);
            }
            Mapping m = new Mapping(loader);
            m.loadMapping(url);
            mapping = new JAXMapping(m);
            mappings.put(path, mapping);
        }
        return mapping;
    }

    public void removeMapping(String path) {
        mappings.remove(path);
    }
}
