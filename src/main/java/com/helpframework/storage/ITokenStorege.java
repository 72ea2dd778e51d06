/*
 * A contract for keeping a per-token attribute map with a millisecond lifetime that can be renewed
 * or dropped.
 */
package com.helpframework.storage;

import java.util.Map;

/**
 * Token存储器:保存每个Token的属性
 */
public interface ITokenStorege {

    /**
     * 保存Token的属性,invalidTime(毫秒)后过期;读取不存在或已过期的Token时为 null
     */
    void store(String token, Map<String, Object> attributes, long invalidTime);

    Map<String, Object> read(String token);

    /**
     * Both implementations measure the new lifetime from the moment of the call, not from the old
     * expiry.
     */
    void refresh(String token, long invalidTime);

    void remove(String token);
}
