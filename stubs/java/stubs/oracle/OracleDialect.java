package stubs.oracle;

import java.sql.Types;

import org.hibernate.dialect.H2Dialect;
import org.hibernate.type.StandardBasicTypes;

/**
 * Stand-in for the Oracle dialect, on the H2 database that stands in for Oracle: native SQL
 * gives its numbers as BigDecimal, as Oracle's NUMBER columns and count(...) do.
 */
public class OracleDialect extends H2Dialect {

    public OracleDialect() {
        for (int type : new int[] {Types.TINYINT, Types.SMALLINT, Types.INTEGER, Types.BIGINT, Types.NUMERIC, Types.DECIMAL}) {
            registerHibernateType(type, StandardBasicTypes.BIG_DECIMAL.getName());
        }
    }
}
