/*
 * Defines the primary RestTemplate when a Spring Cloud LoadBalancerClient bean is present, marked
 * @LoadBalanced so the load-balancer configuration picks it up. It runs after
 * HelpRestTemplateAutoConfiguration and LoadBalancerAutoConfiguration, and needs a
 * ClientHttpRequestFactory and a HelpRestTemplateLoggerInterceptor bean from the context.
 */
package com.cytetor.autoconfig;

import com.cytetor.logger.http.resttemplate.HelpRestTemplateLoggerInterceptor;

import java.util.ArrayList;
import java.util.List;

import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.cloud.client.loadbalancer.LoadBalanced;
import org.springframework.cloud.client.loadbalancer.LoadBalancerAutoConfiguration;
import org.springframework.cloud.client.loadbalancer.LoadBalancerClient;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Primary;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.web.client.RestTemplate;

/**
 * RestTemplate 日志自动配置
 */
@ConditionalOnClass({LoadBalancerAutoConfiguration.class, LoadBalancerClient.class})
@ConditionalOnBean(LoadBalancerClient.class)
@AutoConfigureAfter({HelpRestTemplateAutoConfiguration.class, LoadBalancerAutoConfiguration.class})
public class HelpRestTemplateLoadBalanceAutoConfiguration {

    // The bean name matters: the plain RestTemplate configuration checks for a bean called
    // helpLoadBalanceRestTemplate and stands down when it exists, so renaming it would leave two
    // primary RestTemplates.
    @Bean("helpLoadBalanceRestTemplate")
    @Primary
    @LoadBalanced
    public RestTemplate helpLoadBalanceRestTemplate(ClientHttpRequestFactory factory, HelpRestTemplateLoggerInterceptor helpRestTemplateLoggerInterceptor) {
        RestTemplate restTemplate = new RestTemplate(factory);
        List<ClientHttpRequestInterceptor> interceptors = new ArrayList<ClientHttpRequestInterceptor>();
        interceptors.add(helpRestTemplateLoggerInterceptor);
        // setInterceptors replaces the template's list, so the logging interceptor is the only one
        // set here.
        restTemplate.setInterceptors(interceptors);
        return restTemplate;
    }
}
