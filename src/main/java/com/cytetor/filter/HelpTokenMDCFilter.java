/*
 * Puts the request's token into the logging MDC under the configured field name. The token is
 * looked up by that name in the headers first, then in the parameters, and stays in the MDC for
 * the duration of the request.
 */
package com.cytetor.filter;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.MDC;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * 将请求的Token放入日志MDC,请求结束后移除
 */
public class HelpTokenMDCFilter extends OncePerRequestFilter {
    private final String field;

    public HelpTokenMDCFilter(String field) {
        this.field = field;
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws ServletException, IOException {
        String token = request.getHeader(field);
        if (token == null) {
            token = request.getParameter(field);
        }
        if (token != null) {
            MDC.put(field, token);
        }
        try {
            chain.doFilter(request, response);
        } finally {
            MDC.remove(field);
        }
    }
}
