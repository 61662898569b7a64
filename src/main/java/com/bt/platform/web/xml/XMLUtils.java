/*
 * Static helpers that convert objects to and from XML through the marshaller and unmarshaller
 * taken from XMLServiceRegistry. One pair of methods takes the path of a mapping file. The other
 * pair uses the domain mapping from DomainXMLMappingManager. All four wrap any exception, cause
 * kept, in an unchecked RuntimeException.
 */
package com.bt.platform.web.xml;

import com.bt.platform.services.system.configurationloader.DomainXMLMappingManager;
import com.bt.platform.services.utils.xml.JAXMapping;
import com.bt.platform.services.utils.xml.XMLMarshaller;
import com.bt.platform.services.utils.xml.XMLServiceRegistry;
import com.bt.platform.services.utils.xml.XMLUnmarshaller;

import java.io.Reader;
import java.io.Writer;

public final class XMLUtils {

  /**
   * Both services are fetched once, when the class initializes, and are shared by all calls. A
   * failure at that point leaves the class unusable.
   */
  private static XMLMarshaller marshaler = XMLServiceRegistry.getInstance().getXMLMarshaller();
  private static XMLUnmarshaller unmarshaler = XMLServiceRegistry.getInstance().getXMLUnmarshaller();

  public static void marshal(String mappingFilePath, Object obj, Writer writer) {
    try {
      marshaler.marshal(obj, writer, mappingFilePath);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public static Object unmarshal(String mappingFilePath, Reader reader) {
    try {
      return unmarshaler.unmarshal(reader, mappingFilePath);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public static void marshal(Object obj, Writer writer) {
	try {
        // The domain mapping is looked up on every call and is not cached here.
        JAXMapping mapping = DomainXMLMappingManager.getInstance().getMapping();
        marshaler.marshal(obj, writer, mapping);
	} catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public static Object unmarshal(Reader reader) {
    try {
      JAXMapping mapping = DomainXMLMappingManager.getInstance().getMapping();
      return unmarshaler.unmarshal(reader,mapping);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }
}
