// Stand-in for the platform's metric system, handing on to Dropwizard Metrics.
package kd.bos.metric;

import com.codahale.metrics.Gauge;
import com.codahale.metrics.MetricFilter;
import com.codahale.metrics.MetricRegistry;

import java.util.SortedMap;

public class MetricSystem {
    private static final MetricRegistry REGISTRY = new MetricRegistry();

    public static <T> void registerGauge(String name, Gauge<T> gauge) {
        REGISTRY.register(name, gauge);
    }

    @SuppressWarnings("rawtypes")
    public static SortedMap<String, Gauge> getGauges(String prefix) {
        return REGISTRY.getGauges(MetricFilter.startsWith(prefix));
    }
}
