package com.bt.platform.web.handlers;

import com.bt.platform.domain.exceptions.BaseException;
import com.bt.platform.domain.model.Entity;
import com.bt.platform.domain.workflow.WorkflowMessage;
import com.bt.platform.services.business.UpdateService;
import com.bt.platform.services.utils.ApplicationContextUtils;
import com.bt.platform.web.EventHandlerException;

/**
 * Handles the incoming event to update the given entity in the backing store.
 * The actual implementation is delegated to the service identified by the
 * descriptor.
 */
public class UpdateEntityHandler extends BaseEventHandler
{
	/**
	 * Handles the incoming event to update the given entity in the backing
	 * store. The actual implementation is delegated to the service identified
	 * by the descriptor.
	 * 
	 * @param message
	 *            the object that wraps the request
	 * @throws EventHandlerException
	 */
	public void handleEvent(WorkflowMessage message, Entity entity) throws EventHandlerException
	{
		// Only single entities are handled. A collection subject reaches the base method and
		// throws UnsupportedOperationException.
		try
		{
			getService().updateEntity(entity);
		}
		catch (BaseException e)
		{
			// BaseException is wrapped, so callers only see EventHandlerException.
			throw new EventHandlerException(e);
		}
	}

	protected final UpdateService getService()
	{
		// Resolved on every call from the update service descriptor.
		String lookupName = ApplicationContextUtils.getUpdateServiceDescriptor().getLookupName();
		return getRegistryService().getUpdateService(lookupName);
	}
}
