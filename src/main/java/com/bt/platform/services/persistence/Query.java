package com.bt.platform.services.persistence;

import java.util.Map;

/**
 * A query string with its named parameters.
 */
public interface Query {

    public String getQueryString();

    /** Binds the value to :name; a Collection value is bound as a list, as in "in (:name)". */
    public void addQueryParameter(String name, Object value);

    /** Replaces all parameters with those of the map. */
    public void setQueryParameters(Map params);

    public Map<String, Object> getQueryParameters();
}
