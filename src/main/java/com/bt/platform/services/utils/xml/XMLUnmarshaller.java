/*
 * Reads an object from XML through a mapping given either as a classpath path or as a loaded
 * JAXMapping.
 */
package com.bt.platform.services.utils.xml;

import java.io.Reader;

public interface XMLUnmarshaller {

    public Object unmarshal(Reader reader, String mappingFilePath) throws Exception;

    public Object unmarshal(Reader reader, JAXMapping mapping) throws Exception;
}
