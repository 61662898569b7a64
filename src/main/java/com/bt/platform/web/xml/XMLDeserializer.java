/*
 * Contract for reading an XMLRequest from a stream of XML characters.
 */
package com.bt.platform.web.xml;

import com.bt.platform.web.XMLRequest;

import java.io.Reader;

public interface XMLDeserializer {
	
	public XMLRequest deserialize(Reader reader);
}
