/*
 * When help.context.enable is true in a web application, registers a per-request
 * HelpCachedRequestContext and a RepeatedlyReadRequestFilter bean, each skipped if the application
 * already defines one of that type.
 */
package com.cytetor.autoconfig;

import com.cytetor.context.HelpCachedRequestContext;
import com.cytetor.context.IRequestContext;
import com.cytetor.filter.RepeatedlyReadRequestFilter;

import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;

/**
 * @Description Help上下文配置类
 */
@ConditionalOnWebApplication
@ConditionalOnProperty(prefix = "help.context", name = "enable", havingValue = "true")
@AutoConfigureAfter(HelpWebAutoConfiguration.class)
public class HelpWebContextAutoConfiguration {

    @Bean
    @ConditionalOnMissingBean(IRequestContext.class)
    @Scope(value = "request", proxyMode = ScopedProxyMode.TARGET_CLASS)
    public HelpCachedRequestContext helpCachedRequestContext() {
        return new HelpCachedRequestContext();
    }

    @ConditionalOnMissingBean
    @Bean(name = "repeatedlyReadRequestFilter")
    public RepeatedlyReadRequestFilter helpRepeatedlyReadRequestFilter() {
        return new RepeatedlyReadRequestFilter();
    }
}
