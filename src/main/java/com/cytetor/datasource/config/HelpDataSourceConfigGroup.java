/*
 * Groups the default data source settings with an array of additional ones. Both start null, so
 * readers must handle a missing default and a missing multi array.
 */
package com.cytetor.datasource.config;

/**
 * 数据源配置组:默认数据源与多数据源
 */
public class HelpDataSourceConfigGroup {
    private HelpDataSourceConfig defaultDataSource;
    private HelpDataSourceConfig[] multi;

    public HelpDataSourceConfig getDefaultDataSource() {
        return defaultDataSource;
    }

    public void setDefaultDataSource(HelpDataSourceConfig defaultDataSource) {
        this.defaultDataSource = defaultDataSource;
    }

    public HelpDataSourceConfig[] getMulti() {
        return multi;
    }

    public void setMulti(HelpDataSourceConfig[] multi) {
        this.multi = multi;
    }
}
