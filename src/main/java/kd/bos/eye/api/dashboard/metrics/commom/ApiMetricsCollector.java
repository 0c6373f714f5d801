/*
 * Supplies gauge values for the local node: request totals, response time, QPS, slow-log counts
 * and open alarm counts. Each value is computed when MetricSystem reads the gauge. Every value
 * function goes through the shared recordMap, and isNeedQuery returns the cached value when it is
 * newer than LIMIT_INTERVAL_SECONDS. Request and response-time totals come from an ES DAO over the
 * last INTERVAL_SECONDS. avgRt and qps are derived from them, and computing them also refreshes
 * those cache entries. Slow counts come from the log query service and alarm counts from
 * t_monitor_alarm_record. registerApiMetrics must run before any gauge is read;
 * QueryMetricsHandler's static block calls it.
 */
package kd.bos.eye.api.dashboard.metrics.commom;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.eye.api.dashboard.metrics.dao.IQueryEsDao;
import kd.bos.eye.api.dashboard.metrics.entity.ArmorCondition;
import kd.bos.eye.api.dashboard.metrics.impl.IQueryEsDaoImpl;
import kd.bos.eye.api.log.LogQuery;
import kd.bos.eye.api.log.LogQueryFactory;
import kd.bos.government.metadata.MetadataFactory;
import kd.bos.government.metadata.Result;
import kd.bos.government.metadata.db.DBRequest;
import kd.bos.instance.Instance;
import kd.bos.metric.MetricSystem;
import kd.bos.util.NetAddressUtils;
import kd.bos.util.StringUtils;

/**
 * Api相关指标注册收集器<br>
 * 各指标的查询结果会短暂缓存，间隔过短的重复收集直接返回缓存数据<br>
 */
public class ApiMetricsCollector {

    //统计时间窗口秒数，默认12s
    private static int INTERVAL_SECONDS = 12;
    //允许查询的间隔秒数，两次请求间隔小于该时间时，直接返回最后一次加载的缓存数据
    private static long LIMIT_INTERVAL_SECONDS = 2;
    /**
     * The ten keys ("totalRequest", "totalRt", "avgRt", "qps", "web", "rpc", "sql", "LOW",
     * "SERIOUS", "DISASTER") are all distinct, so the gauges never share an entry.
     */
    private static ConcurrentHashMap<String, LastRecord> recordMap = new ConcurrentHashMap<>();
    private static final String SLOW_TYPE_KEY = "slowQueryType";
    private static final String SLOW_CLASS = "kd.bos.slowlog.SlowLogger";
    private static final String CLASS_NAME = "className";

    public static void registerApiMetrics(){
        //以gauge方式注册，每次收集时回调获取数据
        MetricSystem.registerGauge("kd.metrics.api.totalRequest",ApiMetricsCollector::totalRequest);
        MetricSystem.registerGauge("kd.metrics.api.totalRt",ApiMetricsCollector::totalRt);
        MetricSystem.registerGauge("kd.metrics.api.avgRt",ApiMetricsCollector::avgRt);
        MetricSystem.registerGauge("kd.metrics.api.qps",ApiMetricsCollector::qps);

        MetricSystem.registerGauge("kd.metrics.slowQuery.count.web", () -> slowQueryCount("web"));
        MetricSystem.registerGauge("kd.metrics.slowQuery.count.rpc", () -> slowQueryCount("rpc"));
        MetricSystem.registerGauge("kd.metrics.slowQuery.count.sql", () -> slowQueryCount("sql"));

        MetricSystem.registerGauge("kd.metrics.alarm.count.low", () -> alarmCount("LOW"));
        MetricSystem.registerGauge("kd.metrics.alarm.count.serious", () -> alarmCount("SERIOUS"));
        MetricSystem.registerGauge("kd.metrics.alarm.count.disaster", () -> alarmCount("DISASTER"));
    }

    /**
     * Sums requests on this IP over the last INTERVAL_SECONDS and rounds the Double result to a
     * whole number.
     */
    private static long totalRequest(){
        long data = 0;

        String key = "totalRequest";
        if(!isNeedQuery(key)) {
            return recordMap.get(key).getVal();
        }else {
            IQueryEsDao dao = new IQueryEsDaoImpl();
            Double total = dao.queryTotalRequest(createCondition());
            data = Math.round(total);
        }

        // The cache holds an int, so the long is narrowed before storing.
        recordMap.put(key,new LastRecord(System.currentTimeMillis(),(int)data));
        return data;
    }

    private static long totalRt(){
        long data = 0;

        String key = "totalRt";
        if(!isNeedQuery(key)) {
            return recordMap.get(key).getVal();
        }else {
            IQueryEsDao dao = new IQueryEsDaoImpl();
            Double total = dao.queryTotalRt(createCondition());
            data = Math.round(total);
        }
        recordMap.put(key,new LastRecord(System.currentTimeMillis(),(int)data));
        return data;
    }

    private static long avgRt(){
        long data = 0;

        String key = "avgRt";
        if(!isNeedQuery(key)) {
            return recordMap.get(key).getVal();
        }else {
            // Both inputs go through their own caches. For example, 600 requests with 30000 total
            // rt gives 50. Zero requests gives 0, and totalRt is then not called, which avoids
            // dividing by zero.
            long totalReq = totalRequest();
            data = totalReq == 0 ? 0 : totalRt() / totalReq;
        }
        recordMap.put(key,new LastRecord(System.currentTimeMillis(),(int)data));
        return data;
    }

