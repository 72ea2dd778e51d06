/*
 * Redisson-backed Spring Session repository. It passes the app name as the key prefix, so
 * applications sharing one Redis keep their session keys apart.
 */
package com.helpframework;

import org.redisson.api.RedissonClient;
import org.redisson.spring.session.RedissonSessionRepository;
import org.springframework.context.ApplicationEventPublisher;

/**
 * 基于Redisson的分布式Session存储,以应用名区分Session键
 */
public class HelpRedissonSessionRepository extends RedissonSessionRepository {

    public HelpRedissonSessionRepository(RedissonClient redissonClient, ApplicationEventPublisher eventPublisher, String appName) {
        super(redissonClient, eventPublisher, appName);
    }
}
