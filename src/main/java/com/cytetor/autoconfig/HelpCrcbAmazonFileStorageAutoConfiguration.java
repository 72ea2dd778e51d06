/*
 * Builds the Amazon-backed file storage as a chain of three beans, each guarded by the one before:
 * a config bound from help.file.amazon, a client built from that config, and the storage adapter
 * around the client. The whole class is gated by the client class being on the classpath and by
 * the custom condition on help.file.amazon.enable with value true.
 */
package com.cytetor.autoconfig;

import com.cytetor.adapter.HelpCrcbAmazonStorageAdapter;
import com.cytetor.conditional.ConditionalOnMatchOrEmpty;
import com.cytetor.config.HelpCrcbAmazonConfig;
import com.cytetor.storage.HelpCrcbAmazonClient;
import com.cytetor.storage.IFileStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;

/**
 * HelpCrcbAmazon服务器-文件存储组件 自动配置
 */
@ConditionalOnClass(HelpCrcbAmazonClient.class)
@ConditionalOnMatchOrEmpty(value = "help.file.amazon.enable", havingValue = "true")
public class HelpCrcbAmazonFileStorageAutoConfiguration {
    Logger logger = LoggerFactory.getLogger(HelpCrcbAmazonFileStorageAutoConfiguration.class);

    @Bean
    @ConfigurationProperties("help.file.amazon")
    @ConditionalOnProperty(prefix = "help.file.amazon", value = {"url", "access-key", "secret-key", "bucket-name"})
    public HelpCrcbAmazonConfig helpCrcbAmazonConfig() {
        return new HelpCrcbAmazonConfig();
    }

    @Bean
    @ConditionalOnMissingBean
    @ConditionalOnBean(HelpCrcbAmazonConfig.class)
    public HelpCrcbAmazonClient helpCrcbAmazonClient(HelpCrcbAmazonConfig helpCrcbAmazonConfig) {
        HelpCrcbAmazonClient client = new HelpCrcbAmazonClient(helpCrcbAmazonConfig);
        logger.info("检测到[示例银行对象存储客户端],自动配置[附件存储器-示例银行对象存储],服务器地址[" + helpCrcbAmazonConfig.getUrl() + "]");
        return client;
    }

    @Bean
    @ConditionalOnMissingBean(IFileStorage.class)
    @ConditionalOnBean(HelpCrcbAmazonClient.class)
    public HelpCrcbAmazonStorageAdapter HelpCrcbAmazonStorageAdapter(HelpCrcbAmazonClient helpCrcbAmazonClient) {
        return new HelpCrcbAmazonStorageAdapter(helpCrcbAmazonClient);
    }
}
