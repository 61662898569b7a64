package com.bt.platform.web.xml;

import java.io.StringWriter;

/**
 * Writes an entity as an XML fragment, without an XML declaration, with the domain mapping.
 */
public class CastorSerializer implements XMLSerializer {

	public String serialize(Object obj) {
		StringWriter writer = new StringWriter();
		XMLUtils.marshal(obj, writer);
		return writer.toString();
	}
}
