package com.bt.platform.web.handlers;

import com.bt.platform.domain.exceptions.BaseException;
import com.bt.platform.domain.model.Entity;
import com.bt.platform.domain.workflow.WorkflowMessage;
import com.bt.platform.services.business.FetchService;
import com.bt.platform.services.utils.ApplicationContextUtils;
import com.bt.platform.web.EventHandlerException;

/**
 * Handles the incoming event to retrieve an entity from the backend based on the
 * parameters specified in the request. The actual service implementation is
 * delegated to the service identified by the descriptor.
 */
public class FetchEntityHandler extends BaseEventHandler
{
	/**
	 * Handles the incoming event to retrieve the entity based on the
	 * parameters. The actual implementation is delegated to a service
	 * identified by the descriptor.
	 *
	 * @param message the object that wraps the request for the entity
	 * @throws EventHandlerException
	 */
	public void handleEvent(WorkflowMessage message, Entity entity) throws EventHandlerException
	{
		// Only the single-entity overload exists, so an EntityCollection subject falls through to
		// the base UnsupportedOperationException.
		try
		{
			// This uses the message subject rather than the entity argument. Through the base
			// dispatch, these are the same object.
			getService().fetchEntity((Entity)message.getSubject());
		}
		catch(BaseException e)
		{
			throw new EventHandlerException(e);
		}
	}

	protected final FetchService getService()
	{
		String lookupName = ApplicationContextUtils.getFetchServiceDescriptor().getLookupName();
		return getRegistryService().getFetchService(lookupName);
	}	
}
