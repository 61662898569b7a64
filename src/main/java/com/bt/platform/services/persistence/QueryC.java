/*
 * Holds a fixed query string and its named parameters in an insertion-ordered map; a repeated name
 * overwrites its earlier value.
 */
package com.bt.platform.services.persistence;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A Hibernate query (HQL).
 */
public class QueryC implements Query {

    private final String queryString;

    private final Map<String, Object> params = new LinkedHashMap<String, Object>();

    public QueryC(String queryString) {
        this.queryString = queryString;
    }

    public QueryC(String queryString, Map params) {
        this(queryString);
        setQueryParameters(params);
    }

    public QueryC(String queryString, String paramName, Object value) {
        this(queryString);
        addQueryParameter(paramName, value);
    }

    public String getQueryString() {
        return queryString;
    }

    public void addQueryParameter(String name, Object value) {
        params.put(name, value);
    }

    /**
     * Clears before copying, so a null map leaves no parameters rather than keeping the old ones.
     */
    public void setQueryParameters(Map params) {
        this.params.clear();
        if (params != null) {
            this.params.putAll(params);
        }
    }

    public Map<String, Object> getQueryParameters() {
        // The live map, not a copy: changes made by the caller alter this query's parameters.
        return params;
    }
}
