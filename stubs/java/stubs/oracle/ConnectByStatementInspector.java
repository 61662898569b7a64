package stubs.oracle;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.hibernate.resource.jdbc.spi.StatementInspector;

/**
 * Stand-in for Oracle's hierarchical queries, on the H2 database that stands in for Oracle:
 * "SELECT columns FROM table START WITH condition CONNECT BY PRIOR parent = child" runs as a
 * recursive query, with LEVEL 1 for the rows of the condition and one more for each generation
 * below them. The columns are plain names of the one table; other statements pass unchanged.
 */
public class ConnectByStatementInspector implements StatementInspector {

    private static final Pattern CONNECT_BY = Pattern.compile("SELECT\\s+(.+?)\\s+FROM\\s+(\\w+)\\s+START\\s+WITH\\s+(.+?)"
            + "\\s+CONNECT\\s+BY\\s+PRIOR\\s+(\\w+)\\s*=\\s*(\\w+)\\s*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    public String inspect(String sql) {
        Matcher m = CONNECT_BY.matcher(sql);
        if (!m.matches()) {
            return sql;
        }
        String table = m.group(2);
        List<String> columns = new ArrayList<String>();
        List<String> children = new ArrayList<String>();
        List<String> selected = new ArrayList<String>();
        for (String column : m.group(1).split(",")) {
            column = column.trim();
            if ("LEVEL".equalsIgnoreCase(column)) {
                selected.add("CONNECT_BY_LEVEL AS LEVEL");
            } else {
                columns.add(column);
                children.add(table + "." + column);
                selected.add(column);
            }
        }
        return "WITH RECURSIVE CONNECT_BY_TREE(" + String.join(",", columns) + ",CONNECT_BY_PRIOR,CONNECT_BY_LEVEL) AS ("
                + "SELECT " + String.join(",", columns) + "," + m.group(4) + ",1 FROM " + table + " WHERE " + m.group(3)
                + " UNION ALL SELECT " + String.join(",", children) + "," + table + "." + m.group(4) + ",CONNECT_BY_TREE.CONNECT_BY_LEVEL+1"
                + " FROM " + table + " JOIN CONNECT_BY_TREE ON " + table + "." + m.group(5) + "=CONNECT_BY_TREE.CONNECT_BY_PRIOR)"
                + " SELECT " + String.join(",", selected) + " FROM CONNECT_BY_TREE";
    }
}
