package com.bt.platform.web.handlers;

import com.bt.platform.domain.exceptions.BaseException;
import com.bt.platform.domain.model.Entity;
import com.bt.platform.domain.model.EntityCollection;
import com.bt.platform.domain.workflow.WorkflowMessage;
import com.bt.platform.services.business.CreateService;
import com.bt.platform.services.utils.ApplicationContextUtils;
import com.bt.platform.web.EventHandlerException;

/**
 * Handles the incoming event to process the request by creating the given
 * entity or the entities. The actual persistence is delegated to the service
 * identified by the descriptor.
 */
public class CreateEntityHandler extends BaseEventHandler
{
	/**
	 * Process the supplied request by creating the entity given in it.
	 * 
	 * @param message
	 *            the object that wraps the request
	 * @throws EventHandlerException
	 */
	protected void handleEvent(WorkflowMessage message, Entity entity) throws EventHandlerException
	{
		// BaseException from the service is wrapped, so callers see EventHandlerException.
		// Unchecked exceptions pass through unchanged.
		try
		{
			getService().createEntity(entity);
		}
		catch (BaseException e)
		{
			throw new EventHandlerException(e);
		}
	}

	/**
	 * Processes the supplied request by creating the entities given in it. 
	 * 
	 * @param message
	 *            the object that wraps the request
	 * @throws EventHandlerException
	 */
	protected void handleEvent(WorkflowMessage message, EntityCollection entities) throws EventHandlerException
	{
		try
		{
			// The whole collection is handed to the service in a single call.
			getService().createEntities(entities);
		}
		catch (BaseException e)
		{
			throw new EventHandlerException(e);
		}
	}

	protected final CreateService getService()
	{
		// The create service is resolved on every call rather than cached in the handler.
		String lookupName = ApplicationContextUtils.getCreateServiceDescriptor().getLookupName();
		return getRegistryService().getCreateService(lookupName);
	}
}
