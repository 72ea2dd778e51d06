/*
 * Token context backed by the servlet HttpSession: the token is the session ID, and attributes are
 * session attributes. Autowiring HttpSession gives a proxy that resolves to the current request's
 * session on each call.
 */
package com.helpframework;

import com.cytetor.ITokenContext;

import javax.servlet.http.HttpSession;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 基于 HttpSession 的用户上下文,Token 即 Session ID
 */
public class UserSessionContext implements ITokenContext {
    @Autowired
    private HttpSession session;

    @Override
    public String getToken() {
        return session.getId();
    }

    @Override
    public Object getAttribute(String name) {
        return session.getAttribute(name);
    }

    @Override
    public void setAttribute(String name, Object value) {
        session.setAttribute(name, value);
    }

    @Override
    public void invalidate() {
        session.invalidate();
    }
}
