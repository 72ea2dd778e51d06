/*
 * Wires the web layer: XSS protection, the JSON ObjectMapper, request and response logging,
 * exception handling, CORS, static resources and an operation-record aspect, driven by
 * HelpSystemInfo properties. One IHelpXssFilter, supplied by the application or the default here,
 * feeds both the JSON string deserializer and the request filter. Every IHelpHttpExceptionHandler
 * bean in the context is handed to a resolver added to Spring MVC's resolver list.
 */
package com.cytetor.autoconfig;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.cytetor.aop.HelpOperationRecordAspect;
import com.cytetor.common.util.BeanConvert;
import com.cytetor.config.HelpSystemInfo;
import com.cytetor.constraint.IHelpHttpExceptionHandler;
import com.cytetor.constraint.IHelpXssFilter;
import com.cytetor.constraint.IOperationRecordWritter;
import com.cytetor.filter.HelpGlobalExceptionHandleResolver;
import com.cytetor.filter.xss.HelpDefaultXssFilter;
import com.cytetor.filter.xss.XssJsonStringDeserializer;
import com.cytetor.filter.xss.XssRequestFilter;
import com.cytetor.handler.HelpDefaultHttpExceptionHandler;
import com.cytetor.logger.http.server.HelpServerRequestInfoPrinter;
import com.cytetor.logger.http.server.HelpServerResponseInfoPrinter;

import java.util.List;

import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.boot.autoconfigure.web.ResourceProperties;
import org.springframework.boot.autoconfigure.web.servlet.ConditionalOnMissingFilterBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.core.annotation.Order;
import org.springframework.web.servlet.HandlerExceptionResolver;
import org.springframework.web.servlet.config.annotation.CorsRegistry;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistration;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * WEB模块 自动配置
 */
@ConditionalOnWebApplication
@ConditionalOnClass({HelpServerRequestInfoPrinter.class})
@EnableConfigurationProperties(HelpSystemInfo.class)
public class HelpWebAutoConfiguration {

    @Bean
    @ConditionalOnMissingBean(IHelpXssFilter.class)
    public HelpDefaultXssFilter helpDefaultXssFilter() {
        return new HelpDefaultXssFilter();
    }

    @Bean
    public ObjectMapper helpDefaultObjectMapper(HelpSystemInfo helpSystemInfo, IHelpXssFilter iHelpXssFilter) {
        // JSON cleaning needs an xss section present with both enable and filterJson true;
        // otherwise a plain ObjectMapper is returned. When all hold, every String value Jackson
        // reads passes through XssJsonStringDeserializer with the configured whitelist.
        if (helpSystemInfo.getXss() != null && helpSystemInfo.getXss().isEnable() && helpSystemInfo.getXss().isFilterJson()) {
            SimpleModule simpleModule = BeanConvert.newSimpleModule();
            simpleModule.addDeserializer(String.class, new XssJsonStringDeserializer(iHelpXssFilter, helpSystemInfo.getXss().getWhitelist()));
            return BeanConvert.newObjectMapper(simpleModule);
        }
        return BeanConvert.newObjectMapper();
    }

    @Bean
    @ConditionalOnProperty(prefix = "help.xss", name = "enable", havingValue = "true", matchIfMissing = false)
    public FilterRegistrationBean<XssRequestFilter> xssRequestFilterFilterRegistrationBean(HelpSystemInfo helpSystemInfo, IHelpXssFilter iHelpXssFilter) {
        FilterRegistrationBean<XssRequestFilter> registration = new FilterRegistrationBean<>();
        registration.setFilter(new XssRequestFilter(iHelpXssFilter, new String[]{"*.js", "*.gif", "*.jpg", "*.jpeg", "*.bmp", "*.png", "*.css", "*.ico", "/druid/**"}, helpSystemInfo.getXss().getWhitelist()));
        registration.addUrlPatterns("/*");
        registration.setName("helpXssRequestFilter");
        // Integer.MAX_VALUE gives this filter the lowest precedence, so it runs after the request
        // printer registered with order -10.
        registration.setOrder(Integer.MAX_VALUE);
        return registration;
    }

    @Bean
    @ConditionalOnMissingBean
    public HelpServerResponseInfoPrinter executeTimePrintAspect() {
        return new HelpServerResponseInfoPrinter();
    }


    @Bean
    @Order(Integer.MAX_VALUE)
    public HelpDefaultHttpExceptionHandler helpDefaultExceptionHandler() {
        return new HelpDefaultHttpExceptionHandler();
    }

    @Bean(name = "requestInfoPrinterFilter")
    @ConditionalOnMissingFilterBean(HelpServerRequestInfoPrinter.class)
    public FilterRegistrationBean<HelpServerRequestInfoPrinter> requestInfoPrinterFilterRegistrationBean() {
        FilterRegistrationBean<HelpServerRequestInfoPrinter> registration = new FilterRegistrationBean<>();
        registration.setFilter(new HelpServerRequestInfoPrinter());
        registration.addUrlPatterns("/*");
        registration.setName("requestInfoPrinterFilter");
        registration.setOrder(-10);
        return registration;
    }

    @Bean
    public WebMvcConfigurer webConfig(ResourceProperties resourceProperties, HelpSystemInfo helpSystemInfo, List<IHelpHttpExceptionHandler> handlers) {
        return new WebMvcConfigurer() {
            @Override
            public void addCorsMappings(CorsRegistry registry) {
                // Mappings are added only when CORS is enabled, and then as a single mapping for
                // the configured path pattern.
                if (helpSystemInfo.getCors().isEnable()) {
                    registry.addMapping(helpSystemInfo.getCors().getPathPattern())
                            .allowedOrigins(helpSystemInfo.getCors().getAllowedOrigins())
                            .allowedMethods(helpSystemInfo.getCors().getAllowedMethods())
                            .maxAge(helpSystemInfo.getCors().getMaxAge())
                            .allowCredentials(helpSystemInfo.getCors().isAllowCredentials());
                }
            }

            @Override
            public void addResourceHandlers(ResourceHandlerRegistry registry) {
                // Locations go in a fixed order: each configured static location except
                // classpath:/META-INF/resources/, then that location, then the web root. With
                // static locations [classpath:/META-INF/resources/, classpath:/static/] the result
                // is classpath:/static/, classpath:/META-INF/resources/, /, so configured
                // locations are searched first and META-INF/resources is not added twice.
                ResourceHandlerRegistration reg = registry.addResourceHandler("/**");
                for (String l : resourceProperties.getStaticLocations()) {
                    if (!"classpath:/META-INF/resources/".equals(l)) {
                        reg.addResourceLocations(l);
                    }
                }
                reg.addResourceLocations("classpath:/META-INF/resources/");
                reg.addResourceLocations("/");
                // Cache headers for every served resource come from Spring's resource
                // cache-control properties.
                reg.setCacheControl(resourceProperties.getCache().getCachecontrol().toHttpCacheControl());
            }

            @Override
            public void configureHandlerExceptionResolvers(List<HandlerExceptionResolver> resolvers) {
                // Adding to this list stops Spring MVC from registering its default exception
                // resolvers, so the resolvers added here replace them; this one receives every
                // IHelpHttpExceptionHandler bean.
                resolvers.add(new HelpGlobalExceptionHandleResolver(handlers));
            }
        };
    }

    @Bean
    @ConditionalOnBean(IOperationRecordWritter.class)
    public HelpOperationRecordAspect helpOperationRecordAspect() {
        return new HelpOperationRecordAspect();
    }

}
