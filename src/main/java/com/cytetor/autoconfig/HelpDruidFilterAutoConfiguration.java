package com.cytetor.autoconfig;

import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.druid.support.http.StatViewServlet;
import com.alibaba.druid.support.http.WebStatFilter;
import com.cytetor.datasource.HelpDynamicDataSource;

import java.security.SecureRandom;
import java.sql.SQLException;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.http.HttpServlet;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.boot.web.servlet.ServletRegistrationBean;
import org.springframework.context.annotation.Bean;

/**
 * Druid自动装配
 */
@ConditionalOnClass({HttpServlet.class, Filter.class})
@AutoConfigureAfter(HelpDataSourceAutoConfiguration.class)
@ConditionalOnBean(HelpDataSourceAutoConfiguration.class)
@ConditionalOnWebApplication
public class HelpDruidFilterAutoConfiguration {

    Logger logger = LoggerFactory.getLogger(HelpDruidFilterAutoConfiguration.class);

    /**
     * 数据采集配置
     */
    @Bean
    @ConditionalOnMissingBean(value = WebStatFilter.class, parameterizedContainer = FilterRegistrationBean.class)
    public FilterRegistrationBean<WebStatFilter> druidStatFilterRegister() {
        //注册数据库连接池监控过滤器
        FilterRegistrationBean<WebStatFilter> registration = new FilterRegistrationBean<WebStatFilter>();
        registration.setFilter(new WebStatFilter());
        // Maps the filter to every request path, so the exclusions below are what keep static
        // files and the console out of the statistics.
        registration.addUrlPatterns("/*");
        registration.setName("druidWebStatFilter");
        //过滤器顺序
        registration.setOrder(5);
        registration.addInitParameter("exclusions", "*.js,*.gif,*.jpg,*.bmp,*.png,*.css,*.ico,/druid/*");
        registration.addInitParameter("profileEnable", "true");
        registration.addInitParameter("sessionStatEnable", "false");
        logger.info("检测到WEB环境,自动配置[Druid数据采集器]");
        return registration;
    }

    /**
     * Druid监控配置
     */
    @Bean
    @ConfigurationProperties(value = "druid")
    public HelpDruidFilterConfig helpDruidFilterConfig(){
        return new HelpDruidFilterConfig();
    }

    /**
     * 数据库连接池监控界面配置
     */
    @Bean
    @ConditionalOnBean(value = {HelpDruidFilterConfig.class, DataSource.class})
    @ConditionalOnMissingBean(value = StatViewServlet.class, parameterizedContainer = ServletRegistrationBean.class)
    public ServletRegistrationBean<StatViewServlet> druidStatViewServletRegister(HelpDruidFilterConfig helpDruidFilterConfig, @Autowired List<DataSource> dataSources){
        // Goes through every DataSource bean, so both plain Druid pools and routing sources that
        // wrap them get statistics.
        for(DataSource ds : dataSources){
            if(ds instanceof DruidDataSource){
                try {
                    // A plain Druid pool gets "stat" only when it has no filters yet, so filters
                    // that are already configured are left as they are.
                    if(((DruidDataSource) ds).getFilterClassNames() == null || ((DruidDataSource) ds).getFilterClassNames().size() == 0){
                        ((DruidDataSource) ds).setFilters("stat");
                    }
                } catch (SQLException throwables) {
                    // The failure is only logged, so startup goes on with that pool unmonitored.
                    logger.warn("为Druid数据源注入数据库监控失败["+throwables.getMessage()+"]",throwables);
                }
            }else if(ds instanceof HelpDynamicDataSource){
                Map<Object,Object> map = ((HelpDynamicDataSource) ds).getTargetDataSources();
                if(map != null && map.size() > 0){
                    // Inside a dynamic source, "stat" is set on every Druid target, whatever
                    // filters it already has.
                    for(Object target : map.values()){
                        if(target instanceof DruidDataSource){
                            try {
                                ((DruidDataSource) target).setFilters("stat");
                            } catch (SQLException throwables) {
                                logger.warn("为Druid数据源["+((DruidDataSource) target).getName()+"]注入数据库监控失败["+throwables.getMessage()+"]",throwables);
                            }
                        }
                    }
                }
            }
        }
        String loginPassword = helpDruidFilterConfig.getLoginPassword();
        if(loginPassword == null || loginPassword.isEmpty()){
            // The generated value is written back to the config bean, so later readers of
            // HelpDruidFilterConfig see the password actually in use.
            loginPassword = generateLoginPassword();
            helpDruidFilterConfig.setLoginPassword(loginPassword);
            logger.info("未配置[druid.login-password],已为Druid监控界面生成随机密码[" + loginPassword + "]");
        }
        ServletRegistrationBean<StatViewServlet> bean = new ServletRegistrationBean<>();
        bean.addUrlMappings("/druid/*");
        bean.addInitParameter("loginUsername",helpDruidFilterConfig.getLoginUsername());
        // Uses the local value, which is the configured password or the one just generated, so it
        // matches the config bean.
        bean.addInitParameter("loginPassword",loginPassword);
        //禁止重置统计数据
        bean.addInitParameter("resetEnable", "false");
        bean.setServlet(new StatViewServlet());
        logger.info("检测到WEB环境,自动配置[Druid监控界面],访问路径[/druid]");
        return bean;
    }

    // 18 random bytes encode to exactly 24 URL-safe Base64 characters; since 18 is a multiple of
    // 3, dropping padding removes nothing.
    private static String generateLoginPassword() {
        byte[] bytes = new byte[18];
        new SecureRandom().nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }


    /**
     * Druid配置项
     */
    public static class HelpDruidFilterConfig{
        /**
         * Defaults to admin unless druid.login-username is bound.
         */
        private String loginUsername  = "admin";
        /**
         * Null until druid.login-password is bound or a password is generated at registration.
         */
        private String loginPassword;

        public String getLoginUsername() {
            return loginUsername;
        }

        public void setLoginUsername(String loginUsername) {
            this.loginUsername = loginUsername;
        }

        public String getLoginPassword() {
            return loginPassword;
        }

        public void setLoginPassword(String loginPassword) {
            this.loginPassword = loginPassword;
        }
    }
}
