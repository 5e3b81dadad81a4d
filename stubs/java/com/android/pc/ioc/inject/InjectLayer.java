// Stand-in for the com.android.pc.ioc injection library: the child layout, inflated into the view with id parent of the parent layout.
package com.android.pc.ioc.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface InjectLayer {

	int value();

	int parent();
}
