/*
 * Holds the distributed session settings: a key prefix with no default, and a timeout.
 */
package com.cytetor.session;

/**
 * 分布式Session配置(help.session)
 */
public class HelpSessionConfig {
    private String keyPrefix;
    /**
     * Session超时时间(秒)
     */
    private int timeout = 1800;

    public String getKeyPrefix() {
        return keyPrefix;
    }

    public void setKeyPrefix(String keyPrefix) {
        this.keyPrefix = keyPrefix;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
