/*
 * Resolves an MVC exception by offering it to each registered `IHelpHttpExceptionHandler` in list
 * order, and uses the first non-null `ModelAndView`.
 */
package com.cytetor.filter;

import com.cytetor.constraint.IHelpHttpExceptionHandler;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.HandlerExceptionResolver;
import org.springframework.web.servlet.ModelAndView;

/**
 * 全局异常处理:依次交给 IHelpHttpExceptionHandler 处理
 */
public class HelpGlobalExceptionHandleResolver implements HandlerExceptionResolver {
    private final List<IHelpHttpExceptionHandler> handlers;

    public HelpGlobalExceptionHandleResolver(List<IHelpHttpExceptionHandler> handlers) {
        this.handlers = handlers;
    }

    @Override
    public ModelAndView resolveException(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) {
        // List order decides precedence, and a handler returns null to pass. When every handler
        // passes, or the list is empty, returning null lets Spring try its other resolvers.
        for (IHelpHttpExceptionHandler h : handlers) {
            ModelAndView mv = h.handle(request, response, ex);
            if (mv != null) {
                return mv;
            }
        }
        return null;
    }
}
