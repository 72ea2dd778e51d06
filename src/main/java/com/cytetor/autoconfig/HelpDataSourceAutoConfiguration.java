/*
 * Builds the application's DataSource from the help.datasource settings, optionally merged with
 * spring.datasource settings, and is active only when one of the three url properties is set. Both
 * configuration beans are bound from properties and handed to whichever DataSource bean method
 * applies. That method first calls buildConfigGroup, which changes the shared group bean, then
 * calls buildDataSource, which names each config and builds its pool. The dynamic method wraps all
 * pools in a routing HelpDynamicDataSource, and the single method returns the first pool. Either
 * way the result is registered as "defaultDataSource".
 */
package com.cytetor.autoconfig;

import com.cytetor.common.exception.UnifyErrorCode;
import com.cytetor.common.exception.UnifyException;
import com.cytetor.common.util.StringUtil;
import com.cytetor.datasource.DefaultDataSourceBuilder;
import com.cytetor.datasource.HelpDynamicDataSource;
import com.cytetor.datasource.IDataSourceBuilder;
import com.cytetor.datasource.config.HelpDataSourceConfig;
import com.cytetor.datasource.config.HelpDataSourceConfigGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;

/**
 * 数据源自动装配
 */
@ConditionalOnClass({HelpDataSourceConfigGroup.class})
@ConditionalOnMissingBean(name = "defaultDataSource")
@ConditionalOnExpression("!'${help.datasource.multi[0].url:null}'.equalsIgnoreCase('null') || !'${spring.datasource.url:null}'.equalsIgnoreCase('null') || !'${help.datasource.default-data-source.url:null}'.equalsIgnoreCase('null')")
public class HelpDataSourceAutoConfiguration {

    Logger logger = LoggerFactory.getLogger(HelpDataSourceAutoConfiguration.class);

    /**
     * spring原生数据源配置
     */
    @Bean
    @ConditionalOnProperty(prefix = "spring.datasource", name = "url")
    @ConfigurationProperties("spring.datasource")
    public HelpDataSourceConfig defaultSpringDataSourceConfig(){
        // Created only when spring.datasource.url is set, so the DataSource methods receive it as
        // an optional argument that may be null.
        return new HelpDataSourceConfig();
    }

    /**
     * 数据源配置组(Help)
     */
    @Bean
    @ConfigurationProperties("help.datasource")
    public HelpDataSourceConfigGroup helpDataSourceConfigGroup(){
        return new HelpDataSourceConfigGroup();
    }

    /**
     * 多数据源模式,不支持XA事务,无法保证跨数据源的事务一致性。
     * @param helpDataSourceConfigGroup - 数据源配置
     */
    @Bean("defaultDataSource")
    @ConditionalOnBean({HelpDataSourceConfigGroup.class})
    @ConditionalOnExpression("!'${help.datasource.multi[1].url:null}'.equalsIgnoreCase('null') || !'${help.datasource.multi[0].url:null}'.equalsIgnoreCase('null') && !'${spring.datasource.url:null}'.equalsIgnoreCase('null')")
    public HelpDynamicDataSource helpDynamicDataSource(HelpDataSourceConfigGroup helpDataSourceConfigGroup,
                         @Autowired(required = false) HelpDataSourceConfig defaultSpringDataSourceConfig, @Autowired(required = false) List<IDataSourceBuilder> iDataSourceBuilderList) {
        //兼容spring原生配置
        buildConfigGroup(helpDataSourceConfigGroup,defaultSpringDataSourceConfig);
        //构建数据源
        Map<String, DataSource> dataSources = buildDataSource(helpDataSourceConfigGroup, iDataSourceBuilderList);
        // The default target is the entry named "default", or else the first pool; for example,
        // names [orders, default] give "default", while [orders, dataSource1] give "orders".
        HelpDynamicDataSource helpDynamicDataSource = new HelpDynamicDataSource();
        DataSource dft = null;
        if(dataSources.containsKey("default")) dft= dataSources.get("default");
        Map<Object, Object> targetDataSource = new HashMap<Object, Object>(dataSources.size());
        for(String key : dataSources.keySet()) {
            // dataSources is a LinkedHashMap, so the first key seen here is the first config
            // built, the default-data-source entry when one exists.
            if(dft == null) dft = dataSources.get(key);
            targetDataSource.put(key, dataSources.get(key));
        }
        // Every pool is registered under its resolved name, so a routing key must match a config
        // name or a generated "dataSourceN" name.
        helpDynamicDataSource.setTargetDataSources(targetDataSource);
        helpDynamicDataSource.setDefaultTargetDataSource(dft);
        return helpDynamicDataSource;
    }

    /**
     * 非动态数据源，单数据源模式，bean名称指定为defaultDataSource
     * @param helpDataSourceConfigGroup      - 数据源配置
     * @param defaultSpringDataSourceConfig - spring原生数据源配置
     */
    @Bean("defaultDataSource")
    @ConditionalOnMissingBean(HelpDynamicDataSource.class)
    @ConditionalOnBean({HelpDataSourceConfigGroup.class})
    public DataSource defaultDataSource(HelpDataSourceConfigGroup helpDataSourceConfigGroup,  @Autowired(required = false) HelpDataSourceConfig defaultSpringDataSourceConfig
                                        , @Autowired(required = false) List<IDataSourceBuilder> iDataSourceBuilderList){
        //兼容spring原生配置
        buildConfigGroup(helpDataSourceConfigGroup,defaultSpringDataSourceConfig);
        //构建数据源
        Map<String,DataSource> dataSources = buildDataSource(helpDataSourceConfigGroup,iDataSourceBuilderList);
        // Values keep insertion order, so this is the pool from the first config, and it is null
        // when no config was found.
        return dataSources.values().stream().findFirst().orElse(null);
    }

