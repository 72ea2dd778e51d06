/*
 * Routes each connection request to a target data source picked by a name held per thread. When no
 * name is set, AbstractRoutingDataSource falls back to its default target. It also keeps its own
 * reference to the target map so that it can be read back.
 */
package com.cytetor.datasource;

import java.util.Map;

import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

/**
 * 动态数据源:按当前线程设置的数据源名称路由,未设置时使用默认数据源
 */
public class HelpDynamicDataSource extends AbstractRoutingDataSource {
    /**
     * Static, so the choice applies to every instance on the calling thread; pair each set with
     * clearDataSourceName, since pooled threads keep the value between tasks.
     */
    private static final ThreadLocal<String> DATA_SOURCE_NAME = new ThreadLocal<>();
    private Map<Object, Object> targetDataSources;

    public static void setDataSourceName(String name) {
        DATA_SOURCE_NAME.set(name);
    }

    public static void clearDataSourceName() {
        DATA_SOURCE_NAME.remove();
    }

    @Override
    public void setTargetDataSources(Map<Object, Object> targetDataSources) {
        // The parent keeps its copy private, hence the second reference returned by
        // getTargetDataSources.
        super.setTargetDataSources(targetDataSources);
        this.targetDataSources = targetDataSources;
    }

    public Map<Object, Object> getTargetDataSources() {
        return targetDataSources;
    }

    @Override
    protected Object determineCurrentLookupKey() {
        return DATA_SOURCE_NAME.get();
    }
}
