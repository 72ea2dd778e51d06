/*
 * Token settings: which sources to search and in what order, the single name used for the header,
 * parameter and cookie, and how long stored attributes live.
 */
package com.helpframework;

/**
 * Token配置(help.token)
 */
public class HelpRedissonTokenConfig {
    /**
     * Token来源:header、param、cookie
     */
    private String[] tokenMode = {"header", "param", "cookie"};
    /**
     * Token的请求头、参数及Cookie名称
     */
    private String field = "token";
    /**
     * Token超时时间(毫秒)
     */
    private long invalidTime = 1800000;

    public String[] getTokenMode() {
        return tokenMode;
    }

    public void setTokenMode(String[] tokenMode) {
        this.tokenMode = tokenMode;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public long getInvalidTime() {
        return invalidTime;
    }

    public void setInvalidTime(long invalidTime) {
        this.invalidTime = invalidTime;
    }
}
