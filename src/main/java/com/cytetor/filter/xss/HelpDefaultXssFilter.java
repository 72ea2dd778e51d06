/*
 * Escapes HTML special characters, so for example `<b>` becomes `&lt;b&gt;`. A null value passes
 * through unchanged.
 */
package com.cytetor.filter.xss;

import com.cytetor.constraint.IHelpXssFilter;

import org.springframework.web.util.HtmlUtils;

/**
 * 默认XSS过滤器:HTML转义
 */
public class HelpDefaultXssFilter implements IHelpXssFilter {

    @Override
    public String filter(String value) {
        return value == null ? null : HtmlUtils.htmlEscape(value);
    }
}
