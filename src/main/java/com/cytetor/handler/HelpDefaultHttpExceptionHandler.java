/*
 * Turns any exception into a JSON body with code and message, and logs it with its stack trace.
 * The code is taken from a UnifyException, or is the generic unknown-failure code for any other
 * exception.
 */
package com.cytetor.handler;

import com.cytetor.common.exception.UnifyErrorCode;
import com.cytetor.common.exception.UnifyException;
import com.cytetor.constraint.IHelpHttpExceptionHandler;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.view.json.MappingJackson2JsonView;

/**
 * 默认HTTP异常处理器:以JSON返回错误码与错误信息
 */
public class HelpDefaultHttpExceptionHandler implements IHelpHttpExceptionHandler {
    Logger logger = LoggerFactory.getLogger(HelpDefaultHttpExceptionHandler.class);

    @Override
    public ModelAndView handle(HttpServletRequest request, HttpServletResponse response, Exception ex) {
        // Only a UnifyException supplies its own code. For example, a plain IllegalStateException
        // maps to UNKNOW_FAIL.
        UnifyErrorCode errorCode = ex instanceof UnifyException ? ((UnifyException) ex).getErrorCode() : UnifyErrorCode.UNKNOW_FAIL;
        logger.error("请求[" + request.getRequestURI() + "]处理失败[" + ex.getMessage() + "]", ex);
        // LinkedHashMap keeps "code" before "message" in the rendered JSON. The message is null
        // when the exception has none.
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", errorCode.getCode());
        body.put("message", ex.getMessage());
        // This handler never returns null, so in the global resolver's list any handler placed
        // after it is never reached.
        return new ModelAndView(new MappingJackson2JsonView(), body);
    }
}
