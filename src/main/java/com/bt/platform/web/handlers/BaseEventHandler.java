/*
 * Dispatches a workflow message to a typed overload by the runtime class of its subject, and gives
 * subclasses access to services looked up through one registry shared by every handler. Each typed
 * overload throws UnsupportedOperationException unless a subclass overrides it, so a subclass
 * overrides only the kinds of subject it handles.
 */
package com.bt.platform.web.handlers;

import com.bt.platform.domain.model.Entity;
import com.bt.platform.domain.model.EntityCollection;
import com.bt.platform.domain.workflow.WorkflowMessage;
import com.bt.platform.services.RegistryService;
import com.bt.platform.services.RegistryServiceLookupHelper;
import com.bt.platform.services.business.BusinessService;
import com.bt.platform.services.utils.ApplicationContextUtils;
import com.bt.platform.web.EventHandler;
import com.bt.platform.web.EventHandlerException;

/**
 * This class provides a base implementation for EventHandler implementations.
 */
public abstract class BaseEventHandler implements EventHandler
{
	/**
	 * Set once when the class is initialised and shared by all subclasses and their instances.
	 */
	private static RegistryService registryService = null;

	static
	{
		registryService = RegistryServiceLookupHelper.getRegistryService();
	}

	/**
	 * Delegates the request to one of the two required methods depending upon
	 * the subject class type. Sub-class need to implement only the appropriate
	 * method.
	 *
	 * @param message
	 * @throws EventHandlerException
	 */
	public void handleEvent(WorkflowMessage message)  throws EventHandlerException
	{
		Object subject = message.getSubject();

		if(subject instanceof Entity)
		{
			handleEvent(message, (Entity) subject);
		}
		else if(subject instanceof EntityCollection)
		{
			handleEvent(message, (EntityCollection) subject);
		}
		else
		{
			// Any other subject is rejected here, including null, because null fails both
			// instanceof tests.
			throw new IllegalArgumentException("Invalid Subject passed in the workflow message");
		}
	}

	protected final RegistryService getRegistryService()
	{
		return registryService;
	}
	
	protected final BusinessService getBusinessService(){
		// Resolved afresh on each call, using the lookup name taken from the business service
		// descriptor.
		return getRegistryService().getBusinessService(getBuisnessServiceLookupName());
	}
	
	protected final String getBuisnessServiceLookupName(){
		return ApplicationContextUtils.getBusinessServiceDescriptor().getLookupName();
	}

	protected void handleEvent(WorkflowMessage message, Entity entity) throws EventHandlerException
	{
		throw new UnsupportedOperationException("Method needs to be implemented in subclass");
	}

	protected void handleEvent(WorkflowMessage message, EntityCollection entities) throws EventHandlerException
	{
		throw new UnsupportedOperationException("Method needs to be implemented in subclass");
	}
}
