package com.bt.platform.web;

import com.bt.platform.web.xml.XMLSerializer;
import com.bt.platform.web.xml.XMLUtils;

import java.io.Serializable;
import java.io.StringReader;
import java.util.Collection;
import java.util.Iterator;

/**
 * Convenience class that can be used to generate an XML response.
 */
public class XMLResponse implements Serializable
{
	private String            statusCode;
	private String            statusMessage;
	private Collection        entities;
	private XMLSerializer     serializer;
	/**
	 * Cache for toString(). Once it is built, later setter calls do not change the returned XML.
	 */
	private StringBuilder xml;

	/**
	 * Leaves the serializer null, so toString() works for this instance only while entities is
	 * null or empty.
	 */
	public XMLResponse() {}
	
	/**
	 * Sets the entity serializer used to translate the entities into an XML
	 * response.
	 *
	 * @param serializer
	 */
	public XMLResponse(XMLSerializer serializer)
	{
		this.serializer = serializer;
	}

	/**
	 * Returns the status code associated with the response.
	 *
	 * @return the status code as a String
	 */
	public String getStatusCode()
	{
		return statusCode;
	}

	/**
	 * Sets the status code associated with the response.
	 *
	 * @param statusCode the status code as a String
	 */
	public void setStatusCode(String statusCode)
	{
		this.statusCode = statusCode;
	}

	/**
	 * Gets the status message associated with the response.
	 *
	 * @return the status message as a String
	 */
	public String getStatusMessage()
	{
		return statusMessage;
	}

	/**
	 * Sets the status message associated with the response.
	 *
	 * @param statusMessage the status message as a String
	 */
	public void setStatusMessage(String statusMessage)
	{
		this.statusMessage = statusMessage;
	}

	/**
	 * Gets the collection of entities associated with the response.
	 *
	 * @return the collection of entities
	 */
	public Collection getEntities()
	{
		return entities;
	}

	/**
	 * Sets the collections of entities associated with this response.
	 *
	 * @param col the collection of entities
	 */
	public void setEntities(Collection col)
	{
		this.entities = col;
	}

	public static XMLResponse getXMLResponse(String response)
	{
		// The unmarshalled object is cast to XMLResponse, and any other root type gives a
		// ClassCastException.
		return (XMLResponse) XMLUtils.unmarshal(new StringReader(response));
	}

	/**
	 * Converts the response code, message and the entities into an XML document.
	 *
	 * @return a String representing the response converted in to XML
	 */
	public String toString()
	{
		// The XML is built on the first call and cached for later calls.
		if(xml == null)
		{
			xml = new StringBuilder();
			xml.append("<response>");
			xml.append("<status>");
			// A null code or message is appended as the text "null"; markup characters are escaped.
			xml.append("<code>");xml.append(escape(statusCode));xml.append("</code>");
			xml.append("<message>");xml.append(escape(statusMessage));xml.append("</message>");
			xml.append("</status>");

			if(entities != null)
			{
				for(Iterator iterator = entities.iterator(); iterator.hasNext();)
				{
					// Each entity's serialized form follows the status block, in the collection's
					// iteration order.
					xml.append(serializer.serialize(iterator.next()));
				}
			}

			xml.append("</response>");
		}

		return xml.toString();
	}

	private static String escape(String text)
	{
		return text == null ? null : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
