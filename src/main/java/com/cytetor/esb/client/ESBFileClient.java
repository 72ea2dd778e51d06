/*
 * Moves single files between a local directory and a remote directory over FTP. Each upload or
 * download opens its own connection in execute, logs in, switches to passive binary mode, runs its
 * transfer step and then disconnects, so calls share no connection state. A failed login, a
 * transfer the server refuses, or an I/O error reaches the caller as UnifyException with the
 * server reply or error text.
 */
package com.cytetor.esb.client;

import com.cytetor.common.exception.UnifyErrorCode;
import com.cytetor.common.exception.UnifyException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ESB文件客户端:通过FTP在本地目录与远程目录之间上传下载文件
 */
public class ESBFileClient {
    Logger logger = LoggerFactory.getLogger(ESBFileClient.class);

    private final String uid;
    private final String password;
    private final String ip;
    private final String port;
    private final String localPath;
    private final String remotePath;

    public ESBFileClient(String uid, String password, String ip, String port, String localPath, String remotePath) {
        this.uid = uid;
        this.password = password;
        this.ip = ip;
        this.port = port;
        this.localPath = localPath;
        // Made to end with a slash so that remotePath + fileName forms a path, e.g. "/in" +
        // "a.txt" becomes "/in/a.txt".
        this.remotePath = remotePath.endsWith("/") ? remotePath : remotePath + "/";
    }

    /**
     * 上传本地目录下的文件到远程目录
     */
    public void upload(String fileName) {
        execute("上传", fileName, ftp -> {
            // The result is ignored because the directory may already exist; the store call below
            // reports a real failure.
            ftp.makeDirectory(remotePath);
            // Reads localPath/fileName; a missing local file throws NoSuchFileException, an
            // IOException that execute reports as a failed upload.
            try (InputStream in = Files.newInputStream(Paths.get(localPath, fileName))) {
                return ftp.storeFile(remotePath + fileName, in);
            }
        });
    }

    /**
     * 下载远程目录下的文件到本地目录
     */
    public void download(String fileName) {
        execute("下载", fileName, ftp -> {
            Path local = Paths.get(localPath, fileName);
            // Creates the local folders first so that opening the output file does not fail on a
            // missing directory.
            Files.createDirectories(local.getParent());
            try (OutputStream out = Files.newOutputStream(local)) {
                return ftp.retrieveFile(remotePath + fileName, out);
            }
        });
    }

    private void execute(String action, String fileName, FtpAction ftpAction) {
        // A fresh client for every call, released in the finally block below.
        FTPClient ftp = new FTPClient();
        try {
            // The port is kept as text and parsed here; a non-numeric value throws
            // NumberFormatException straight to the caller rather than a UnifyException.
            ftp.connect(ip, Integer.parseInt(port));
            if (!ftp.login(uid, password)) {
                throw new UnifyException(UnifyErrorCode.UNKNOW_FAIL, "ESB文件服务器登录失败:[" + ftp.getReplyString() + "]");
            }
            // In passive mode the client opens the data connection, and binary type keeps the file
            // bytes unchanged.
            ftp.enterLocalPassiveMode();
            ftp.setFileType(FTP.BINARY_FILE_TYPE);
            // storeFile and retrieveFile report refusal by returning false rather than throwing,
            // so false is turned into an exception with the server's last reply.
            if (!ftpAction.run(ftp)) {
                throw new UnifyException(UnifyErrorCode.UNKNOW_FAIL, "ESB文件" + action + "失败[" + fileName + "]:[" + ftp.getReplyString() + "]");
            }
            logger.info("ESB文件{}成功[{}]", action, fileName);
        } catch (IOException e) {
            throw new UnifyException(UnifyErrorCode.UNKNOW_FAIL, "ESB文件" + action + "失败[" + fileName + "]:[" + e.getMessage() + "]");
        } finally {
            // Runs after success and failure alike; disconnect errors are only logged, so they
            // never replace the transfer's own outcome.
            try {
                ftp.disconnect();
            } catch (IOException e) {
                logger.warn("ESB文件服务器断开连接失败[" + e.getMessage() + "]");
            }
        }
    }

    /**
     * Transfer step run on a logged-in client; it returns the FTP call's success flag and may
     * throw IOException.
     */
    private interface FtpAction {
        boolean run(FTPClient ftp) throws IOException;
    }
}
