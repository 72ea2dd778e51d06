/*
 * Routes a decoded socket request to the `IUnifySocketHandler` bean whose service code equals the
 * request's service code, and wraps the outcome in a reply map. `setApplicationContext` must have
 * run before `dispatch`, because handlers are looked up from the context on every call.
 */
package com.cytetor.esb.server;

import com.cytetor.common.exception.UnifyErrorCode;
import com.cytetor.esb.client.ESBSocketParamConvert;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 统一命令派发者:按服务码将请求派发给应用的 IUnifySocketHandler
 */
public class UnifySocketDispatcher implements ApplicationContextAware {
    Logger logger = LoggerFactory.getLogger(UnifySocketDispatcher.class);

    private ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

    /**
     * @return 应答报文
     */
    public Map<String, Object> dispatch(Map<String, Object> request) {
        Object serviceCode = request.get(ESBSocketParamConvert.SERVICE_CODE);
        Map<String, Object> reply = new HashMap<>();
        // The reply starts as a failure code, and only a successful `handle` overwrites it with
        // SUCCESS. An unknown code or a handler exception therefore both return the failure code.
        reply.put(ESBSocketParamConvert.CODE, UnifyErrorCode.UNKNOW_FAIL.getCode());
        // Handler beans are fetched again on each call. If two handlers share a code, the first
        // one in the bean map's iteration order is used.
        IUnifySocketHandler handler = applicationContext.getBeansOfType(IUnifySocketHandler.class).values().stream()
                .filter(h -> h.getServiceCode().equals(serviceCode)).findFirst().orElse(null);
        if (handler == null) {
            reply.put(ESBSocketParamConvert.MESSAGE, "未知的服务码[" + serviceCode + "]");
            return reply;
        }
        try {
            // DATA is put before CODE, so a handler that throws leaves the reply with neither DATA
            // nor SUCCESS, only the failure code and the exception message.
            reply.put(ESBSocketParamConvert.DATA, handler.handle(request.get(ESBSocketParamConvert.DATA)));
            reply.put(ESBSocketParamConvert.CODE, ESBSocketParamConvert.SUCCESS);
        } catch (RuntimeException e) {
            logger.error("ESB服务[" + serviceCode + "]处理失败[" + e.getMessage() + "]", e);
            reply.put(ESBSocketParamConvert.MESSAGE, e.getMessage());
        }
        return reply;
    }
}
