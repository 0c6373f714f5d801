/*
 * Counts documents in the log index whose fields equal every entry of the condition map and whose
 * time falls between start and end.
 */
package kd.bos.eye.api.log;

import java.util.Date;
import java.util.Map;

import kd.bos.eye.util.EsUtils;

public class EsLogQuery implements LogQuery {

    @Override
    public int countLogQuery(Date start, Date end, Map<String, String> condition) {
        return EsUtils.query("/log/_count", condition, start, end, null).path("count").asInt();
    }
}
