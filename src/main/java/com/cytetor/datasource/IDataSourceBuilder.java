/*
 * Strategy for building a DataSource: support() says whether a config can be handled, and
 * buildDataSource() then builds it.
 */
package com.cytetor.datasource;

import com.cytetor.datasource.config.HelpDataSourceConfig;

import javax.sql.DataSource;

/**
 * 数据源构建器
 */
public interface IDataSourceBuilder {

    boolean support(HelpDataSourceConfig config);

    DataSource buildDataSource(HelpDataSourceConfig config);
}
