/*
 * Holds the esb.file settings for FTP transfers: server address, login, local directory and remote
 * directory. These are the same values ESBFileClient's constructor takes, although that
 * constructor takes the port as a String.
 */
package com.cytetor.autoconfig;

/**
 * ESB文件客户端配置(esb.file)
 */
public class ESBFileClientConfig {
    private String ip;
    private int port;
    private String uid;
    private String password;
    private String localPath;
    /**
     * When given to ESBFileClient, a trailing slash is appended if missing, so "/in" and "/in/"
     * behave the same.
     */
    private String remotePath;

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

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }
}
