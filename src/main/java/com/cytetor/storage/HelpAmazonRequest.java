/*
 * Fluent holder for one upload. Each `with` method sets a field and returns `this`, so calls
 * chain.
 */
package com.cytetor.storage;

import java.io.InputStream;

/**
 * 对象存储上传请求
 */
public class HelpAmazonRequest {
    private InputStream inputStream;
    private String originalFileName;
    /**
     * `HelpCrcbAmazonClient` sends this as the object's content length, so it should equal the
     * number of bytes in the stream. It stays 0 if `withSize` is never called.
     */
    private long size;

    public HelpAmazonRequest withInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
        return this;
    }

    public HelpAmazonRequest withOriginalFileName(String originalFileName) {
        this.originalFileName = originalFileName;
        return this;
    }

    public HelpAmazonRequest withSize(long size) {
        this.size = size;
        return this;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public long getSize() {
        return size;
    }
}
