/*
 * Supplies an in-memory token storage when the ITokenStorege type is on the classpath and the
 * context holds neither an ITokenStorege bean nor a RedissonClient bean. It is ordered before
 * HelpRedissonTokenAutoConfiguration so that this storage bean already exists when that class
 * checks for it with ConditionalOnBean. It also registers a scheduled-annotation post-processor
 * unless one is already present.
 */
package com.cytetor.autoconfig;

import com.helpframework.storage.ITokenStorege;
import com.helpframework.storage.LocalTokenStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Role;
import org.springframework.scheduling.annotation.ScheduledAnnotationBeanPostProcessor;
import org.springframework.scheduling.config.TaskManagementConfigUtils;

/**
 * <B>类名称：</B>HelpLocalTokenStorageAutoConfiguration</br>
 * <B>概要说明：</B></br>
 * 本地Token存储模式
 */
@ConditionalOnClass(ITokenStorege.class)
@ConditionalOnMissingBean(value = ITokenStorege.class, type = "org.redisson.api.RedissonClient")
@AutoConfigureBefore(HelpRedissonTokenAutoConfiguration.class)
public class HelpLocalTokenStorageAutoConfiguration {
    Logger logger = LoggerFactory.getLogger(HelpLocalTokenStorageAutoConfiguration.class);


    @Bean
    public ITokenStorege localTokenStorage() {
        // The log warns that tokens held by this storage live in this process only, so instances
        // behind a load balancer do not share them.
        logger.info("未检测到Redisson连接,启用[本地Token存储器],该模式下无法支持集群负载均衡");
        return new LocalTokenStorage();
    }

    /***
     * 防止重复注入
     * ScheduledTasks
     * @return ScheduledAnnotationBeanPostProcessor
     */
    @ConditionalOnMissingBean
    @Bean(name = TaskManagementConfigUtils.SCHEDULED_ANNOTATION_PROCESSOR_BEAN_NAME)
    @Role(BeanDefinition.ROLE_INFRASTRUCTURE)
    public ScheduledAnnotationBeanPostProcessor scheduledAnnotationProcessor() {
        // Registering under Spring's standard processor bean name lets ConditionalOnMissingBean
        // see a processor defined elsewhere, so only one processor handles scheduled methods.
        return new ScheduledAnnotationBeanPostProcessor();
    }
}
