/*
 * Holds the esb.client settings for the ESB message client: server address and port, the elapsed
 * time above which a call counts as slow, the charset of message bodies, and whether JSON is
 * written indented.
 */
package com.cytetor.autoconfig;

/**
 * ESB报文客户端配置(esb.client)
 */
public class ESBClientConfig {
    private String ip;
    private int port;
    /**
     * 3000 ms by default; ESBSocketClient logs a warning when a call takes longer than its
     * threshold.
     */
    private long slowThresholdMs = 3000;
    /**
     * Must be a name that Charset.forName accepts if it is handed to ESBSocketClient.setEncoding.
     */
    private String charset = "UTF-8";
    private boolean prettyMode;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public long getSlowThresholdMs() {
        return slowThresholdMs;
    }

    public void setSlowThresholdMs(long slowThresholdMs) {
        this.slowThresholdMs = slowThresholdMs;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public boolean isPrettyMode() {
        return prettyMode;
    }

    public void setPrettyMode(boolean prettyMode) {
        this.prettyMode = prettyMode;
    }
}
