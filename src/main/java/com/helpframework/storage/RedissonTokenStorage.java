/*
 * Stores each token's attribute map as one Redis value under a fixed key prefix through Redisson.
 * Expiry is left entirely to the key's time-to-live. Once Redis drops the key, read returns null,
 * so no sweep is needed.
 */
package com.helpframework.storage;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.redisson.api.RBucket;
import org.redisson.api.RedissonClient;

/**
 * 基于Redisson的分布式Token存储器,过期由Redis的TTL控制
 */
public class RedissonTokenStorage implements ITokenStorege {
    private static final String KEY_PREFIX = "help:token:";

    private final RedissonClient redissonClient;

    public RedissonTokenStorage(RedissonClient redissonClient) {
        this.redissonClient = redissonClient;
    }

    @Override
    public void store(String token, Map<String, Object> attributes, long invalidTime) {
        // Setting the value with a TTL replaces both the map and the remaining lifetime.
        bucket(token).set(attributes, invalidTime, TimeUnit.MILLISECONDS);
    }

    @Override
    public Map<String, Object> read(String token) {
        return bucket(token).get();
    }

    @Override
    public void refresh(String token, long invalidTime) {
        // This resets the TTL to invalidTime from now. For a key that has already expired or never
        // existed, Redis sets nothing and no entry is created.
        bucket(token).expire(invalidTime, TimeUnit.MILLISECONDS);
    }

    @Override
    public void remove(String token) {
        bucket(token).delete();
    }

    /**
     * A bucket handle is built on every call. The prefix keeps token keys apart from other keys in
     * the same Redis database.
     */
    private RBucket<Map<String, Object>> bucket(String token) {
        return redissonClient.getBucket(KEY_PREFIX + token);
    }
}
