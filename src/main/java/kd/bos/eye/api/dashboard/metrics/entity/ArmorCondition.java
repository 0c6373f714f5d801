/*
 * Filter for the armor queries: an ip, applied as a term only when non-empty, and start and end
 * bounds, both inclusive and both required, since EsUtils calls getTime on each.
 */
package kd.bos.eye.api.dashboard.metrics.entity;

import java.util.Date;

public class ArmorCondition {
    private String ip;
    private Date start;
    private Date end;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public Date getStart() {
        return start;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public Date getEnd() {
        return end;
    }

    public void setEnd(Date end) {
        this.end = end;
    }
}
