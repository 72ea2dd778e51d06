package com.cytetor.constraint;

/**
 * HELP平台系统组件
 */
public interface IHelpSystemComponent {

    /**
     * @return 组件名称
     */
    String getName();
}
