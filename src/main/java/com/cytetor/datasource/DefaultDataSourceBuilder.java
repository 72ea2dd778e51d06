/*
 * Turns a HelpDataSourceConfig with a jdbc: URL into a Druid connection pool; support() is the
 * check that decides whether this builder applies. Pool settings other than name, URL, login and
 * driver stay at Druid's defaults.
 */
package com.cytetor.datasource;

import com.alibaba.druid.pool.DruidDataSource;
import com.cytetor.datasource.config.HelpDataSourceConfig;

import javax.sql.DataSource;

/**
 * 默认数据源构建器:JDBC连接构建Druid连接池
 */
public class DefaultDataSourceBuilder implements IDataSourceBuilder {

    @Override
    public boolean support(HelpDataSourceConfig config) {
        return config.getUrl() != null && config.getUrl().startsWith("jdbc:");
    }

    @Override
    public DataSource buildDataSource(HelpDataSourceConfig config) {
        DruidDataSource dataSource = new DruidDataSource();
        dataSource.setName(config.getName());
        dataSource.setUrl(config.getUrl());
        dataSource.setUsername(config.getUsername());
        dataSource.setPassword(config.getPassword());
        // Without a driver class name the pool's own default applies.
        if (config.getDriverClassName() != null) {
            dataSource.setDriverClassName(config.getDriverClassName());
        }
        return dataSource;
    }
}
