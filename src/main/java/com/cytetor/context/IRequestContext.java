/*
 * Read access to the current request: its body as text, plus a parameter and a header by name.
 */
package com.cytetor.context;

/**
 * 当前请求上下文
 */
public interface IRequestContext {

    String getBody();

    String getParameter(String name);

    String getHeader(String name);
}
