package com.bt.platform.web.handlers;

import com.bt.platform.domain.exceptions.BaseException;
import com.bt.platform.domain.model.Entity;
import com.bt.platform.domain.model.EntityCollection;
import com.bt.platform.domain.workflow.WorkflowMessage;
import com.bt.platform.services.business.RemoveService;
import com.bt.platform.services.utils.ApplicationContextUtils;
import com.bt.platform.web.EventHandlerException;

/**
 * Handles the incoming event to delete from the backing store the given entity
 * or the entities. The actual implementation is delegated to the service
 * identified by the descriptor.
 */
public class RemoveEntityHandler extends BaseEventHandler
{
	/**
	 * Handles the incoming event to delete from the backing store the given
	 * entity. The actual implementation is delegated to a service identified by
	 * the descriptor.
	 * 
	 * @param message
	 *            the object that wraps the request
	 * @throws EventHandlerException
	 */
	public void handleEvent(WorkflowMessage message, Entity entity) throws EventHandlerException
	{
		try
		{
			// BaseException is wrapped in EventHandlerException, and unchecked exceptions
			// propagate as thrown.
			getService().removeEntity(entity);
		}
		catch (BaseException e)
		{
			throw new EventHandlerException(e);
		}
	}

	/**
	 * Handles the incoming event to delete from the backing store the given
	 * entities. The actual implementation is delegated to a service identified by
	 * the descriptor.
	 * 
	 * @param message
	 *            the object that wraps the request
	 * @throws EventHandlerException
	 */
	public void handleEvent(WorkflowMessage message, EntityCollection entities) throws EventHandlerException
	{
		try
		{
			// The whole collection is passed to the service in one call, not entity by entity.
			getService().removeEntities(entities);
		}
		catch (BaseException e)
		{
			throw new EventHandlerException(e);
		}
	}

	protected final RemoveService getService()
	{
		// Resolved per call from the remove service descriptor. Nothing is cached in this handler.
		String lookupName = ApplicationContextUtils.getRemoveServiceDescriptor().getLookupName();
		return getRegistryService().getRemoveService(lookupName);
	}
}
