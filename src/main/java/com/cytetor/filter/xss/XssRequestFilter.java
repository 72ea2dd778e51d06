/*
 * Wraps each request so that values read through `getParameter` and `getParameterValues` pass
 * through the XSS filter, except for whitelisted parameter names. Requests whose URI matches an
 * exclude entry skip the wrapper entirely. `getParameterMap` and the request body are not
 * overridden and reach the chain as sent.
 */
package com.cytetor.filter.xss;

import com.cytetor.constraint.IHelpXssFilter;

import java.io.IOException;
import java.util.Arrays;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.springframework.util.AntPathMatcher;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * 请求参数XSS过滤,排除的路径与白名单中的参数不过滤
 */
public class XssRequestFilter extends OncePerRequestFilter {
    private final AntPathMatcher matcher = new AntPathMatcher();
    private final IHelpXssFilter iHelpXssFilter;
    private final String[] excludes;
    private final String[] whitelist;

    public XssRequestFilter(IHelpXssFilter iHelpXssFilter, String[] excludes, String[] whitelist) {
        this.iHelpXssFilter = iHelpXssFilter;
        this.excludes = excludes;
        this.whitelist = whitelist;
    }

    @Override
    protected boolean shouldNotFilter(HttpServletRequest request) {
        String uri = request.getRequestURI();
        return Arrays.stream(excludes).anyMatch(e -> e.startsWith("*.") ? uri.endsWith(e.substring(1)) : matcher.match(e, uri));
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws ServletException, IOException {
        chain.doFilter(new HttpServletRequestWrapper(request) {
            @Override
            public String getParameter(String name) {
                String value = super.getParameter(name);
                // A whitelisted name returns the raw value. For an absent parameter the filter
                // receives null, and `HelpDefaultXssFilter` returns null for it.
                return isWhite(name) ? value : iHelpXssFilter.filter(value);
            }

            @Override
            public String[] getParameterValues(String name) {
                String[] values = super.getParameterValues(name);
                // Null means the parameter is absent and is returned as is. Otherwise each value
                // is filtered into a new array, leaving the container's array untouched.
                return values == null || isWhite(name) ? values : Arrays.stream(values).map(iHelpXssFilter::filter).toArray(String[]::new);
            }
        }, response);
    }

    private boolean isWhite(String name) {
        return Arrays.asList(whitelist).contains(name);
    }
}
