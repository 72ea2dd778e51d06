/*
 * Spring Boot auto-configuration that builds an ESB socket server from properties under
 * esb.server. The bound config bean supplies the pretty-mode flag to the parameter converter, and
 * the config, converter and dispatcher are then passed to the server. Any bean the application
 * already defines of the same type replaces the one built here.
 */
package com.cytetor.autoconfig;

import com.cytetor.conditional.ConditionalOnMatchOrEmpty;
import com.cytetor.esb.ESBServerConfig;
import com.cytetor.esb.client.ESBSocketParamConvert;
import com.cytetor.esb.server.ESBSocketServer;
import com.cytetor.esb.server.UnifySocketDispatcher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;

/**
 * Applies only when ESBSocketServer is on the classpath and esb.server.port is set, and runs
 * before the client auto-configuration named here by string.
 */
@ConditionalOnClass(ESBSocketServer.class)
@ConditionalOnProperty("esb.server.port")
@ConditionalOnMatchOrEmpty(value = "esb.server.enable",havingValue = "true")
@AutoConfigureBefore(name = "com.cytetor.autoconfig.ESBClientAutoConfiguration")
public class ESBServerAutoConfiguration {

    Logger logger = LoggerFactory.getLogger(ESBServerAutoConfiguration.class);

    /**
     * ESBServer的配置项
     */
    @Bean
    @ConditionalOnMissingBean
    @ConfigurationProperties("esb.server")
    public ESBServerConfig esbServerConfig() {
        // Spring binds esb.server properties onto this instance after it is returned.
        return new ESBServerConfig();
    }

    /**
     * ESB参数的转化器
     */
    @Bean
    @ConditionalOnMissingBean
    public ESBSocketParamConvert esbSocketParamConvert(ESBServerConfig esbServerConfig) {
        // The pretty-mode flag is read once, at converter creation.
        return new ESBSocketParamConvert(esbServerConfig.isPrettyMode());
    }

    /**
     * 统一命令派发者
     */
    @Bean
    @ConditionalOnMissingBean
    public UnifySocketDispatcher unifySocketDispatcher() {
        return new UnifySocketDispatcher();
    }

    /**
     * ESBSocketServer
     * @param esbServerConfig 配置项
     */
    @Bean(initMethod = "init", destroyMethod = "stop")
    @ConditionalOnMissingBean
    public ESBSocketServer esbSocketServer(ESBServerConfig esbServerConfig, ESBSocketParamConvert esbSocketParamConvert,UnifySocketDispatcher unifySocketDispatcher) {

        logger.info("检测到ESB服务端环境,自动配置[ESBSocket服务端]");
        // Spring calls init after construction and stop when the context shuts down.
        return new ESBSocketServer(esbServerConfig,esbSocketParamConvert,unifySocketDispatcher);
    }
}
