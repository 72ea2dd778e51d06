/*
 * Per-user attribute store backed by a token or session, which can also be discarded.
 */
package com.cytetor;

/**
 * 用户上下文(Token或Session)
 */
public interface ITokenContext {

    String getToken();

    Object getAttribute(String name);

    void setAttribute(String name, Object value);

    void invalidate();
}
