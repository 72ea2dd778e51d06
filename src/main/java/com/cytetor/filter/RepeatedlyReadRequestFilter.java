/*
 * Reads the whole request body into a byte array once, then passes down a request wrapper. The
 * wrapper's `getInputStream` and `getReader` each start a fresh stream over that array, so later
 * filters and controllers can read the body any number of times.
 */
package com.cytetor.filter;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.servlet.FilterChain;
import javax.servlet.ReadListener;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.springframework.util.StreamUtils;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * 请求体可重复读取的过滤器
 */
public class RepeatedlyReadRequestFilter extends OncePerRequestFilter {

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws ServletException, IOException {
        // 表单参数先行解析,避免请求体被读取后丢失
        request.getParameterMap();
        // This consumes the container's original stream, so everything downstream must read the
        // body through the wrapper.
        byte[] body = StreamUtils.copyToByteArray(request.getInputStream());
        chain.doFilter(new HttpServletRequestWrapper(request) {
            @Override
            public ServletInputStream getInputStream() {
                // A new ByteArrayInputStream per call gives each reader its own position, starting
                // at byte 0.
                ByteArrayInputStream in = new ByteArrayInputStream(body);
                return new ServletInputStream() {
                    @Override
                    public boolean isFinished() {
                        // A stream counts as finished once this reader has consumed every buffered
                        // byte. An empty body is finished from the start.
                        return in.available() == 0;
                    }

                    @Override
                    public boolean isReady() {
                        // All data is already in memory, so a read never has to wait.
                        return true;
                    }

                    @Override
                    public void setReadListener(ReadListener listener) {
                    }

                    @Override
                    public int read() {
                        return in.read();
                    }
                };
            }

            @Override
            public BufferedReader getReader() throws IOException {
                // Falls back to ISO-8859-1, the servlet default, when the request declares no
                // character encoding.
                return new BufferedReader(new InputStreamReader(getInputStream(), getCharacterEncoding() == null ? "ISO-8859-1" : getCharacterEncoding()));
            }
        }, response);
    }
}
