/*
 * Keeps user attributes in `ITokenStorege` under a token taken from the request. `getToken`
 * searches the configured sources and caches the first value found. `setAttribute` issues a new
 * token when nothing is stored yet and returns it in a response header. Each write stores the
 * whole attribute map again and restarts its lifetime.
 */
package com.helpframework;

import com.cytetor.ITokenContext;
import com.helpframework.storage.ITokenStorege;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.util.WebUtils;

/**
 * 基于Token的用户上下文(请求作用域),Token按配置从请求头、参数或Cookie中获取
 */
public class UserTokenContext implements ITokenContext {
    private final ITokenStorege iTokenStorege;
    @Autowired
    private HelpRedissonTokenConfig config;
    @Autowired
    private HttpServletRequest request;
    /**
     * Cached after the first non-null lookup, and replaced when `setAttribute` issues a new token.
     */
    private String token;

    public UserTokenContext(ITokenStorege iTokenStorege) {
        this.iTokenStorege = iTokenStorege;
    }

    @Override
    public String getToken() {
        // The search stops at the first source that gives a value, so with the default order
        // (header, param, cookie) a header token wins over a cookie. Unknown mode names are
        // skipped. A null result is not cached, so a later call searches again.
        for (int i = 0; token == null && i < config.getTokenMode().length; i++) {
            String mode = config.getTokenMode()[i];
            if ("header".equalsIgnoreCase(mode)) {
                token = request.getHeader(config.getField());
            } else if ("param".equalsIgnoreCase(mode)) {
                token = request.getParameter(config.getField());
            } else if ("cookie".equalsIgnoreCase(mode)) {
                Cookie cookie = WebUtils.getCookie(request, config.getField());
                token = cookie == null ? null : cookie.getValue();
            }
        }
        return token;
    }

    @Override
    public Object getAttribute(String name) {
        // `getToken()` fills the token field that the read then uses. A token with nothing stored
        // reads as an absent attribute.
        Map<String, Object> attributes = getToken() == null ? null : iTokenStorege.read(token);
        return attributes == null ? null : attributes.get(name);
    }

    /**
     * 设置属性,当前请求没有有效Token时生成新Token并通过响应头返回
     */
    @Override
    public void setAttribute(String name, Object value) {
        Map<String, Object> attributes = getToken() == null ? null : iTokenStorege.read(token);
        // A missing token and a token with no stored attributes (unknown or expired) both get a
        // fresh token.
        if (attributes == null) {
            // The new token is sent in a response header named by the configured field. The client
            // must send it back through one of the token modes.
            token = UUID.randomUUID().toString().replace("-", "");
            ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getResponse().setHeader(config.getField(), token);
        }
        // The stored map is copied before the put, so the map returned by storage is not changed
        // in place.
        attributes = attributes == null ? new HashMap<>() : new HashMap<>(attributes);
        attributes.put(name, value);
        // Stores the whole map and restarts its `invalidTime`, so each write extends the token's
        // life.
        iTokenStorege.store(token, attributes, config.getInvalidTime());
    }

    @Override
    public void invalidate() {
        // Without a token there is nothing to remove. The cached token field is kept, so a later
        // `setAttribute` finds no stored map and issues a new token.
        if (getToken() != null) {
            iTokenStorege.remove(token);
        }
    }
}
