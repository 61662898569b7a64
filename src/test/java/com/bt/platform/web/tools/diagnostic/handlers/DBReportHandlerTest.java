/*
 * Runs SQL through the console's database report handler. It checks that column labels become
 * header cells, that each row becomes data cells, and that bad SQL shows the error page.
 */
package com.bt.platform.web.tools.diagnostic.handlers;

import static org.junit.Assert.assertTrue;

import com.bt.platform.web.TestWebApp;

import org.junit.Test;

public class DBReportHandlerTest {

    private static final String URL = "/servlet/controller?EventHandlerClass=" + DBReportHandler.class.getName();

    @Test
    public void showsTheFormThenTheRowsOfAQuery() throws Exception {
        assertTrue(TestWebApp.get(URL).body.contains("name=\"sqlquery\""));
        // Queries the standard information_schema, so this relies on the EXAMPLE_CUSTOMER table
        // existing in the shared database.
        TestWebApp.Response r = TestWebApp.post(URL, "sqlquery",
                "select table_name, table_type from information_schema.tables where table_name = 'EXAMPLE_CUSTOMER'");
        assertTrue(r.body, r.body.contains("<th>TABLE_NAME</th><th>TABLE_TYPE</th>"));
        assertTrue(r.body, r.body.contains("<td>EXAMPLE_CUSTOMER</td><td>BASE TABLE</td>"));
    }

    @Test
    public void badSqlShowsTheErrorPage() throws Exception {
        // The query can also be passed as a GET parameter; a failing statement is reported with
        // the generic error page and message.
        TestWebApp.Response r = TestWebApp.get(URL + "&sqlquery=select+nothing+from+nowhere");
        assertTrue(r.body, r.body.contains("An error occurred") && r.body.contains("Error while executing query."));
    }
}
