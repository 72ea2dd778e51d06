/*
 * Provides the HelpFileClient-backed file storage when a HelpFileClient bean exists, plus a bean
 * that names it as a system component. It runs after the Amazon configuration, so if an Amazon
 * adapter was created the missing-IFileStorage check here fails and this adapter is skipped.
 */
package com.cytetor.autoconfig;

import com.cytetor.adapter.HelpFileClientStorageAdapter;
import com.cytetor.constraint.IHelpSystemComponent;
import com.cytetor.file.HelpFileClient;
import com.cytetor.storage.IFileStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;

/**
 * Help文件服务器-文件存储组件 自动配置
 */
@ConditionalOnClass(HelpFileClient.class)
@ConditionalOnBean(HelpFileClient.class)
@AutoConfigureAfter(HelpCrcbAmazonFileStorageAutoConfiguration.class)
public class HelpFileClientStoreAutoConfiguration {
    Logger logger = LoggerFactory.getLogger(HelpFileClientStoreAutoConfiguration.class);

    @Bean
    @ConditionalOnMissingBean(IFileStorage.class)
    public HelpFileClientStorageAdapter iFileStorage(HelpFileClient helpFileClient) {
        HelpFileClientStorageAdapter adapter = new HelpFileClientStorageAdapter(helpFileClient);
        logger.info("检测到Help文件服务器SDK,自动配置[附件存储器-HELP文件SDK]");
        return adapter;
    }

    @Bean
    @ConditionalOnBean(HelpFileClientStorageAdapter.class)
    public IHelpSystemComponent iHelpSystemComponentHelpFileClient() {
        return () -> "文件存储-分布式-HELP文件服务器";
    }
}
