/*
 * Keeps Spring Boot from importing the data source, JNDI data source, JDBC transaction manager,
 * Druid, MyBatis and MyBatis-Plus auto-configurations, and lets every other candidate through.
 */
package com.cytetor;

import org.springframework.boot.autoconfigure.AutoConfigurationImportFilter;
import org.springframework.boot.autoconfigure.AutoConfigurationMetadata;

/**
 * 移除mybatis 的 自动注入
 */
public class HelpAutoConfigurationFilter implements AutoConfigurationImportFilter {

    /**
     * Spring reads the result index by index, and a false entry drops that candidate from the
     * import.
     */
    @Override
    public boolean[] match(String[] autoConfigurationClasses, AutoConfigurationMetadata autoConfigurationMetadata) {
        // The array is sized to the input, so slot i answers for candidate i.
        boolean[] match = new boolean[autoConfigurationClasses.length];

        for (int i = 0; i < match.length; i++) {

            // Calling equals on the literal means a null candidate raises no exception and falls
            // through to true, so ["...jdbc.DataSourceAutoConfiguration", null] yields [false,
            // true].
            if ("org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration".equals(autoConfigurationClasses[i]))
                match[i] = false;
            else if ("org.springframework.boot.autoconfigure.jdbc.JndiDataSourceAutoConfiguration".equals(autoConfigurationClasses[i]))
                match[i] = false;
            else if ("org.springframework.boot.autoconfigure.jdbc.DataSourceTransactionManagerAutoConfiguration".equals(autoConfigurationClasses[i]))
                match[i] = false;
            else if ("com.alibaba.druid.spring.boot.autoconfigure.DruidDataSourceAutoConfigure".equals(autoConfigurationClasses[i]))
                match[i] = false;
            else if ("org.mybatis.spring.boot.autoconfigure.MybatisAutoConfiguration".equals(autoConfigurationClasses[i]))
                match[i] = false;
            else if ("com.baomidou.mybatisplus.autoconfigure.MybatisPlusAutoConfiguration".equals(autoConfigurationClasses[i]))
                match[i] = false;
            else match[i] = true;


        }

        return match;
    }
}
