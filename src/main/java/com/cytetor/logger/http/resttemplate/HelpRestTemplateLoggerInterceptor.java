/*
 * Logs each outgoing RestTemplate call's method, URI, raw status code and elapsed milliseconds
 * once the response arrives.
 */
package com.cytetor.logger.http.resttemplate;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

/**
 * RestTemplate 请求日志拦截器
 */
public class HelpRestTemplateLoggerInterceptor implements ClientHttpRequestInterceptor {
    Logger logger = LoggerFactory.getLogger(HelpRestTemplateLoggerInterceptor.class);

    @Override
    public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException {
        long start = System.currentTimeMillis();
        // Timing covers sending the request and receiving the response headers. If `execute`
        // throws, nothing is logged and the exception propagates. The body is not read, so the
        // caller receives the response unconsumed.
        ClientHttpResponse response = execution.execute(request, body);
        logger.info("RestTemplate请求[{} {}],状态[{}],耗时[{}ms]", request.getMethod(), request.getURI(), response.getRawStatusCode(), System.currentTimeMillis() - start);
        return response;
    }
}
