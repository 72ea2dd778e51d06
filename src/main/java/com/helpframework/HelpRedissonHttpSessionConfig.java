package com.helpframework;

import org.redisson.spring.session.config.RedissonHttpSessionConfiguration;

/**
 * Redisson分布式Session配置,应用引入后替代HELP自动配置
 */
public class HelpRedissonHttpSessionConfig extends RedissonHttpSessionConfiguration {
}
