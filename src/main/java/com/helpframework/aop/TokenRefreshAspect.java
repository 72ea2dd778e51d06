/*
 * Renews the lifetime of the current request's token before every controller method runs. The
 * token is read from the token context and its expiry is reset to the configured invalid time. The
 * call then proceeds whether or not a token was present.
 */
package com.helpframework.aop;

import com.cytetor.ITokenContext;
import com.helpframework.HelpRedissonTokenConfig;
import com.helpframework.storage.ITokenStorege;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Token续期切面:每次控制器调用将请求的Token续期 invalidTime
 */
@Aspect
public class TokenRefreshAspect {
    @Autowired
    private ITokenContext iTokenContext;
    @Autowired
    private ITokenStorege iTokenStorege;
    @Autowired
    private HelpRedissonTokenConfig config;

    @Around("@within(org.springframework.stereotype.Controller) || @within(org.springframework.web.bind.annotation.RestController)")
    public Object refresh(ProceedingJoinPoint point) throws Throwable {
        String token = iTokenContext.getToken();
        if (token != null) {
            // The invalid time is read from the config bean on each call, so a changed value
            // applies to the next request. Renewal happens before proceed(), so an exception
            // thrown here stops the controller method from running.
            iTokenStorege.refresh(token, config.getInvalidTime());
        }
        return point.proceed();
    }
}
