/*
 * Stand-in for the Help file server SDK (the server itself can't be had here): the file roles.
 */
package com.cytetor.file;

/**
 * 文件角色
 */
public enum HelpFileRole {
    SECURITY
}
