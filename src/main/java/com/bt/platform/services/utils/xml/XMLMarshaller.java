package com.bt.platform.services.utils.xml;

import java.io.Writer;

public interface XMLMarshaller {

    public void marshal(Object obj, Writer writer, String mappingFilePath) throws Exception;

    /** Writes obj as an XML fragment, without an XML declaration. */
    public void marshal(Object obj, Writer writer, JAXMapping mapping) throws Exception;
}
