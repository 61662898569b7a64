package com.bt.platform.web;

import com.bt.platform.domain.model.DefaultEntityCollectionC;
import com.bt.platform.domain.workflow.WorkflowMessage;
import com.bt.platform.domain.workflow.WorkflowMessageC;
import com.bt.platform.services.application.ApplicationGateway;
import com.bt.platform.services.persistence.hibernate.HibernateSessionManager;
import com.bt.platform.utils.logger.Logger;
import com.bt.platform.utils.utilities.StringUtils;
import com.bt.platform.web.xml.XMLDeserializer;
import com.bt.platform.web.xml.XMLSerializer;

import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class is responsible for processing requests. It will handle
 * it's execution uisng the workflow platform. The mainentry point of
 * workflow handler platform.
 *
 */

public class RequestProcessor extends SimpleRequestProcessor{

	/**
	 * A array of interceptor
	 */
	protected RequestInterceptor[] interceptors ;

	/**
	 * Simple hash map of serializers indexed by the serializer name
	 */
	private Map serializers = new HashMap(8);

	/**
	 * Simple hash map of serializers indexed by the deserializer name.
	 */
	private Map deserializers = new HashMap(8);

	/**
	 * The default serializer.
	 */
	private XMLSerializer defaultSerializer;

	/**
	 * The default deserializer
	 */
	private XMLDeserializer defaultDeserializer;

	private static Logger logger = Logger.getLogger(RequestProcessor.class);
	static final String FORWARDED_REQUEST = "FORWARDED_REQUEST";

	/**
	 * Initializes RequestProcessor associated with EventhandlerMapping and Interceptor Mapping
	 */
	@Override
	public void init(EventHandlerConfig eventHandlerConfig) {
		super.init(eventHandlerConfig);
		initializeInterceptors();
		initializeSerializers();
		initializeDeserializers();

	}

	/**
	 * This method will get the XML input and intercept for request processing.
	 * In between the interceptors will do the loggin, security, pre/post request processing. It will
	 * finally invoke the <code>{@link @EventHandler}</code> associated to process its
	 * request. If exception occurs it will handle the exceptions mapping to the XMLResponse.
	 * If the event mapping names a forward, the message is forwarded to that event instead.
	 */
	@Override
	public void process(HttpServletRequest request, HttpServletResponse response) throws ServletException {

	  XMLResponse xmlResponse = null;
	  String eventType = null;
    try {

      initialize(request, response);

      WorkflowMessage forwardedMessage = (WorkflowMessage)request.getAttribute(FORWARDED_REQUEST);

      WorkflowMessage req = null;
      if (forwardedMessage == null){

      XMLRequest xmlReq = RequestParser.parse(request.getReader(), eventHandlerConfig, deserializers,
          defaultDeserializer);

      eventType = xmlReq.getEvent().getEventType();


      try {

        for (int i = 0; i < interceptors.length; i++) {
          interceptors[i].intercept(xmlReq);
        }

      } catch (Exception e) {
        logger.error(e.getMessage(), e);
        if (e instanceof RuntimeException)
          throw (RuntimeException) e;
        else
          throw new EventHandlerException(e);
      }
      req = getWorkflowRequest(xmlReq);
      request.setAttribute(WorkflowMessageConstants.WORKFLOWMESSAGE, req);

      if (xmlReq.getEntityName() != null) {
        ApplicationGateway.enter(xmlReq.getEntityName());
      }else
      {
        ApplicationGateway.enter();
      }
      }else
      {
          eventType = ((Event)forwardedMessage.getAttribute(WorkflowMessageConstants.EVENT)).getEventType();
          req = forwardedMessage;
      }
      EventHandler handler = (EventHandler)eventHandlers.get(eventType);
      WebContext.setWorkflowMessage(req);
      handler.handleEvent(req);

      String forwardName = getForwardName(req, eventType);
      if (forwardName != null){
          // add a special attribute signalling that the message is being forwarded.
          Event event = (Event)req.getAttribute(WorkflowMessageConstants.EVENT);
          event.setEventType(forwardName);
          req.addAttribute(WorkflowMessageConstants.EVENT, event);
          request.setAttribute(FORWARDED_REQUEST, req);

          String requestUri = request.getRequestURI();
          String contextPath = request.getContextPath();
          String forwardUri = null;
          if (contextPath.length() == 0)
            forwardUri = requestUri;
          else
            forwardUri = requestUri.substring(contextPath.length());
          request.getRequestDispatcher(forwardUri).forward(request, response);
      }else{
          xmlResponse = getXMLResponse(req, getXMLSerializer(eventType));
          writeResponse(xmlResponse, response);
      }
      }catch(EventHandlerException e)
      {
        logger.error(e.getMessage(), e);
        xmlResponse = new XMLResponse(getXMLSerializer(eventType));
        xmlResponse.setStatusCode(e.getExceptionCode());
        xmlResponse.setStatusMessage(e.getMessage());
        writeResponse(xmlResponse, response);
      }catch(Throwable e)
      {
        logger.error(e.getMessage(), e);
        throw new ServletException(e);
      }finally
      {
        // As in SimpleRequestProcessor, a session kept past its request holds stale entities.
        HibernateSessionManager.closeAll();
      }
	}

