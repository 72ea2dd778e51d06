/*
 * Auto-configuration for servlet web applications that registers a TraceIdMDCFilter on every
 * request path, but only when Spring Cloud Sleuth's trace configuration is absent. Settings come
 * from a HelpSleuthConfig bean bound to help.sleuth properties and passed into the filter's
 * constructor.
 */
package com.cytetor.autoconfig;

import com.cytetor.common.HelpSleuthConfig;
import com.cytetor.filter.TraceIdMDCFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.boot.autoconfigure.web.servlet.ConditionalOnMissingFilterBean;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;

/**
 * Running after Sleuth's TraceAutoConfiguration lets the missing-bean check on the filter method
 * see Sleuth's configuration if it is present.
 */
@ConditionalOnWebApplication
@ConditionalOnClass(TraceIdMDCFilter.class)
@AutoConfigureAfter(
        name = "org.springframework.cloud.sleuth.autoconfig.TraceAutoConfiguration"
)
public class HelpTraceAutoConfiguration {

    Logger logger = LoggerFactory.getLogger(HelpTraceAutoConfiguration.class);

    // 读取配置
    @Bean
    @ConditionalOnMissingBean
    @ConfigurationProperties(value = "help.sleuth")
    public HelpSleuthConfig helpSleuthConfig(){
        // This instance is filled from help.sleuth.* properties; an application's own
        // HelpSleuthConfig bean replaces it.
        return new HelpSleuthConfig();
    }

    // 注册filter
    @Bean(name = "traceIdMDCFilterBean")
    @ConditionalOnMissingBean(
            type = "org.springframework.cloud.sleuth.autoconfig.TraceAutoConfiguration")
    @ConditionalOnMissingFilterBean(TraceIdMDCFilter.class)
    public FilterRegistrationBean<TraceIdMDCFilter> traceIdMDCFilterBean(HelpSleuthConfig helpSleuthConfig){
        FilterRegistrationBean<TraceIdMDCFilter> registrationBean = new FilterRegistrationBean<>();
        registrationBean.setFilter(new TraceIdMDCFilter(helpSleuthConfig));
        registrationBean.addUrlPatterns("/*");
        registrationBean.setName("traceIdMDCFilter");
        // Order 2 runs this filter after registrations with lower order values.
        registrationBean.setOrder(2);
        logger.info("未检测到[Spring-Sleuth]组件,启用[HELP平台链路追踪器]");
        return registrationBean;
    }
}
