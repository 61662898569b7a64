package com.bt.platform.utils.collections;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * A set that also counts how many times each element was added.
 */
public class CountingHashSet<E> extends HashSet<E> {

    private final Map<Object, Integer> counts = new HashMap<Object, Integer>();

    public CountingHashSet() {
    }

    @Override
    public boolean add(E e) {
        Integer count = counts.get(e);
        counts.put(e, count == null ? 1 : count + 1);
        return super.add(e);
    }

    /** How many times the element was added; 0 if never. */
    public int getCount(Object e) {
        Integer count = counts.get(e);
        return count == null ? 0 : count;
    }
}