	private void writeResponse(XMLResponse xmlResponse,
			HttpServletResponse response) {
	    Writer w = null;
		try{

			response.setContentType("text/xml;charset=utf-8");
		    w = response.getWriter();
		    String result = xmlResponse.toString();
		    logger.debug("Response XML:" + result);
		    w.write(result);
		    w.flush();
		    return;

		}catch(Exception e)
		{
			throw new RuntimeException("Unable to write the response");
		}


	}

	/**
	 * Allows an WorkflowMessage to forward processing to another Event processors.
	 * The forward name is taken from the event handler mapping of the given event type.
	 * @param req Current WorkflowMessage.
	 * @return String Returns the forwarded event name.
	 */
	private String getForwardName(WorkflowMessage req, String eventType){

		EventHandlerMapping handlerMapping = eventHandlerConfig.getEventHandlerMapping(eventType);
		return handlerMapping.getForwardName();

	}

	/**
	 * This method will create interceptor objects. The interceptor classes
	 * are configured in the mapping file.
	 */
	private void initializeInterceptors(){
		List interceptorConfigs = eventHandlerConfig.getInterceptorConfigs();
		if (interceptorConfigs != null){
			interceptors = new RequestInterceptor[interceptorConfigs.size()];
			RequestInterceptor interceptor;
			Iterator iterator = interceptorConfigs.iterator();
			String interceptorClassName;
			InterceptorConfig interceptorConfig;
			int i = 0;
			while(iterator.hasNext()){
				interceptorConfig = (InterceptorConfig)iterator.next();
				interceptorClassName = interceptorConfig.getInterceptorClassName();
				try{
					interceptor = (RequestInterceptor)Class.forName(interceptorClassName).newInstance();
					interceptor.init(interceptorConfig);
					interceptors[i++] = interceptor;

				}catch(Exception e)
				{
					throw new RuntimeException("Unable to load request interceptor:" + interceptorClassName);
				}
			}// end of while
		}else{
			interceptors = new RequestInterceptor[0];
		}

	}


	/**
	 * This methods will create serializer objects. The serializer objects
	 * are configured in the mapping file.
	 * It will initialized the defaultSerializer. This will be used for serialization
	 * of XMLResponse. If the serializerName is not defined. The default serializations handled
	 * based on the configured defaultserializer. Since serailization is based on the
	 * <code>{@link  EventHandlerMapping}</code> if the specified EventType is not available will fallback
	 * to use the default Serializer.
	 */
	private void initializeSerializers(){
		Map serializerMap = eventHandlerConfig.getSerializers();
		String defaultSerializerName = eventHandlerConfig.getDefaultSerializerName();
		if (serializerMap == null)
			return;
		Iterator iterator = serializerMap.keySet().iterator();
		String serializerName, serializerClassName;
		XMLSerializer serializer;
		boolean isDefault = false;
		while(iterator.hasNext()){
			serializer = null;

			serializerName = (String)iterator.next();
			if (serializerName.equals(defaultSerializerName))
				isDefault = true;
			else
				isDefault = false;

			serializerClassName = (String)serializerMap.get(serializerName);

			try{
				serializer = (XMLSerializer)Class.forName(serializerClassName).newInstance();

			}catch(Exception e)
			{
				if (isDefault){
					throw new IllegalArgumentException("Unable to instantiate default serializer :" + serializerClassName);
				}
			}

			if (isDefault){
				defaultSerializer = serializer;
			}

			serializers.put(serializerName, serializer);
		}// end of while
	}
	/**
	 * This methods will create deserializer objects. The deserializer objects
	 * are configured in the mapping file.
	 * It will initialized the defaultDeserializer. This will be used for Deserialization
	 * of XML Messages into WorkflowMessage. If the deserializerName is not defined. The default deserialization handled
	 * based on the configured defaultdeserializer. Since Deserialization is based on the
	 * <code>{@link  EventHandlerMapping}</code> if the specified EventType is not available will fallback
	 * to use the default Deserializer.
	 */
	private void initializeDeserializers(){
		Map deserializerMap = eventHandlerConfig.getDeserializers();
		String defaultDeserializerName = eventHandlerConfig.getDefaultDeserializerName();
		if (deserializerMap == null)
			return;
		Iterator iterator = deserializerMap.keySet().iterator();
		String deserializerName, deserializerClassName;
		XMLDeserializer deserializer;
		boolean isDefault = false;
		while(iterator.hasNext()){
			deserializer = null;
			deserializerName = (String)iterator.next();
			if (deserializerName.equals(defaultDeserializerName))
				isDefault = true;
			else
				isDefault = false;

			deserializerClassName = (String)deserializerMap.get(deserializerName);

			try{
				deserializer = (XMLDeserializer)Class.forName(deserializerClassName).newInstance();

			}catch(Exception e)
			{
				if (isDefault){
					e.printStackTrace();
					throw new IllegalArgumentException("Unable to instantiate default deserializer :" + deserializerClassName);
				}
			}

			if (isDefault){
				defaultDeserializer = deserializer;
			}

			deserializers.put(deserializerName, deserializer);
		}// end of while
	}