    private static long qps(){
        long data = 0;

        String key = "qps";
        if(!isNeedQuery(key)) {
            return recordMap.get(key).getVal();
        }else {
            // Integer division truncates: 30 requests / 12 gives 2, and fewer than 12 requests
            // gives 0.
            data = totalRequest() / INTERVAL_SECONDS;
        }
        recordMap.put(key,new LastRecord(System.currentTimeMillis(),(int)data));
        return data;
    }

    /**
     * Builds the window [now - INTERVAL_SECONDS, now] for the local IP; the end Date is taken just
     * after the Calendar, so it is a moment later.
     */
    private static ArmorCondition createCondition(){
        String ip = NetAddressUtils.getLocalIpAddress();
        ArmorCondition condition = new ArmorCondition();
        condition.setIp(ip);
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.SECOND,-INTERVAL_SECONDS);
        condition.setStart(calendar.getTime());
        condition.setEnd(new Date());
        return condition;
    }

    /**
     * The cache entry is keyed by the raw type string, but the category it is matched to is chosen
     * case-insensitively.
     */
    private static long slowQueryCount(String type) {
        int count = 0;
        if(isNeedQuery(type)) {
            String ip = NetAddressUtils.getLocalIpAddress();
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.SECOND, -INTERVAL_SECONDS);

            Map<String, String> condition = new HashMap<>();
            if (StringUtils.isNotEmpty(type)) {
                if ("web".equals(type.toLowerCase(Locale.ENGLISH))) {
                    condition.put(SLOW_TYPE_KEY, "SlowLogger-WEB");
                } else if ("rpc".equals(type.toLowerCase(Locale.ENGLISH))) {
                    condition.put(SLOW_TYPE_KEY, "SlowLogger-RPC");
                } else if ("sql".equals(type.toLowerCase(Locale.ENGLISH))) {
                    condition.put(SLOW_TYPE_KEY, "SlowLogger-JDBC");
                } else {
                    // Any other non-empty type is passed through as the slow-query category
                    // unchanged.
                    condition.put(SLOW_TYPE_KEY, type);
                } }
            // Without a local IP, the ip filter is left out of the condition.
            if (StringUtils.isNotEmpty(ip)) {
                condition.put("ip", ip);
            }
            // Only entries logged by the SlowLogger class are counted.
            condition.put(CLASS_NAME, SLOW_CLASS);
            LogQuery query = LogQueryFactory.getLogQuery();
            count = query.countLogQuery(calendar.getTime(), new Date(), condition);
        }else{
            return recordMap.get(type).getVal();
        }
        recordMap.put(type,new LastRecord(System.currentTimeMillis(),count));
        return count;
    }

    private static long alarmCount(String type){
        long data = 0;
        if(!isNeedQuery(type)) {
            return recordMap.get(type).getVal();
        }else {
            try {
                // Counts records still in ALARM state at the given level whose fip equals this
                // instance id; both values are placed into the text with String.format.
                String sql = "select count(*) as num from t_monitor_alarm_record where FSTATE = 'ALARM' and flevel ='%s' and fip = '%s'";
                String instanceId = Instance.getInstanceId();
                DBRequest dbRequest = new DBRequest();
                dbRequest.setQueryRequest(
                        new DBRequest.QueryRequest(String.format(sql,type,instanceId), Collections.EMPTY_LIST));
                List<Result> results = MetadataFactory.getStatement().executeQuery(dbRequest);
                data = results.get(0).getLong("num");
            }catch (Exception e){
                //查询失败时计数为0
            }
        }
        // A failed query stores 0 too, so the failure is reported as 0 until the cache entry
        // expires.
        recordMap.put(type,new LastRecord(System.currentTimeMillis(),(int)data));
        return data;
    }

    /**
     * For example, with the last record at 1000 ms: at 2999 ms the gap is 1999 < 2000, so the
     * cache is used; at 3000 ms a new query runs. A missing record always triggers a query.
     */
    private static boolean isNeedQuery(String key){
        LastRecord last = recordMap.get(key);
        long currentTime = System.currentTimeMillis();
        return last == null || currentTime - last.lastTimestamp >= LIMIT_INTERVAL_SECONDS * 1000;
    }

    /**
     * 简单数据缓存类，仅限当前类使用
     */
    private static class LastRecord{
        /**
         * Epoch milliseconds when val was stored; isNeedQuery compares against it.
         */
        private long lastTimestamp;
        /**
         * Stored as an int; the long results are narrowed by the callers before they are stored.
         */
        private int val;

        public LastRecord(long lastTimestamp, int val) {
            this.lastTimestamp = lastTimestamp;
            this.val = val;
        }

        public long getLastTimestamp() {
            return lastTimestamp;
        }

        public void setLastTimestamp(long lastTimestamp) {
            this.lastTimestamp = lastTimestamp;
        }

        public int getVal() {
            return val;
        }

        public void setVal(int val) {
            this.val = val;
        }
    }
}
