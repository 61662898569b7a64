/*
 * Turns an XML character stream into an XMLRequest by using XMLUtils' domain-mapping unmarshal and
 * casting the result, so XML for any other type fails the cast.
 */
package com.bt.platform.web.xml;

import com.bt.platform.services.utils.xml.XMLServiceRegistry;
import com.bt.platform.services.utils.xml.XMLUnmarshaller;
import com.bt.platform.web.XMLRequest;

import java.io.Reader;

public class CastorDeserializer implements XMLDeserializer { 

	private static XMLUnmarshaller unmarshaler = XMLServiceRegistry.getInstance().getXMLUnmarshaller();
	
	public XMLRequest deserialize(Reader reader) {
		return ( XMLRequest )XMLUtils.unmarshal( reader );
	} 
}
