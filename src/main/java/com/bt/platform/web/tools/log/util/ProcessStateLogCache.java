package com.bt.platform.web.tools.log.util;

import com.bt.platform.web.tools.log.Constants;
import com.bt.platform.web.tools.log.FilteredLogOutput;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The process-wide cache of the states read from the logs, per process instance id. An entry
 * expires Constants.CACHE_EXPIRATION_TIME_MSECS after it was added; the cached outputs are the
 * live objects, which callers extend in place.
 */
public final class ProcessStateLogCache {

    private static final ProcessStateLogCache INSTANCE = new ProcessStateLogCache();

    private final Map<String, Entry> entries = new ConcurrentHashMap<String, Entry>();

    private ProcessStateLogCache() {
    }

    public static ProcessStateLogCache getInstance() {
        return INSTANCE;
    }

    /** The cached output of the id, or null when there is none or it has expired. */
    public FilteredLogOutput getProcessState(String processInstanceId) {
        Entry entry = entries.get(processInstanceId);
        if (entry == null || entry.expired()) {
            return null;
        }
        return entry.output;
    }

    /** The ids whose entries have not expired; expired entries are dropped. */
    public List<String> getListOfProcessInstanceIds() {
        List<String> ids = new ArrayList<String>();
        for (Iterator<Map.Entry<String, Entry>> it = entries.entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, Entry> e = it.next();
            if (e.getValue().expired()) {
                it.remove();
            } else {
                ids.add(e.getKey());
            }
        }
        return ids;
    }

    public void addProcessState(String processInstanceId, FilteredLogOutput output) {
        entries.put(processInstanceId, new Entry(output));
    }

    private static final class Entry {
        private final FilteredLogOutput output;
        private final long expiresAt = System.currentTimeMillis() + Constants.CACHE_EXPIRATION_TIME_MSECS;

        Entry(FilteredLogOutput output) {
            this.output = output;
        }

        boolean expired() {
            return System.currentTimeMillis() >= expiresAt;
        }
    }
}
