/*
 * Builds a chart from every registered gauge whose name starts with kd.metrics.<metrics>., pairing
 * each name, stripped of that prefix, with the gauge's current value.
 */
package kd.bos.eye.api.dashboard.metrics.query;

import kd.bos.eye.spi.BaseChartData;
import kd.bos.eye.spi.BaseQueryParameter;
import kd.bos.eye.spi.IMetricsData;
import kd.bos.metric.MetricSystem;

public class GaugeMetricsData implements IMetricsData {

    @Override
    public BaseChartData query(BaseQueryParameter parameter) {
        String prefix = "kd.metrics." + parameter.getMetrics() + ".";
        BaseChartData chartData = new BaseChartData();
        MetricSystem.getGauges(prefix).forEach((name, gauge) -> {
            // For metrics session, the gauge kd.metrics.session.online becomes the name online.
            chartData.getNames().add(name.substring(prefix.length()));
            chartData.getValues().add(gauge.getValue());
        });
        return chartData;
    }
}
