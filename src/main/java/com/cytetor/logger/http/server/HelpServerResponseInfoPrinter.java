/*
 * Around advice for every method of a class annotated `@Controller` or `@RestController`. It logs
 * the method's short signature and the time the call took.
 */
package com.cytetor.logger.http.server;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 打印每次控制器调用的耗时
 */
@Aspect
public class HelpServerResponseInfoPrinter {
    Logger logger = LoggerFactory.getLogger(HelpServerResponseInfoPrinter.class);

    @Around("@within(org.springframework.stereotype.Controller) || @within(org.springframework.web.bind.annotation.RestController)")
    public Object print(ProceedingJoinPoint point) throws Throwable {
        long start = System.currentTimeMillis();
        try {
            return point.proceed();
        } finally {
            logger.info("[{}]执行耗时[{}ms]", point.getSignature().toShortString(), System.currentTimeMillis() - start);
        }
    }
}
