package com.bt.platform.services.utils.xml;

import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.xml.XMLContext;

/**
 * A loaded XML binding mapping, with the Castor context that marshals and unmarshals through it.
 */
public class JAXMapping {

    private final XMLContext context = new XMLContext();

    public JAXMapping(Mapping mapping) throws Exception {
        context.addMapping(mapping);
    }

    public XMLContext getContext() {
        return context;
    }
}
