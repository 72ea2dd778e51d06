/*
 * Stand-in for the Help file server SDK (the server itself can't be had here):
 * keeps the uploaded files in memory, so the HelpFileClientStorageAdapter runs through it.
 */
package com.cytetor.file;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Help文件服务器客户端(内存替身)
 */
public class HelpFileClient {
    private final Map<String, HelpFile> files = new ConcurrentHashMap<>();

    public String upload(HelpFileRole role, byte[] data, String fileName) {
        String id = UUID.randomUUID().toString();
        files.put(id, new HelpFile(data));
        return id;
    }

    public void delete(String id) {
        files.remove(id);
    }

    public HelpFile download(String id) {
        return metadata(id);
    }

    public HelpFile metadata(String id) {
        HelpFile file = files.get(id);
        if (file == null) {
            throw new IllegalArgumentException("file not found: " + id);
        }
        return file;
    }

    /**
     * 服务器上的文件
     */
    public static class HelpFile {
        private final byte[] data;

        HelpFile(byte[] data) {
            this.data = data;
        }

        public byte[] getData() {
            return data;
        }

        public long getSize() {
            return data.length;
        }
    }
}
