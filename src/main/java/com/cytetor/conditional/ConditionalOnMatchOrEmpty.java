/*
 * Annotation that enables a bean or configuration class only when a property is unset, empty, or
 * equal to an expected value ignoring case; OnMatchOrEmptyCondition does the check.
 */
package com.cytetor.conditional;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Conditional;

/**
 * 配置项为空或与指定值相同(忽略大小写)时生效
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
@Documented
@Conditional(OnMatchOrEmptyCondition.class)
public @interface ConditionalOnMatchOrEmpty {

    // Name of the property to look up in the environment.
    String value();

    // Expected value, compared ignoring case.
    String havingValue();
}
