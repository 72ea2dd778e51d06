/*
 * Supplies a Redisson-backed token storage when the Redisson and ITokenStorege types are on the
 * classpath, a RedissonClient bean exists and no ITokenStorege bean is defined yet. Running before
 * HelpRedissonTokenAutoConfiguration lets that class's user context bean find this storage.
 */
package com.cytetor.autoconfig;

import com.helpframework.storage.ITokenStorege;
import com.helpframework.storage.RedissonTokenStorage;

import org.redisson.api.RedissonClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;

/**
 * <B>类名称：</B>HelpRedissonTokenStorageAutoConfiguration</br>
 * <B>概要说明：</B></br>
 * 基于Redisson实现Token存储器的自动注入
 *
 */
@ConditionalOnClass(value = {RedissonClient.class, ITokenStorege.class})
@ConditionalOnBean(value = RedissonClient.class)
@ConditionalOnMissingBean(value = {ITokenStorege.class})
@AutoConfigureBefore(value = {HelpRedissonTokenAutoConfiguration.class})
public class HelpRedissonTokenStorageAutoConfiguration {
    Logger logger = LoggerFactory.getLogger(HelpRedissonTokenStorageAutoConfiguration.class);

    /**
     * 分布式Token存储器
     * @return ITokenStorege
     */
    @Bean
    public ITokenStorege redissonTokenStorage(RedissonClient redissonClient) {
        logger.info("检测到Redisson连接,自动启用[分布式Token存储器]");
        // The storage is built on the injected client, so tokens are kept in the store that client
        // connects to rather than in this process.
        return new RedissonTokenStorage(redissonClient);
    }
}
