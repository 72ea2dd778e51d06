/*
 * Wraps an ESBFileClient whose remote directory is the user id between slashes, so uid "u1" gives
 * "/u1/", and forwards uploads and downloads to it.
 */
package com.cytetor.esb;

import com.cytetor.esb.client.ESBFileClient;

/**
 * ESB文件助手:远程目录为 /uid/ 的ESB文件客户端
 */
public class ESBFileHelper {
    private final ESBFileClient client;

    public ESBFileHelper(String uid, String password, String ip, String port, String localPath) {
        this.client = new ESBFileClient(uid, password, ip, port, localPath, "/" + uid + "/");
    }

    public void upload(String fileName) {
        client.upload(fileName);
    }

    public void download(String fileName) {
        client.download(fileName);
    }
}
