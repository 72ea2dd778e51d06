/*
 * Implements IRequestContext over the injected servlet request. The body is read on the first
 * getBody call and kept, so later calls return the same text. Parameters and headers are read from
 * the request on every call.
 */
package com.cytetor.context;

import com.cytetor.common.exception.UnifyErrorCode;
import com.cytetor.common.exception.UnifyException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.StreamUtils;

/**
 * 请求上下文(请求作用域),请求体只读取一次并缓存
 */
public class HelpCachedRequestContext implements IRequestContext {
    /**
     * Spring injects a proxy here that resolves to the request of the current thread.
     */
    @Autowired
    private HttpServletRequest request;
    private String body;

    @Override
    public String getBody() {
        // An empty body is stored as "", so it is still read only once; the stream is decoded as
        // UTF-8 whatever encoding the request declares.
        if (body == null) {
            try {
                body = StreamUtils.copyToString(request.getInputStream(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                // An I/O failure becomes the unchecked UnifyException, so callers of getBody deal
                // with no checked exception.
                throw new UnifyException(UnifyErrorCode.UNKNOW_FAIL, "请求体读取失败:[" + e.getMessage() + "]");
            }
        }
        return body;
    }

    @Override
    public String getParameter(String name) {
        return request.getParameter(name);
    }

    @Override
    public String getHeader(String name) {
        return request.getHeader(name);
    }
}
