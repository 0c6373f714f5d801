// Stand-in for the platform's metadata database request: one SQL text with its parameters in order.
package kd.bos.government.metadata.db;

import java.util.List;

public class DBRequest {
    QueryRequest queryRequest;
    DeleteRequest deleteRequest;

    public void setQueryRequest(QueryRequest queryRequest) {
        this.queryRequest = queryRequest;
    }

    public void setDeleteRequest(DeleteRequest deleteRequest) {
        this.deleteRequest = deleteRequest;
    }

    public static class QueryRequest {
        final String sql;
        final List<?> params;

        public QueryRequest(String sql, List<?> params) {
            this.sql = sql;
            this.params = params;
        }
    }

    public static class DeleteRequest extends QueryRequest {

        public DeleteRequest(String sql, List<?> params) {
            super(sql, params);
        }
    }
}
