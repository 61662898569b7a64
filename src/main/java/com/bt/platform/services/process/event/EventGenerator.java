package com.bt.platform.services.process.event;

import com.bt.platform.services.capability.EventDefinitionC;
import com.bt.platform.services.process.impl.ProcessExecutionEngine;

import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Builds the event for a body received on a channel from the channel's event definition: its
 * XPath expressions give the event name and the process instance id (a new id when they give
 * none). The selection criteria added on this thread go to the event as attributes.
 */
public class EventGenerator {

    private final Map<String, List<EventDefinitionC>> definitions = new ConcurrentHashMap<String, List<EventDefinitionC>>();

    private final ThreadLocal<Map<String, Object>> criteria = new ThreadLocal<Map<String, Object>>();

    /** Sets the event definitions read from the location, in place of any read from it before. */
    public void setEventDefinitions(String location, List<EventDefinitionC> eventDefinitions) {
        definitions.put(location, eventDefinitions);
    }

    public void addEventSelectionCriteria(String key, Object value) {
        if (criteria.get() == null) {
            criteria.set(new HashMap<String, Object>());
        }
        criteria.get().put(key, value);
    }

    public Event generateEvent(String channelName, String requestBody, String source) throws Exception {
        Map<String, Object> selection = criteria.get();
        criteria.remove();
        EventDefinitionC definition = getEventDefinition(channelName);
        if (definition == null) {
            throw new IllegalArgumentException("No event definition for channel " + channelName);
        }
        Document document = null;
        if (requestBody != null && requestBody.trim().length() > 0) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(requestBody)));
        }
        XPath xpath = XPathFactory.newInstance().newXPath();
        String processInstanceId = xpath.evaluate(definition.getProcessInstanceId(), document);
        StateChangeEvent event = new StateChangeEvent(xpath.evaluate(definition.getEventName(), document),
                processInstanceId.length() > 0 ? processInstanceId : ProcessExecutionEngine.newProcessInstanceId(),
                definition.getProcessName(), source);
        event.setChannel(channelName);
        event.setRequest(requestBody);
        if (selection != null) {
            event.getAttributes().putAll(selection);
        }
        return event;
    }

    private EventDefinitionC getEventDefinition(String channelName) {
        for (List<EventDefinitionC> list : definitions.values()) {
            for (EventDefinitionC definition : list) {
                if (definition.getChannel().equals(channelName)) {
                    return definition;
                }
            }
        }
        return null;
    }
}
