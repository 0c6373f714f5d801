/*
 * Deletes one dashboard card by the id in a JSON POST body, but refuses when a relation row still
 * references that card. handle1 parses and validates the body, then deleteDashboard uses
 * isFromCosmiceye(exchange) to pick one of two table pairs. isUsedDashboard checks the relation
 * table first; if any row matches, nothing is deleted and the reply carries isUsed=true. A valid
 * id always gets code 0, so the client can tell a refused delete from a real one only by the
 * isUsed flag.
 */
package kd.bos.eye.api.dashboard;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.eye.api.dashboard.vo.Dashboard;
import kd.bos.eye.util.ApiResponse;
import kd.bos.eye.util.ExchangeVueUtils;
import kd.bos.government.metadata.MetadataFactory;
import kd.bos.government.metadata.Result;
import kd.bos.government.metadata.db.DBRequest;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.JSONUtils;
import kd.bos.util.StringUtils;

/**
 * 删除，根据id删除指标卡
 *
 */
public class DeleteDashboardHandler extends AbstractDashboardHandler {
    private static final Log log = LogFactory.getLog(DeleteDashboardHandler.class);

    @Override
    protected void handle1(HttpExchange exchange) throws IOException {
        ApiResponse<Object> response = new ApiResponse<>();
        try {
            Dashboard param = ExchangeVueUtils.parseJsonFromPost(exchange, Dashboard.class);
            // A null body or an empty id returns code -1 without touching the database.
            if (param != null && StringUtils.isNotEmpty(param.getId())) {
                // Success is set before the delete runs; if deleteDashboard throws, the catch
                // block overwrites it with code -1.
                response.setCode(0);
                response.setMsg("success");
                String id = param.getId();
                Map<String, String> retMap = new HashMap<>(1);
                // The default is "false"; only deleteDashboard switches it to "true" when the card
                // is still referenced.
                retMap.put("isUsed", "false");
                deleteDashboard(id, retMap, isFromCosmiceye(exchange));
                response.setData(retMap);
            } else {
                response.setCode(-1);
                response.setMsg("Fail. The parameter of id is necessary");
            }
        } catch (Exception e) {
            log.error("Delete widget error:", e);
            response.setCode(-1);
            response.setMsg("Exception:" + e.getMessage());
        }
        writeJson(JSONUtils.toString(response), exchange);
    }

    private void deleteDashboard(String id, Map<String, String> retMap, boolean isFromCosmiceye) {
        // The table name is one of two literals chosen by the flag, and the id goes in as a bind
        // parameter.
        String tableName = isFromCosmiceye ? "t_monitor_cosmiceye_dashboard" : "t_monitor_dashboard";
        // For example, an id with one row in the relation table sets isUsed to "true" and the
        // delete statement is never run.
        if (isUsedDashboard(id, isFromCosmiceye)) {
            retMap.put("isUsed", "true");
            return;
        }
        List<Object> paramList = new ArrayList<>(1);
        paramList.add(id);
        DBRequest dbRequest = new DBRequest();
        String sql = String.format("delete from %s where fid=?", tableName);
        dbRequest.setDeleteRequest(new DBRequest.DeleteRequest(sql, paramList));
        MetadataFactory.getStatement().executeDelete(dbRequest);
    }

    private boolean isUsedDashboard(String id, boolean isFromCosmiceye) {
        String tableName = isFromCosmiceye ? "t_monitor_cosmiceye_relation" : "t_monitor_dashboard_relation";
        DBRequest dbRequest = new DBRequest();
        String sql = String.format("select fid from %s where fdashboard=?", tableName);
        dbRequest.setQueryRequest(new DBRequest.QueryRequest(sql, Collections.singletonList(id)));
        List<Result> result = MetadataFactory.getStatement().executeQuery(dbRequest);
        // Any matching relation row, even one, counts as in use.
        return result.size() > 0;
    }
}
