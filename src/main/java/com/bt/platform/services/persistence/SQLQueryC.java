package com.bt.platform.services.persistence;

import java.util.Map;

/**
 * A native SQL query. Fetched, it gives Object[] rows, or the values of its single column.
 */
public class SQLQueryC extends QueryC {

    public SQLQueryC(String queryString) {
        super(queryString);
    }

    public SQLQueryC(String queryString, Map params) {
        super(queryString, params);
    }
}
