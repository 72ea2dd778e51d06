/*
 * Adapts HelpFileClient to the file storage contract, uploading with the SECURITY role and moving
 * whole files as byte arrays. Stream saves are read fully into memory and then go through the
 * byte-array save, and stream reads download the whole content before wrapping it, so memory use
 * grows with file size.
 */
package com.cytetor.adapter;

import com.cytetor.common.exception.UnifyErrorCode;
import com.cytetor.common.exception.UnifyException;
import com.cytetor.file.HelpFileClient;
import com.cytetor.file.HelpFileRole;
import com.cytetor.storage.IFileStorage;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.springframework.util.StreamUtils;

/**
 * @Description Help文件服务器适配器
 */
public class HelpFileClientStorageAdapter implements IFileStorage {
    private HelpFileClient client;

    public HelpFileClientStorageAdapter(HelpFileClient client) {
        this.client = client;
    }

    @Override
    public String save(byte[] file, String oriFileName) {
        return client.upload(HelpFileRole.SECURITY, file, oriFileName);
    }

    @Override
    public String save(InputStream is, String oriFileName) {
        byte[] file;
        try {
            // The whole stream is read before uploading; any failure while reading becomes a
            // UnifyException with code UNKNOW_FAIL carrying the original message.
            file = StreamUtils.copyToByteArray(is);
        } catch (Exception e) {
            throw new UnifyException(UnifyErrorCode.UNKNOW_FAIL, "文件保存失败:[" + e.getMessage() + "]");
        }
        return save(file, oriFileName);
    }

    @Override
    public String save(InputStream is, String oriFileName, long totalSize) {
        // totalSize is not used here; the stream is read to its end whatever length is given.
        return save(is, oriFileName);
    }

    @Override
    public void delete(String fileId) {
        client.delete(fileId);
    }

    @Override
    public byte[] get(String fileId) {
        return client.download(fileId).getData();
    }

    @Override
    public InputStream getInputStream(String fileId) {
        return new ByteArrayInputStream(get(fileId));
    }

    @Override
    public long getSize(String fileId) {
        return client.metadata(fileId).getSize();
    }

    @Override
    public void setPermission(boolean isPublic, String... fileIds) {
    }
}
