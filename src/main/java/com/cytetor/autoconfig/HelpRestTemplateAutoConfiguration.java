/*
 * Supplies default beans for outgoing RestTemplate calls: a plain request factory and a logging
 * interceptor. Each is created only when the context has no bean of that type, so an application
 * can replace either by declaring its own.
 */
package com.cytetor.autoconfig;

import com.cytetor.logger.http.resttemplate.HelpRestTemplateLoggerInterceptor;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.SimpleClientHttpRequestFactory;

/**
 * RestTemplate 公共组件自动配置
 */
public class HelpRestTemplateAutoConfiguration {

    /**
     * HTTP请求工厂
     */
    @Bean
    @ConditionalOnMissingBean
    public ClientHttpRequestFactory clientHttpRequestFactory() {
        return new SimpleClientHttpRequestFactory();
    }

    /**
     * RestTemplate 日志拦截器
     */
    @Bean
    @ConditionalOnMissingBean
    public HelpRestTemplateLoggerInterceptor helpRestTemplateLoggerInterceptor() {
        return new HelpRestTemplateLoggerInterceptor();
    }
}
