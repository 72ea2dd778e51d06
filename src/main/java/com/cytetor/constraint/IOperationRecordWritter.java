package com.cytetor.constraint;

import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;

/**
 * 操作记录写入器,由应用实现
 */
public interface IOperationRecordWritter {

    /**
     * 记录一次控制器调用
     * @param result    返回值,异常时为 null
     * @param exception 异常,成功时为 null
     * @param costMs    耗时(毫秒)
     */
    void write(HttpServletRequest request, Method method, Object[] args, Object result, Throwable exception, long costMs);
}
