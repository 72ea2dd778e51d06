/*
 * Registers a per-request UserSessionContext unless an ITokenContext bean exists, and runs after
 * the token auto-configuration so that bean is visible to the condition.
 */
package com.cytetor.autoconfig;

import com.cytetor.ITokenContext;
import com.helpframework.UserSessionContext;

import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.web.context.WebApplicationContext;

/**
 * 用户Session上下文主动配置
 */
@ConditionalOnMissingBean(ITokenContext.class)
@AutoConfigureAfter(name = "com.cytetor.autoconfig.HelpRedissonTokenAutoConfiguration")
public class HelpSessionAutoConfiguration {

    /**
     * The class-based proxy lets singletons hold this bean, with each call resolved to the current
     * request's own instance.
     */
    @Bean
    @Scope(value = WebApplicationContext.SCOPE_REQUEST, proxyMode = ScopedProxyMode.TARGET_CLASS)
    @ConditionalOnMissingBean(ITokenContext.class)
    public UserSessionContext userSessionContext() {
        return new UserSessionContext();
    }

}
