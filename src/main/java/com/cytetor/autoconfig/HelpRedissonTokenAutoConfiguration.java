/*
 * Wires the token module whenever TokenRefreshAspect is on the classpath. Properties under
 * help.token bind into a HelpRedissonTokenConfig. A request-scoped UserTokenContext wraps
 * whichever ITokenStorege bean a storage configuration supplied, and the TokenRefreshAspect is
 * created only when both the config and context beans exist. A filter registration passes the
 * configured field to HelpTokenMDCFilter for every URL. Most beans yield to one the application
 * defines itself, and the storage configurations run before this class so their beans are visible
 * to the ConditionalOnBean checks here.
 */
package com.cytetor.autoconfig;

import com.cytetor.ITokenContext;
import com.cytetor.common.util.StringUtil;
import com.cytetor.filter.HelpTokenMDCFilter;
import com.helpframework.HelpRedissonTokenConfig;
import com.helpframework.UserTokenContext;
import com.helpframework.aop.TokenRefreshAspect;
import com.helpframework.storage.ITokenStorege;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;

/**
 * <B>类名称：</B>HelpRedissonTokenAutoConfiguration</br>
 * <B>概要说明：</B></br>
 * Token中心自动注入
 *
 */
@ConditionalOnClass(value = {TokenRefreshAspect.class})
public class HelpRedissonTokenAutoConfiguration {
    Logger logger = LoggerFactory.getLogger(HelpRedissonTokenAutoConfiguration.class);

    // Falls back to HELP when spring.application.name is not set.
    @Value(value = "${spring.application.name:HELP}")
    private String appName;

    /**
     * Token管理新属性
     *
     * @return TokenConfig
     */
    @Bean
    @ConditionalOnMissingBean
    @ConfigurationProperties(value = "help.token")
    public HelpRedissonTokenConfig helpRedissonTokenConfig() {
        // Returned empty; ConfigurationProperties on this bean method makes Spring bind the
        // help.token properties onto it after creation.
        return new HelpRedissonTokenConfig();
    }

    /**
     * 用户Token信息上下文
     *
     * @param iTokenStorege Token存储器
     * @return UserTokenContext
     */
    @Bean
    @ConditionalOnMissingBean(value = {ITokenContext.class})
    @ConditionalOnBean(value = {HelpRedissonTokenConfig.class, ITokenStorege.class})
    @Scope(value = "request", proxyMode = ScopedProxyMode.TARGET_CLASS)
    public UserTokenContext userTokenContext(ITokenStorege iTokenStorege) {
        // Request scope with a class-based proxy gives each HTTP request its own context, while
        // singletons can still hold the proxy; resolving it outside an active request fails.
        return new UserTokenContext(iTokenStorege);
    }

    /**
     * 实例Token管理器
     *
     * @param config HelpConfig
     * @return TokenRefreshAspect
     */
    @Bean
    @ConditionalOnMissingBean
    @ConditionalOnBean(value = {HelpRedissonTokenConfig.class, UserTokenContext.class})
    public TokenRefreshAspect tokenRefreshAspect(HelpRedissonTokenConfig config) {
        // Logs the token sources joined with commas, the mapped request parameter and the timeout
        // in milliseconds, all read from the bound config.
        logger.info("检测到Token模块,自动配置[HELP-Token管理器],Token来源[" + StringUtil.join(config.getTokenMode(), ",") + "],映射请求参数[" + config.getField() + "],超时时间[" + config.getInvalidTime() + "ms]");
        return new TokenRefreshAspect();
    }

    /**
     * 线程隔离
     * 配置链路追踪拦截器
     *
     * @param config TokenConfig
     * @return FilterRegistrationBean
     */
    @Bean(name = "tokenMDCRegister")
    @ConditionalOnBean(value = {HelpRedissonTokenConfig.class})
    @ConditionalOnMissingBean(value = HelpTokenMDCFilter.class, parameterizedContainer = FilterRegistrationBean.class)
    public FilterRegistrationBean<HelpTokenMDCFilter> tokenMDCFilterBean(HelpRedissonTokenConfig config) {
        FilterRegistrationBean<HelpTokenMDCFilter> registration = new FilterRegistrationBean<>();
        // The filter receives the configured field, the same request parameter name the aspect's
        // startup log reports.
        registration.setFilter(new HelpTokenMDCFilter(config.getField()));
        registration.addUrlPatterns("/*");
        registration.setName("tokenMDCFilter");
        // Order 2 places this filter after any registrations with lower order values in the
        // servlet filter chain.
        registration.setOrder(2);
        return registration;
    }

}
