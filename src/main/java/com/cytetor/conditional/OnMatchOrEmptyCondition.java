/*
 * Spring condition behind ConditionalOnMatchOrEmpty; it reads the annotation's two attributes and
 * checks the environment property against them.
 */
package com.cytetor.conditional;

import java.util.Map;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

/**
 * {@link ConditionalOnMatchOrEmpty} 的判断条件
 */
public class OnMatchOrEmptyCondition implements Condition {

    @Override
    public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
        Map<String, Object> attributes = metadata.getAnnotationAttributes(ConditionalOnMatchOrEmpty.class.getName());
        String value = context.getEnvironment().getProperty((String) attributes.get("value"));
        // Example: value="x.type" with havingValue="local" matches when x.type is missing, "",
        // "local" or "LOCAL", but not for "other" or for a value made only of spaces.
        return value == null || value.isEmpty() || value.equalsIgnoreCase((String) attributes.get("havingValue"));
    }
}
