/*
 * Turns on annotation-driven transactions when the context has exactly one DataSource candidate,
 * after the data source and MyBatis auto-configurations. It supplies a
 * TransactionManagementConfigurer backed by a DataSourceTransactionManager over that DataSource,
 * unless another configurer is already defined.
 */
package com.cytetor.autoconfig;

import com.cytetor.datasource.HelpDynamicDataSource;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnSingleCandidate;
import org.springframework.context.annotation.Bean;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.annotation.EnableTransactionManagement;
import org.springframework.transaction.annotation.TransactionManagementConfigurer;

/**
 * 事务管理器配置
 */
@ConditionalOnSingleCandidate(DataSource.class)
@AutoConfigureAfter(value = HelpDataSourceAutoConfiguration.class, name = "com.cytetor.autoconfig.HelpMyBatisAutoConfiguration")
@EnableTransactionManagement
public class HelpTransactionManagerAutoConfiguration {

    Logger logger = LoggerFactory.getLogger(HelpTransactionManagerAutoConfiguration.class);

    /**
     * 事务管理接口自动实现
     */
    @Bean
    @ConditionalOnBean({DataSource.class})
    @ConditionalOnMissingBean({TransactionManagementConfigurer.class})
    public TransactionManagementConfigurer transactionManagementConfigurer(DataSource dataSource){
        // With a HelpDynamicDataSource the manager runs over the routing source itself, so one
        // transaction cannot span its separate targets.
        if(dataSource instanceof HelpDynamicDataSource){
            logger.info("检测到数据库多数据源环境,但当前版本不支持XA事务,自动配置[默认Spring数据库事务管理器],请注意事务无法跨数据源");
        }else{
            logger.info("检测到数据库单数据源环境,自动配置[默认Spring数据库事务管理器]");
        }
        // The lambda implements the configurer's single method, and each call builds a new
        // DataSourceTransactionManager around the same DataSource.
        return ()->new DataSourceTransactionManager(dataSource);
    }
}
