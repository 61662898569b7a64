/*
 * Checks the order that BaseEventListener's compareTo produces by sorting 200 listeners with
 * random priorities and reducing the sorted list to its distinct runs.
 */
package com.bt.platform.web.listeners;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.junit.Test;

public class BaseEventListenerTest {

    static BaseEventListener listener(long priority) {
        BaseEventListener l = new BaseEventListener() {
        };
        l.setPriority(priority);
        return l;
    }

    @Test
    public void listenersSortByPriorityThenNegativeThenUnset() {
        // A fixed seed gives the same priorities on every run; nextInt(5) - 1 spans -1 to 3.
        Random random = new Random(7);
        List<BaseEventListener> listeners = new ArrayList<>();
        for (int i = 0; i < 200; i++) {
            listeners.add(listener(random.nextInt(5) - 1));
        }
        Collections.sort(listeners);
        StringBuilder order = new StringBuilder();
        for (BaseEventListener l : listeners) {
            // A priority is appended only when it differs from the last one appended, so a value
            // split across two separate runs would appear twice and fail the check.
            if (order.length() == 0 || !order.toString().endsWith(l.getPriority() + ",")) {
                order.append(l.getPriority()).append(',');
            }
        }
        // Positive priorities come first in ascending order, then -1, then 0 last; a listener
        // compared with itself must be equal.
        assertEquals("1,2,3,-1,0,", order.toString());
        assertEquals(0, listeners.get(0).compareTo(listeners.get(0)));
    }
}
