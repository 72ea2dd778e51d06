package com.cytetor.constraint;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

/**
 * HTTP异常处理器,按顺序调用,第一个给出结果的生效
 */
public interface IHelpHttpExceptionHandler {

    /**
     * @return 处理结果,不处理时返回 null
     */
    ModelAndView handle(HttpServletRequest request, HttpServletResponse response, Exception ex);
}
