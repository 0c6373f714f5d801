/*
 * Registers a gauge that, on each read, counts the distinct session ids in the armor index for
 * this host's ip over the five minutes before the read.
 */
package kd.bos.eye.api.dashboard.metrics.query.sessions;

import java.util.Date;

import kd.bos.eye.api.dashboard.metrics.entity.ArmorCondition;
import kd.bos.eye.api.dashboard.metrics.impl.IQueryEsDaoImpl;
import kd.bos.metric.MetricSystem;
import kd.bos.util.NetAddressUtils;

/** Online sessions: distinct sessions of this host's ip in the last 5 minutes. */
public class OnlineSessionCollector {
    public static void start() {
        MetricSystem.registerGauge("kd.metrics.session.online", () -> {
            ArmorCondition condition = new ArmorCondition();
            condition.setIp(NetAddressUtils.getLocalIpAddress());
            condition.setEnd(new Date());
            // 5 * 60 * 1000 = 300000 ms, so the window is [now - 300000, now], inclusive at both
            // ends.
            condition.setStart(new Date(condition.getEnd().getTime() - 5 * 60 * 1000));
            // Math.round turns the Double count into a long; a null or empty ip drops the ip term,
            // so the count then covers every host.
            return Math.round(new IQueryEsDaoImpl().queryOnlineSessions(condition));
        });
    }
}
