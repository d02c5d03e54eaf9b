package com.evlerix.qtest.automation.config.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Use to annotate configuration types with the name of their tag.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ConfigTag {
    /**
     * @return associated tag name to use
     */
    String value();

    /**
     * Optional display label for the tag.
     */
    String label() default "";

    /**
     * Optional XML namespace URI and prefix for the tag. Both are empty unless set.
     */
    String namespaceUri() default "";

    String namespacePrefix() default "";
}
