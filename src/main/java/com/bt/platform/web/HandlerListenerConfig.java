package com.bt.platform.web;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Like EventListenerConfig, but the listener class name lists are keyed by handler class name
 * instead of event type.
 */
public class HandlerListenerConfig implements Serializable {

    private Map handlerListenerMappings;
    private Map serializers;
    private Map deserializers;
    private String defaultSerializerName;
    private String defaultDeserializerName;
    private String defaultEventListenerClass;

    /**
      * Returns the EventListener classes mapped to the parameter handler class.
      * @param handlerClass name of the handler for which the EventListener
      *        class names are to be obtained.
      * @return List of classes that implement listener for a handler
      */
    public List getHandlerListenerMapping(String handlerClass) {
        // The key is the handler class name as configured. Stored values must be ArrayLists or the
        // cast fails.
        ArrayList listenerList = (ArrayList) handlerListenerMappings.get(handlerClass);
        if (listenerList != null) {
            // Trims the stored list in place and returns it rather than a copy, so callers share
            // it with this config. Returns null when the handler has no listeners.
            listenerList.trimToSize();
            return listenerList;
        } else
            return null;
    }

    /**
      * Returns the EventListener classes mapped by handler class.
      * @return Map
      */
    public Map getHandlerListenerMappings() {
        // Returns the stored map itself, not a copy.
        return handlerListenerMappings;
    }

    /**
      * Sets the handler listener classes mapped by handler class name.
      * @param handlerListenerMappings a Map
      */
    public void setHandlerListenerMappings(Map handlerListenerMappings) {
        this.handlerListenerMappings = handlerListenerMappings;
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
        return (String) deserializers.get(deserializerName);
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
        return (String) serializers.get(serializerName);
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