	/**
	 *   This method will return the XMLSerializer. This depends on the event type and
	 * the serializer assigned. It the serializer is not specified for an evente it return
	 * it return the default serializer.
	 */
	private XMLSerializer getXMLSerializer(String eventType){
		String serializerName = eventHandlerConfig.getEventHandlerMapping(eventType).getSerializerName();
		if (serializerName ==  null)
			return  defaultSerializer;
		XMLSerializer serializer = (XMLSerializer)serializers.get(serializerName);
		if (serializer == null)
			return defaultSerializer;
		return serializer;
	}

	/**
	 *   This method will return the XMLDeserializer. This depends on the event type and
	 * the deserializer assigned. It the deserializer is not specified for an evente it return
	 * it return the default deserializer.
	 */
	private XMLDeserializer getXMLDeserializer(String eventType){
		String deserializerName = eventHandlerConfig.getEventHandlerMapping(eventType).getDeserializerName();
		XMLDeserializer deserializer = (XMLDeserializer)deserializers.get(deserializerName);
		if (deserializer == null)
			return defaultDeserializer;
		return deserializer;
	}

	/**
	 * This method is a core of the message flow. It will prepare an XMLResponse
	 * using the XML Serializer. XML Serializer will serialze a given given
	 * WorkflowMessage.
	 */
	protected XMLResponse getXMLResponse(WorkflowMessage res, XMLSerializer serializer){
		XMLResponse xmlResponse = new XMLResponse(serializer);
		xmlResponse.setStatusCode(WorkflowMessageConstants.DEFAULT_STATUS_CODE);

		String statusMessage = (String)res.getAttribute(WorkflowMessageConstants.STATUS_MESSAGE);
		statusMessage = (StringUtils.isEmpty(statusMessage)) ? WorkflowMessageConstants.DEFAULT_STATUS_MESSAGE : statusMessage;
		xmlResponse.setStatusMessage(statusMessage);


		if (res.getSubject() != null){
			if (!(res.getSubject() instanceof Collection)){
				Collection list = new ArrayList(1);
				list.add(res.getSubject());
				xmlResponse.setEntities(list);
			}else{
				xmlResponse.setEntities((Collection)res.getSubject());
			}


		}

		return xmlResponse;
	}

	/**
	 * Given the XMLRequest, this method will create the actual instance of
	 * WorkflowMessage. based on the entity name.
	 */
	protected WorkflowMessage getWorkflowRequest(XMLRequest xmlReq){

		Collection entities = xmlReq.getEntities();
		WorkflowMessage message = null;
		if (xmlReq.getEntityName() == null)
			message = new WorkflowMessageC(entities);
		else if (entities == null)
			message =  new WorkflowMessageC(null);
		else if (entities.size() == 1)
			message = new WorkflowMessageC(xmlReq.getEntities().iterator().next());
		else
			message =
				new WorkflowMessageC(new DefaultEntityCollectionC(xmlReq.getEntityName(), entities));
		message.addAttribute(WorkflowMessageConstants.EVENT, xmlReq.getEvent());
		message.addAttribute(WorkflowMessageConstants.ENTITY_NAME, xmlReq.getEntityName());
		message.addAttribute(WorkflowMessageConstants.CONFIG,eventHandlerConfig);
		return message;


	}

}
