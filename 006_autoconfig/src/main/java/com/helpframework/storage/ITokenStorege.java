package com.helpframework.storage;

import java.util.Map;

/**
 * Token存储器:保存每个Token的属性
 */
public interface ITokenStorege {

    /**
     * 保存Token的属性,invalidTime(毫秒)后过期
     */
    void store(String token, Map<String, Object> attributes, long invalidTime);

    /**
     * @return Token的属性,不存在或已过期时为 null
     */
    Map<String, Object> read(String token);

    /**
     * 将Token的过期时间延长为 invalidTime(毫秒)之后
     */
    void refresh(String token, long invalidTime);

    void remove(String token);
}
