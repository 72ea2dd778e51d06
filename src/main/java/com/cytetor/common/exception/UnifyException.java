/*
 * Unchecked exception that carries a UnifyErrorCode next to the caller's own message, so a handler
 * can read both the code and the detail.
 */
package com.cytetor.common.exception;

/**
 * 统一业务异常,携带错误码
 */
public class UnifyException extends RuntimeException {
    private final UnifyErrorCode errorCode;

    public UnifyException(UnifyErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public UnifyErrorCode getErrorCode() {
        return errorCode;
    }
}
