/*
 * Keeps files in one local directory, each named by a random ID that `save` returns and the other
 * operations resolve back to a path. Every lookup goes through `file()`, which rejects IDs that do
 * not name an existing regular file. IO errors are rethrown as UnifyException with UNKNOW_FAIL.
 */
package com.cytetor.storage;

import com.cytetor.common.exception.UnifyErrorCode;
import com.cytetor.common.exception.UnifyException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 本地磁盘文件存储器,文件ID即 root 下的文件名
 */
public class LocalFileStorage implements IFileStorage {
    Logger logger = LoggerFactory.getLogger(LocalFileStorage.class);

    private final Path root;

    public LocalFileStorage(String root) {
        this.root = Paths.get(root);
    }

    @Override
    public String save(byte[] file, String oriFileName) {
        return save(new ByteArrayInputStream(file), oriFileName);
    }

    @Override
    public String save(InputStream is, String oriFileName) {
        String fileId = UUID.randomUUID().toString().replace("-", "");
        try {
            // The root directory is created on the first save if it is missing. An existing
            // directory is left as it is.
            Files.createDirectories(root);
            // Without options, `Files.copy` fails if the target already exists, which the fresh
            // random ID avoids. The input stream is left open for the caller.
            Files.copy(is, root.resolve(fileId));
        } catch (IOException e) {
            throw new UnifyException(UnifyErrorCode.UNKNOW_FAIL, "文件保存失败:[" + e.getMessage() + "]");
        }
        logger.info("文件[" + oriFileName + "]已保存,文件ID[" + fileId + "]");
        return fileId;
    }

    @Override
    public String save(InputStream is, String oriFileName, long totalSize) {
        // `totalSize` is not needed here, because `Files.copy` reads until the end of the stream.
        return save(is, oriFileName);
    }

    @Override
    public void delete(String fileId) {
        try {
            Files.delete(file(fileId));
        } catch (IOException e) {
            throw new UnifyException(UnifyErrorCode.UNKNOW_FAIL, "文件删除失败:[" + e.getMessage() + "]");
        }
    }

    @Override
    public byte[] get(String fileId) {
        try {
            return Files.readAllBytes(file(fileId));
        } catch (IOException e) {
            throw new UnifyException(UnifyErrorCode.UNKNOW_FAIL, "文件读取失败:[" + e.getMessage() + "]");
        }
    }

    @Override
    public InputStream getInputStream(String fileId) {
        try {
            // The caller must close the returned stream.
            return Files.newInputStream(file(fileId));
        } catch (IOException e) {
            throw new UnifyException(UnifyErrorCode.UNKNOW_FAIL, "文件读取失败:[" + e.getMessage() + "]");
        }
    }

    @Override
    public long getSize(String fileId) {
        // `file()` has already confirmed a regular file, so this is its byte count and not the 0
        // that `File.length` gives for a missing file.
        return file(fileId).toFile().length();
    }

    @Override
    public void setPermission(boolean isPublic, String... fileIds) {
    }

    private Path file(String fileId) {
        Path file = root.resolve(fileId);
        // This also rejects directories, so an ID that resolves to a folder is reported as a
        // missing file.
        if (!Files.isRegularFile(file)) {
            throw new UnifyException(UnifyErrorCode.UNKNOW_FAIL, "文件不存在:[" + fileId + "]");
        }
        return file;
    }
}
