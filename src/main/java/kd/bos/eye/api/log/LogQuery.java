/*
 * Counts log entries matching exact field values within a time window.
 */
package kd.bos.eye.api.log;

import java.util.Date;
import java.util.Map;

public interface LogQuery {
    int countLogQuery(Date start, Date end, Map<String, String> condition);
}
