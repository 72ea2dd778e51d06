/*
 * Holds the help.file.local settings; files go under a help-files folder in the JVM temp directory
 * unless root is set.
 */
package com.cytetor.config;

import java.io.File;

/**
 * 本地文件存储配置(help.file.local)
 */
public class HelpLocalFileConfig {
    private String root = System.getProperty("java.io.tmpdir") + File.separator + "help-files";

    public String getRoot() {
        return root;
    }

    public void setRoot(String root) {
        this.root = root;
    }
}
