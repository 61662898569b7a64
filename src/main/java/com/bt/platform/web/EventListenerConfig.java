package com.bt.platform.web;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Maps each event type to its list of listener class names. Named serializers and deserializers
 * are held as Strings.
 */
public class EventListenerConfig implements Serializable {

    private Map eventMappings;
    private Map serializers;
    private Map deserializers;
    private String defaultSerializerName;
    private String defaultDeserializerName;
    private String defaultEventListenerClass;

    /**
      * Returns the EventListener classes mapped to the parameter event name
      * @param eventType name of the event for which the EventListener classes are to be obtained.
      * @return List of classes that implement EventListener interface
      */
    public List getEventListenerMapping(String eventType) {

        // Stored values must be ArrayLists; any other List type fails the cast.
        ArrayList listenerList = (ArrayList) eventMappings.get(eventType);
        if (listenerList != null) {
            // Trims the stored list in place and returns it rather than a copy, so callers share
            // it with this config.
            listenerList.trimToSize();
            return listenerList;
        }
        else
            return null;
    }

    /**
      * Returns the EventListener classes mapped by event name
      * @return Map
      */
    public Map getEventListenerMappings() {
        // Returns the stored map itself, not a copy.
        return eventMappings;
    }

    /**
      * Sets the EventListener classes mapped by event name
      * @param eventMappings a Map
      */
    public void setEventListenerMappings(Map eventMappings) {
        this.eventMappings = eventMappings;
    }

    /**
      * Returns the name of the default EventListener class.
      * @return String
      */
    public String getDefaultEventListenerClass() {
        return defaultEventListenerClass;
    }

    /**
      * Sets the name of the default EventListener class.
      * @param defaultEventListenerClass a String
      */
    public void setDefaultEventListenerClass(String defaultEventListenerClass) {
        this.defaultEventListenerClass = defaultEventListenerClass;
    }
    /**
      * Returns the deserializers.
      * @return Map
      */
    public Map getDeserializers() {
        return deserializers;
    }
    /**
      * Returns the XML deserializer registered under the given name.
      * @return deserializer
      */
    public String getDeserializer(String deserializerName) {
        // Requires setDeserializers beforehand; an unknown name gives null.
        return (String)deserializers.get(deserializerName);
    }
    
    /**
      * Sets the deserializers.
      * @param deserializers The deserializers to set
      */
    public void setDeserializers(Map deserializers) {
        this.deserializers = deserializers;
    }

    /**
      * Returns the serializers.
      * @return Map
      */
    public Map getSerializers() {
        return serializers;
    }

    /**
     * Requires setSerializers beforehand; an unknown name gives null.
     */
    public String getSerializer(String serializerName) {
        return (String)serializers.get(serializerName);
    }    
    
    /**
      * Sets the serializers.
      * @param serializers The serializers to set
      */
    public void setSerializers(Map serializers) {
        this.serializers = serializers;
    }

    /**
      * Returns the defaultDeserializerName.
      * @return String
      */
    public String getDefaultDeserializerName() {
        return defaultDeserializerName;
    }

    /**
      * Sets the defaultDeserializerName.
      * @param defaultDeserializerName The defaultDeserializerName to set
      */
    public void setDefaultDeserializerName(String defaultDeserializerName) {
        this.defaultDeserializerName = defaultDeserializerName;
    }

    /**
      * Returns the defaultSerializerName.
      * @return String
      */
    public String getDefaultSerializerName() {
        return defaultSerializerName;
    }

    /**
      * Sets the defaultSerializerName.
      * @param defaultSerializerName The defaultSerializerName to set
      */
    public void setDefaultSerializerName(String defaultSerializerName) {
        this.defaultSerializerName = defaultSerializerName;
    }
}
