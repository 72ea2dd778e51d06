/*
 * Marks a platform component that reports its name.
 */
package com.cytetor.constraint;

/**
 * HELP平台系统组件
 */
public interface IHelpSystemComponent {

    String getName();
}
