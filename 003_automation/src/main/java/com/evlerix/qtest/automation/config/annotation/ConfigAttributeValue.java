package com.evlerix.qtest.automation.config.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Applies to a whole type. Runtime retention lets reflection read which field supplies the value.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ConfigAttributeValue {
    /**
     * @return the name of the field to use as a value.
     */
    String fieldName();

    /**
     * @return {@code true} if a new value should be created for {@code null} field values.
     */
    boolean createForNull() default true;
}
