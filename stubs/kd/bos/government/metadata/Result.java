// Stand-in for the platform's metadata query row: values by column label, case-insensitive.
package kd.bos.government.metadata;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Map;
import java.util.TreeMap;

public class Result {
    private final Map<String, Object> row = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public Result(ResultSet rs) throws SQLException {
        ResultSetMetaData meta = rs.getMetaData();
        for (int i = 1; i <= meta.getColumnCount(); i++) {
            row.put(meta.getColumnLabel(i), rs.getObject(i));
        }
    }

    public long getLong(String label) {
        return ((Number) row.get(label)).longValue();
    }
}
