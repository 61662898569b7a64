package com.bt.platform.services.utils.xml.castor;

import com.bt.platform.services.utils.xml.XMLServiceRegistry;

import java.io.Reader;
import java.io.Writer;

/**
 * Castor binding of the platform's configuration XML (rules, process definitions, scheduler
 * configs) through the platform mapping, which includes the mapping of each area.
 */
public final class CastorUtils {

    public static final String PLATFORM_MAPPING = "platform/castor/platform-mapping.xml";

    private CastorUtils() {
    }

    /** The object the XML describes, or null when the XML is not valid or not mapped. */
    public static Object unmarshal(Reader reader) {
        try {
            return unmarshal(PLATFORM_MAPPING, reader);
        } catch (Exception e) {
            return null;
        }
    }

    public static Object unmarshal(String mappingPath, Reader reader) throws Exception {
        return XMLServiceRegistry.getInstance().getXMLUnmarshaller().unmarshal(reader, mappingPath);
    }

    public static void marshal(String mappingPath, Object obj, Writer writer) throws Exception {
        XMLServiceRegistry.getInstance().getXMLMarshaller().marshal(obj, writer, mappingPath);
    }
}
