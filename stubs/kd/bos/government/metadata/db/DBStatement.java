// Stand-in for the platform's metadata database statement, over JDBC at metadata.db.url.
package kd.bos.government.metadata.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import kd.bos.government.metadata.Result;

public class DBStatement {
    public List<Result> executeQuery(DBRequest request) {
        return execute(request.queryRequest);
    }

    public void executeDelete(DBRequest request) {
        execute(request.deleteRequest);
    }

    private static List<Result> execute(DBRequest.QueryRequest request) {
        List<Result> rows = new ArrayList<>();
        try (Connection connection = DriverManager.getConnection(System.getProperty("metadata.db.url",
                "jdbc:h2:./eye;INIT=RUNSCRIPT FROM 'classpath:schema.sql'"));
             PreparedStatement statement = connection.prepareStatement(request.sql)) {
            for (int i = 0; i < request.params.size(); i++) {
                statement.setObject(i + 1, request.params.get(i));
            }
            if (statement.execute()) {
                ResultSet rs = statement.getResultSet();
                while (rs.next()) {
                    rows.add(new Result(rs));
                }
            }
            return rows;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
