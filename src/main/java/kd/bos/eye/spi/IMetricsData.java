/*
 * Dubbo SPI extension point that turns a query parameter into chart data.
 */
package kd.bos.eye.spi;

import com.alibaba.dubbo.common.extension.SPI;

@SPI
public interface IMetricsData {
    BaseChartData query(BaseQueryParameter parameter);
}
