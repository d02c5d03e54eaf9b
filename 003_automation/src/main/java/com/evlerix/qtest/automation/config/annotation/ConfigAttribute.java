package com.evlerix.qtest.automation.config.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Use to annotate XML mapped fields as an attribute.
 */
@Target(value = ElementType.FIELD)
@Retention(value = RetentionPolicy.RUNTIME)
public @interface ConfigAttribute {
    /**
     * @return name to use for attribute value.
     */
    String value();

    /**
     * @return {@code true} if the attribute is optional in the configuration.
     */
    boolean optional() default true;

    /**
     * @return {@code true} if {@code null} is acceptable for this attribute.
     */
    boolean allowNull() default false;

    /**
     * @return {@code true} if the written value should always be present.
     */
    boolean alwaysWrite() default false;

    /**
     * Optional display label for the attribute. It is empty unless set.
     */
    String label() default "";
}
