/*
 * Holds the help.file.amazon settings for an object-storage client: endpoint URL, key pair and
 * bucket name. Every field starts null, so this class supplies no defaults.
 */
package com.cytetor.config;

/**
 * 对象存储配置(help.file.amazon)
 */
public class HelpCrcbAmazonConfig {
    private String url;
    private String accessKey;
    private String secretKey;
    private String bucketName;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }
}
