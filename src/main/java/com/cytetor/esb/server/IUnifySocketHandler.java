/*
 * Contract for a service addressed by a code. The dispatcher passes only the request's DATA part
 * to `handle`.
 */
package com.cytetor.esb.server;

/**
 * ESB服务处理器,由应用实现并注册为Bean
 */
public interface IUnifySocketHandler {

    String getServiceCode();

    Object handle(Object data);
}
