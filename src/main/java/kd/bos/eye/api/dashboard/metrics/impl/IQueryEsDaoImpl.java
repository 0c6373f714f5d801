/*
 * Answers the armor readings by posting to Elasticsearch through EsUtils. The request total comes
 * from the _count API; summed rt and the distinct sessionId count come from single-value
 * aggregations on _search. The shared query helper turns the condition into an optional ip term
 * plus the time range.
 */
package kd.bos.eye.api.dashboard.metrics.impl;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

import kd.bos.eye.api.dashboard.metrics.dao.IQueryEsDao;
import kd.bos.eye.api.dashboard.metrics.entity.ArmorCondition;
import kd.bos.eye.util.EsUtils;
import kd.bos.util.StringUtils;

/** Reads the index armor: one document per API request with ip, time (epoch ms), rt (ms) and sessionId. */
public class IQueryEsDaoImpl implements IQueryEsDao {

    @Override
    public Double queryTotalRequest(ArmorCondition condition) {
        return query("_count", condition, null).path("count").asDouble();
    }

    @Override
    public Double queryTotalRt(ArmorCondition condition) {
        return aggregate(condition, "sum", "rt");
    }

    @Override
    public Double queryOnlineSessions(ArmorCondition condition) {
        return aggregate(condition, "cardinality", "sessionId");
    }

    private Double aggregate(ArmorCondition condition, String type, String field) {
        // The aggregation is named value, so its result sits at aggregations.value.value in the
        // reply.
        Map<String, Object> aggs = Map.of("value", Map.of(type, Map.of("field", field)));
        // Jackson's path() returns a missing node rather than null, so an absent aggregation reads
        // as 0.0 instead of throwing.
        return query("_search", condition, aggs).path("aggregations").path("value").path("value").asDouble();
    }

    private JsonNode query(String api, ArmorCondition condition, Map<String, Object> aggs) {
        String ip = condition.getIp();
        Map<String, String> terms = StringUtils.isNotEmpty(ip) ? Map.of("ip", ip) : Map.of();
        return EsUtils.query("/armor/" + api, terms, condition.getStart(), condition.getEnd(), aggs);
    }
}
