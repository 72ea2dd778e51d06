/*
 * Wraps every method of classes annotated @Controller or @RestController and reports each call to
 * the application's IOperationRecordWritter, whether it returned or threw. Each report includes
 * the elapsed milliseconds.
 */
package com.cytetor.aop;

import com.cytetor.constraint.IOperationRecordWritter;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 操作记录切面:将每次控制器调用交给应用的 IOperationRecordWritter
 */
@Aspect
public class HelpOperationRecordAspect {
    @Autowired
    private IOperationRecordWritter iOperationRecordWritter;

    @Around("@within(org.springframework.stereotype.Controller) || @within(org.springframework.web.bind.annotation.RestController)")
    public Object record(ProceedingJoinPoint point) throws Throwable {
        long start = System.currentTimeMillis();
        Object result = null;
        // Only one of result and exception gets set; the finally block passes the other as null,
        // and any exception is rethrown unchanged after it has been recorded.
        Throwable exception = null;
        try {
            result = point.proceed();
            return result;
        } catch (Throwable e) {
            exception = e;
            throw e;
        } finally {
            // Outside a bound web request there are no request attributes, so null is passed as
            // the request instead of failing.
            ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
            iOperationRecordWritter.write(attributes == null ? null : attributes.getRequest(), ((MethodSignature) point.getSignature()).getMethod(),
                    point.getArgs(), result, exception, System.currentTimeMillis() - start);
        }
    }
}
