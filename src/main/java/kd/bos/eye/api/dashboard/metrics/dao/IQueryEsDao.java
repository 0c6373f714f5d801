/*
 * Three numeric readings over the armor request index, each narrowed by an ArmorCondition's ip and
 * time window.
 */
package kd.bos.eye.api.dashboard.metrics.dao;

import kd.bos.eye.api.dashboard.metrics.entity.ArmorCondition;

public interface IQueryEsDao {
    Double queryTotalRequest(ArmorCondition condition);

    Double queryTotalRt(ArmorCondition condition);

    Double queryOnlineSessions(ArmorCondition condition);
}
