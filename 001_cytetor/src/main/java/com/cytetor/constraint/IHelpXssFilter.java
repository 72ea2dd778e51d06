package com.cytetor.constraint;

/**
 * XSS过滤器
 */
public interface IHelpXssFilter {

    /**
     * @return 过滤后的安全文本
     */
    String filter(String value);
}
