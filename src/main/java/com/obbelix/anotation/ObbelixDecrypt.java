/*
 * Runtime-visible annotation for types, listing field names in value and an optional boolean mode
 * array that defaults to empty.
 */
package com.obbelix.anotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ObbelixDecrypt {

    /**
     * 加密字段
     */
    String[] value();

    boolean[] mode() default {};
}
