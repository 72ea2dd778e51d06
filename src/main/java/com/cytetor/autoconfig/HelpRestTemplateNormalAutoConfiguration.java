/*
 * Defines the primary RestTemplate, built from the same request factory and logging interceptor,
 * for applications where the load-balanced one was not created.
 */
package com.cytetor.autoconfig;

import com.cytetor.logger.http.resttemplate.HelpRestTemplateLoggerInterceptor;

import java.util.ArrayList;
import java.util.List;

import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Primary;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.web.client.RestTemplate;

/**
 * RestTemplate 日志自动配置
 */
@AutoConfigureAfter(HelpRestTemplateLoadBalanceAutoConfiguration.class)
public class HelpRestTemplateNormalAutoConfiguration {

    /**
     * Ordering after the load-balanced configuration lets this check see
     * helpLoadBalanceRestTemplate; when that bean exists this one is skipped, so only one primary
     * RestTemplate is registered.
     */
    @Bean
    @Primary
    @ConditionalOnMissingBean(name = "helpLoadBalanceRestTemplate")
    public RestTemplate restTemplate(ClientHttpRequestFactory factory, HelpRestTemplateLoggerInterceptor helpRestTemplateLoggerInterceptor) {
        RestTemplate restTemplate = new RestTemplate(factory);
        List<ClientHttpRequestInterceptor> interceptors = new ArrayList<ClientHttpRequestInterceptor>();
        interceptors.add(helpRestTemplateLoggerInterceptor);
        restTemplate.setInterceptors(interceptors);
        return restTemplate;
    }
}
