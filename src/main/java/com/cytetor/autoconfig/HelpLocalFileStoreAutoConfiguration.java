/*
 * Fallback file storage on local disk: the class-level missing-IFileStorage check, evaluated after
 * both the HelpFileClient and Amazon configurations, means it applies only when neither of them
 * nor the application defined a storage. It binds help.file.local into a config, builds a
 * LocalFileStorage rooted at its root path, and registers a component name for it.
 */
package com.cytetor.autoconfig;

import com.cytetor.config.HelpLocalFileConfig;
import com.cytetor.constraint.IHelpSystemComponent;
import com.cytetor.storage.IFileStorage;
import com.cytetor.storage.LocalFileStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;

/**
 * 本地磁盘-文件存储组件 自动配置
 */
@ConditionalOnMissingBean(IFileStorage.class)
@AutoConfigureAfter({HelpFileClientStoreAutoConfiguration.class, HelpCrcbAmazonFileStorageAutoConfiguration.class})
public class HelpLocalFileStoreAutoConfiguration {
    Logger logger = LoggerFactory.getLogger(HelpLocalFileStoreAutoConfiguration.class);

    @Bean
    @ConfigurationProperties("help.file.local")
    public HelpLocalFileConfig helpLocalFileConfig() {
        return new HelpLocalFileConfig();
    }

    @Bean
    public LocalFileStorage localFileStorage(HelpLocalFileConfig helpLocalFileConfig) {
        logger.info("未检测到自定义文件存储器,自动配置[附件存储器-HELP本地文件存储组件],存储路径[" + helpLocalFileConfig.getRoot() + "]");
        return new LocalFileStorage(helpLocalFileConfig.getRoot());
    }

    @Bean
    @ConditionalOnBean(LocalFileStorage.class)
    public IHelpSystemComponent iHelpSystemComponentLocalFileStorage() {
        return () -> "文件存储-本地磁盘";
    }
}
