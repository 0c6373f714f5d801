/*
 * Answers metric queries by parsing the body into BaseQueryParameter and using its metrics name to
 * pick an IMetricsData extension through Dubbo's ExtensionLoader. The extension's chart data is
 * wrapped in an ApiResponse and written as JSON. The static block runs once when the class loads,
 * so online session collection and the API gauges are set up before the first request.
 */
package kd.bos.eye.api.dashboard.metrics;

import com.alibaba.dubbo.common.extension.ExtensionLoader;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

import kd.bos.eye.api.dashboard.metrics.commom.ApiMetricsCollector;
import kd.bos.eye.api.dashboard.metrics.query.sessions.OnlineSessionCollector;
import kd.bos.eye.httpserver.AbstractHttpHandler;
import kd.bos.eye.spi.BaseChartData;
import kd.bos.eye.spi.BaseQueryParameter;
import kd.bos.eye.spi.IMetricsData;
import kd.bos.eye.util.ApiResponse;
import kd.bos.eye.util.ExchangeVueUtils;
import kd.bos.util.JSONUtils;

/**
 * 指标数据查询api
 *
 */
public class QueryMetricsHandler extends AbstractHttpHandler {
    static {
        //提前启动在线会话收集
        OnlineSessionCollector.start();
        // api指标注册
        ApiMetricsCollector.registerApiMetrics();
    }


    @Override
    protected void handle0(HttpExchange exchange) throws IOException {
        // Parsing sits outside the try, so an exception thrown here leaves handle0 instead of
        // producing the default chart.
        BaseQueryParameter parameter = ExchangeVueUtils.parseJsonFromPost(exchange, BaseQueryParameter.class);
        ApiResponse<Object> response = new ApiResponse<>();
        try {
            // The metric name must match a registered extension name; a null parameter or an
            // unknown name fails here and falls into the catch.
            IMetricsData iMetricsData = ExtensionLoader.getExtensionLoader(IMetricsData.class).getExtension(parameter.getMetrics());
            BaseChartData chartData = iMetricsData.query(parameter);
            response.setCode(0);
            response.setMsg("success");
            response.setData(chartData);
        } catch (Exception e) {
            //异常情况下，返回默认数据
            response.setCode(0);
            // Code stays 0 on failure so the client draws an empty chart; only the message carries
            // the error text.
            response.setData(new BaseChartData());
            response.setMsg("query error:" + e.getMessage());
        }
        writeJson(JSONUtils.toString(response), exchange);
    }


}
