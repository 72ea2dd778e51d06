/*
 * Sets the JVM system property druid.mysql.usePingMethod to false during environment preparation,
 * so Druid checks MySQL connections without its ping method.
 */
package com.cytetor.autoconfig;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.env.EnvironmentPostProcessor;
import org.springframework.core.env.ConfigurableEnvironment;

/**
 * 关闭Druid对MySQL连接使用ping方式检测
 */
public class DisableMySqlPingMethodEnvironmentPostProcessor implements EnvironmentPostProcessor {
    @Override
    public void postProcessEnvironment(ConfigurableEnvironment environment, SpringApplication application) {
        System.setProperty("druid.mysql.usePingMethod","false");
    }
}
