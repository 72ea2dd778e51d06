/*
 * Enumerates coded errors that pair a code string with a default message. UNKNOW_FAIL (9999) is
 * the only constant, and every UnifyException raised here carries it.
 */
package com.cytetor.common.exception;

/**
 * 统一错误码
 */
public enum UnifyErrorCode {
    UNKNOW_FAIL("9999", "未知错误");

    private final String code;
    private final String message;

    UnifyErrorCode(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
