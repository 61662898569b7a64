/*
 * Keeps one marshaller and one unmarshaller for the process. Neither holds state between calls:
 * each call creates a Castor Marshaller or Unmarshaller from the mapping's XMLContext. The path
 * overloads resolve the path through JAXMappingCache and hand the result to the JAXMapping
 * overloads.
 */
package com.bt.platform.services.utils.xml;

import java.io.Reader;
import java.io.Writer;

import org.exolab.castor.xml.Marshaller;

/**
 * Hands out the XML marshaller and unmarshaller, both on Castor.
 */
public class XMLServiceRegistry {

    private static final XMLServiceRegistry instance = new XMLServiceRegistry();

    private final XMLMarshaller marshaller = new XMLMarshaller() {
        public void marshal(Object obj, Writer writer, String mappingFilePath) throws Exception {
            // A path that is not a classpath resource throws IllegalArgumentException from the
            // cache.
            marshal(obj, writer, JAXMappingCache.getInstance().getMapping(mappingFilePath));
        }

        public void marshal(Object obj, Writer writer, JAXMapping mapping) throws Exception {
            // A new Marshaller is made for each call, so the writer and settings never carry over
            // between calls.
            Marshaller m = mapping.getContext().createMarshaller();
            m.setWriter(writer);
            // applies only once the writer is set
            m.setSupressXMLDeclaration(true);
            m.marshal(obj);
        }
    };

    private final XMLUnmarshaller unmarshaller = new XMLUnmarshaller() {
        public Object unmarshal(Reader reader, String mappingFilePath) throws Exception {
            return unmarshal(reader, JAXMappingCache.getInstance().getMapping(mappingFilePath));
        }

        public Object unmarshal(Reader reader, JAXMapping mapping) throws Exception {
            // The mapping decides the class of the returned object, so the caller casts it.
            return mapping.getContext().createUnmarshaller().unmarshal(reader);
        }
    };

    public static XMLServiceRegistry getInstance() {
        return instance;
    }

    public XMLMarshaller getXMLMarshaller() {
        return marshaller;
    }

    public XMLUnmarshaller getXMLUnmarshaller() {
        return unmarshaller;
    }
}
