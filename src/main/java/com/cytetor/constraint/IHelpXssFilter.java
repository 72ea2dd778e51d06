/*
 * Strategy that returns a filtered form of a single string value.
 */
package com.cytetor.constraint;

/**
 * XSS过滤器
 */
public interface IHelpXssFilter {

    String filter(String value);
}
