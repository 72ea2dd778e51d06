/*
 * Gives each request a trace ID: the value of the configured header if it is present and
 * non-empty, otherwise a new random one. The ID is put into the logging MDC and echoed in the same
 * response header. It is taken out of the MDC when the chain returns or throws.
 */
package com.cytetor.filter;

import com.cytetor.common.HelpSleuthConfig;

import java.io.IOException;
import java.util.UUID;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.MDC;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * 链路追踪:沿用请求带来的追踪ID或生成新ID,放入日志MDC与响应头,请求结束后清除
 */
public class TraceIdMDCFilter extends OncePerRequestFilter {
    private final HelpSleuthConfig config;

    public TraceIdMDCFilter(HelpSleuthConfig config) {
        this.config = config;
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws ServletException, IOException {
        String traceId = request.getHeader(config.getHeaderName());
        if (traceId == null || traceId.isEmpty()) {
            // A random UUID with its four dashes stripped, giving 32 hex characters.
            traceId = UUID.randomUUID().toString().replace("-", "");
        }
        MDC.put(config.getMdcKey(), traceId);
        // The header is set before the chain runs, so it is in place even if downstream code
        // commits the response early.
        response.setHeader(config.getHeaderName(), traceId);
        try {
            chain.doFilter(request, response);
        } finally {
            MDC.remove(config.getMdcKey());
        }
    }
}
