package com.obbelix.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the fields of a model that hold nested lists, which its parser reads on their own.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SpecialFields {

    String[] names();

    /** One flag per name, where a model marks its fields. */
    boolean[] flags() default {};
}
