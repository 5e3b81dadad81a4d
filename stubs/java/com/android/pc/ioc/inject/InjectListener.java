// Stand-in for the com.android.pc.ioc injection library: the view ids and listener types of an InjectMethod.
package com.android.pc.ioc.inject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface InjectListener {

	int[] ids();

	Class<?>[] listeners();
}
