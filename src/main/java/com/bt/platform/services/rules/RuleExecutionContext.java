/*
 * Keeps each thread's rule attributes in a separate map that stays until reset.
 */
package com.bt.platform.services.rules;

import java.util.HashMap;
import java.util.Map;

/**
 * The attributes that rules read and set, kept for the current thread until reset.
 */
public final class RuleExecutionContext {

    private static final ThreadLocal<Map<String, Object>> attributes = new ThreadLocal<Map<String, Object>>() {
        // Each thread starts with an empty map of its own.
        protected Map<String, Object> initialValue() {
            return new HashMap<String, Object>();
        }
    };

    private RuleExecutionContext() {
    }

    public static void addAttribute(String name, Object value) {
        attributes.get().put(name, value);
    }

    public static Object getAttribute(String name) {
        return attributes.get().get(name);
    }

    public static Map<String, Object> getAttributes() {
        return attributes.get();
    }

    public static void reset() {
        // Removes this thread's map; the next access gets a new empty one.
        attributes.remove();
    }
}
