/*
 * Carries a dashboard id, which has a getter but no setter.
 */
package kd.bos.eye.api.dashboard.vo;

public class Dashboard {
    private String id;

    public String getId() {
        return id;
    }
}
