// Stand-in for the com.android.pc.ioc injection library: a nested class whose static fields are bound to views by name, each given the listed binders.
package com.android.pc.ioc.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface InjectAll {

	InjectBinder[] value() default {};
}
