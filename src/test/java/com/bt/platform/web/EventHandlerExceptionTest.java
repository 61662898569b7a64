/*
 * Checks how EventHandlerException takes the code and text of the BaseException it wraps.
 */
package com.bt.platform.web;

import static org.junit.Assert.assertEquals;

import com.bt.platform.domain.exceptions.BaseException;

import org.junit.Test;

public class EventHandlerExceptionTest {

    @Test
    public void codedExceptionTakesItsTextFromTheMessageSettings() {
        EventHandlerException e = new EventHandlerException(
                new BaseException(null, "persistence.failed", new Object[] {"fetch", "no row"}, "raw"));
        assertEquals("persistence.failed", e.getExceptionCode());
        // The arguments fetch and no row fill the placeholders of the persistence.failed text.
        assertEquals("The fetch operation failed: no row", e.getMessage());
    }

    @Test
    public void uncodedExceptionIsASystemError() {
        EventHandlerException e = new EventHandlerException(new BaseException(new IllegalStateException(), "broken"));
        // With no code given, sys.err is expected, and the message stays the raw text.
        assertEquals("sys.err", e.getExceptionCode());
        assertEquals("broken", e.getMessage());
    }
}
