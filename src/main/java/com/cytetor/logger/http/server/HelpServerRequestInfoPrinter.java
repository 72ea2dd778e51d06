/*
 * Logs one line per incoming request with its method, URI, raw query string and client address,
 * then passes the request down the chain.
 */
package com.cytetor.logger.http.server;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * 打印每个HTTP请求的信息
 */
public class HelpServerRequestInfoPrinter extends OncePerRequestFilter {
    Logger logger = LoggerFactory.getLogger(HelpServerRequestInfoPrinter.class);

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws ServletException, IOException {
        // Only the query string is logged, so form or JSON body fields do not appear. The remote
        // address is the direct peer, which may be a proxy.
        logger.info("收到请求[{} {}],参数[{}],客户端[{}]", request.getMethod(), request.getRequestURI(), request.getQueryString(), request.getRemoteAddr());
        chain.doFilter(request, response);
    }
}
