/*
 * Query input naming which metrics family to read; it has no setter.
 */
package kd.bos.eye.spi;

public class BaseQueryParameter {
    private String metrics;

    public String getMetrics() {
        return metrics;
    }
}
