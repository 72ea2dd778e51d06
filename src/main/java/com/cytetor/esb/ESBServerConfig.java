/*
 * Holds the esb.server settings: port, whether JSON output is indented, and the message charset,
 * which defaults to UTF-8. The port stays 0 unless it is set.
 */
package com.cytetor.esb;

/**
 * ESB服务端配置(esb.server)
 */
public class ESBServerConfig {
    private int port;
    private boolean prettyMode;
    private String charset = "UTF-8";

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public boolean isPrettyMode() {
        return prettyMode;
    }

    public void setPrettyMode(boolean prettyMode) {
        this.prettyMode = prettyMode;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }
}