    /**
     * 将spring原生数据源配置并入数据源配置组
     * @param helpDataSourceConfigGroup      - 数据源配置
     * @param defaultSpringDataSourceConfig - spring原生数据源配置
     */
    private void buildConfigGroup(HelpDataSourceConfigGroup helpDataSourceConfigGroup, HelpDataSourceConfig defaultSpringDataSourceConfig) {
        // With no spring.datasource config the group is left unchanged; otherwise the spring
        // config takes the default slot, or is put at the front of multi when that slot is already
        // filled.
        if(defaultSpringDataSourceConfig != null){
            if(helpDataSourceConfigGroup.getDefaultDataSource() != null){
                if(helpDataSourceConfigGroup.getMulti() != null && helpDataSourceConfigGroup.getMulti().length > 0){
                    // Arrays.asList is fixed-size, so it is copied into an ArrayList before the
                    // spring config is inserted at index 0.
                    List<HelpDataSourceConfig> configs = new ArrayList<>(Arrays.asList(helpDataSourceConfigGroup.getMulti()));
                    configs.add(0,defaultSpringDataSourceConfig);
                    helpDataSourceConfigGroup.setMulti(configs.toArray(new HelpDataSourceConfig[0]));
                }else{
                    helpDataSourceConfigGroup.setMulti(new HelpDataSourceConfig[]{defaultSpringDataSourceConfig});
                }
            }else {
                helpDataSourceConfigGroup.setDefaultDataSource(defaultSpringDataSourceConfig);
            }
        }
    }

    /**
     * 构建数据源
     * @param helpDataSourceConfigGroup      - 数据源配置
     * @param iDataSourceBuilderList - 数据源构建器
     */
    private Map<String, DataSource> buildDataSource(HelpDataSourceConfigGroup helpDataSourceConfigGroup
            , List<IDataSourceBuilder> iDataSourceBuilderList) {
        List<HelpDataSourceConfig> configs = new ArrayList<>();
        // The default-data-source config always comes first and the multi entries follow in array
        // order, so index 0 is the default config when one exists.
        if(helpDataSourceConfigGroup.getDefaultDataSource() != null) configs.add(helpDataSourceConfigGroup.getDefaultDataSource());
        if(helpDataSourceConfigGroup.getMulti() != null && helpDataSourceConfigGroup.getMulti().length > 0) configs.addAll(Arrays.asList(helpDataSourceConfigGroup.getMulti()));
        int count = configs.size();
        // Computed once over all configs, so an explicit "default" anywhere stops an unnamed first
        // config from also taking that name.
        boolean contailDefault = configs.stream().anyMatch(p -> "default".equals(p.getName()));
        DefaultDataSourceBuilder defaultDataSourceBuilder = new DefaultDataSourceBuilder();
        Map<String,DataSource> dataSources = new LinkedHashMap<>();
        for(int i =0;i<configs.size();i++) {
            HelpDataSourceConfig config = configs.get(i);
            String name;
            // Example: configs [unnamed, unnamed, named "default"] resolve to dataSource0,
            // dataSource1 and default, while [unnamed, unnamed] resolve to default and
            // dataSource1.
            if (StringUtil.isNotEmpty(config.getName())) {
                name = config.getName();
            }else if(!contailDefault && i == 0){
                name = "default";
            }else{
                name = "dataSource" + i;
            }
            // The resolved name is written back onto the config, so builders and later readers of
            // the group see it.
            config.setName(name);
            //选择builder
            DataSource dataSource = null;
            if(iDataSourceBuilderList != null && iDataSourceBuilderList.size() > 0) {
                for (IDataSourceBuilder iDataSourceBuilder : iDataSourceBuilderList) {
                    // Custom builders are asked in list order and the first that supports the
                    // config wins; later builders are not asked.
                    if(iDataSourceBuilder.support(config)){
                        dataSource = iDataSourceBuilder.buildDataSource(config);
                        break;
                    }
                }
            }
            //都为空则默认分支
            if(dataSource == null && defaultDataSourceBuilder.support(config)) dataSource = defaultDataSourceBuilder.buildDataSource(config);
            // A config that no builder can handle stops startup with the config's url in the
            // message.
            if(dataSource == null) throw new UnifyException(UnifyErrorCode.UNKNOW_FAIL, "当前系统不支持数据库[" + config.getUrl() + "]");
            if (count > 1) {
                logger.info("检测到HELP平台默认多数据源环境,自动配置[非XA事务型]数据源["+name+"]("+config.getUrl()+")");
            } else {
                logger.info("检测到HELP平台默认数据源环境,自动配置数据源("+config.getUrl()+")");
            }
            // A name used twice replaces the earlier pool in the map, so only the last one with
            // that name is kept.
            dataSources.put(name,dataSource);
        }
        return dataSources;
    }
}
