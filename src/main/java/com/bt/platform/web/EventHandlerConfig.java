/*
 * Holds the event handling settings read from the event mapping XML: handler mappings by event
 * type, interceptor settings, serializer and deserializer tables with their default names, the
 * default handler class and the request processor class. ControllerServlet fills it through the
 * setters by way of XMLUtils.unmarshal, attaches the ServletConfig and passes it to the request
 * processor. RequestParser then looks up mappings by event type.
 */
package com.bt.platform.web;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;

public class EventHandlerConfig implements Serializable {
    
    /**
     * Keyed by event type; the values are EventHandlerMapping objects.
     */
    private Map eventMappings;
    private List interceptorConfigs;
    private Map serializers;
    private Map deserializers;
    private String defaultSerializerName;
    private String defaultDeserializerName;
    private String defaultEventHandlerClass;
    private String requestProcessorClass;
    
    
    /**
     * Set by ControllerServlet after unmarshalling, not read from the XML.
     */
    private ServletConfig config;
    
    
    /**
     * Returns null for an event type that has no mapping, and RequestParser rejects that as an
     * invalid event.
     */
    public EventHandlerMapping getEventHandlerMapping(String eventType){
        return (EventHandlerMapping)eventMappings.get(eventType);
    }
    
    public Map getEventHandlerMappings(){
        return eventMappings;
    }
    public void setEventHandlerMappings(Map eventMappings){
        this.eventMappings = eventMappings;
    }  
    
    public String getDefaultEventHandlerClass(){
        return defaultEventHandlerClass;
    }
    public void setDefaultEventHandlerClass(String defaultEventHandlerClass){
        this.defaultEventHandlerClass = defaultEventHandlerClass;
    }  
    
    public String getRequestProcessorClass(){
        return requestProcessorClass;
    }
    public void setRequestProcessorClass(String requestProcessorClass){
        this.requestProcessorClass = requestProcessorClass;
    }    
    
    /**
     * Package-private, so only code in this package, such as ControllerServlet, can attach the
     * servlet config.
     */
    void setServletConfig(ServletConfig config){
        this.config = config;
    }    
    
    protected ServletConfig getServletConfig(){
        return config;
    }

    public List getInterceptorConfigs() {
        return interceptorConfigs;
    }
    
    public void setInterceptorConfigs(List interceptorConfigs ) {
        this.interceptorConfigs = interceptorConfigs;
    }    

    /**
     * Returns the deserializers.
     * @return Map
     */
    public Map getDeserializers() {
        return deserializers;
    }

    /**
     * Returns the String registered under the given name, or null when that name is not in the
     * table.
     */
    public String getDeserializer(String deserializerName) {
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
