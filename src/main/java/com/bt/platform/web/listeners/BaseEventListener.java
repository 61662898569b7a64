package com.bt.platform.web.listeners;

import com.bt.platform.domain.model.Entity;
import com.bt.platform.domain.model.EntityCollection;
import com.bt.platform.web.EventHandlerException;
import com.bt.platform.web.EventListener;
import com.bt.platform.web.ListenerEvent;

/**
 * This class provides a basic implementation for EventListener implementations.
 */
public abstract class BaseEventListener implements EventListener, Comparable
{
	private String eventType;
	/**
	 * Zero means no priority was set. Positive values order listeners, lowest number first.
	 */
	private long priority;

	public String getEventType()
	{
		return eventType;
	}

	public void setEventType(String eventType)
	{
		this.eventType = eventType;
	}

	public long getPriority()
	{
		return priority;
	}

	public void setPriority(long priority)
	{
		this.priority = priority;
	}

	/**
	 * Delegates the given event to an appropriate {@code processEvent()} method
	 * depending on the type of request.
	 *
	 * @param event the event passed to the listener
	 * @throws EventHandlerException
	 */
	public void processEvent(ListenerEvent event) throws EventHandlerException
	{
		// Subjects of any other type, including null, are ignored without error.
		if(event.getSubject() instanceof Entity)
		{
			processEvent(event, (Entity) event.getSubject());
		}
		else if(event.getSubject() instanceof EntityCollection)
		{
			processEvent(event, (EntityCollection) event.getSubject());
		}
	}

	protected void processEvent(ListenerEvent event, EntityCollection entities) throws EventHandlerException
	{
		throw new UnsupportedOperationException("Method needs to be implemented in subclass");
	}

	protected void processEvent(ListenerEvent event, Entity entity) throws EventHandlerException
	{
		throw new UnsupportedOperationException("Method needs to be implemented in subclass");
	}

	/**
	 * Compare the priority associated with this listener to the priority
	 * associated with the given listener. Higher number means lower priority.
	 * 
	 * @param obj the listener to compare against
	 * @return 0 if equal priority, 1 if this has a lower priority than the
	 *         specified listener, -1 if this has a higher priority than the
	 *         specified listener. Defined (positive) priorities come first, then
	 *         negative ones, then undefined (zero) ones.
	 */
	public int compareTo(Object obj)
	{
		long thisPriority = this.getPriority();
		// Throws ClassCastException if obj is not a BaseEventListener.
		long objectPriority = ((BaseEventListener) obj).getPriority();

		// If both priorities are defined then return the result of comparing
		// them as Long instances. For example, 5 vs 5 gives 0, 3 vs 5 gives -1, and 5 vs 3 gives 1.
		if (thisPriority > 0 && objectPriority > 0)
		{
			return new Long(thisPriority).compareTo(new Long(objectPriority));
		}

		// An undefined (zero) priority sorts after any other
		if (thisPriority == 0)
		{
			// 0 vs 0 gives 0, 0 vs 4 gives 1.
			return objectPriority == 0 ? 0 : 1;
		}
		if (objectPriority == 0)
		{
			return -1;
		}

		// Reached only when neither priority is zero and at least one is negative. A negative
		// priority sorts after a defined one: -2 vs 4 gives 1, 4 vs -2 gives -1, -2 vs -3 gives 0.
		return thisPriority > 0 ? -1 : (objectPriority > 0 ? 1 : 0);
	}
}
