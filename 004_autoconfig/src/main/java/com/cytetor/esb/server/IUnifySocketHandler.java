package com.cytetor.esb.server;

/**
 * ESB服务处理器,由应用实现并注册为Bean
 */
public interface IUnifySocketHandler {

    /**
     * @return 处理的服务码
     */
    String getServiceCode();

    /**
     * @return 应答数据
     */
    Object handle(Object data);
}
