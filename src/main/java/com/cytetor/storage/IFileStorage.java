/*
 * Storage contract in which `save` returns a generated file ID, and every other method takes that
 * ID to address the same file.
 */
package com.cytetor.storage;

import java.io.InputStream;

/**
 * 文件存储器
 */
public interface IFileStorage {

    /**
     * 保存文件
     * @return 文件ID
     */
    String save(byte[] file, String oriFileName);

    String save(InputStream is, String oriFileName);

    /**
     * `totalSize` gives the implementation the stream length in advance, for backends that need it
     * before writing.
     */
    String save(InputStream is, String oriFileName, long totalSize);

    void delete(String fileId);

    byte[] get(String fileId);

    InputStream getInputStream(String fileId);

    long getSize(String fileId);

    /**
     * 设置文件的访问权限(公开/私有)
     */
    void setPermission(boolean isPublic, String... fileIds);
}
