// Stand-in for the com.android.pc.ioc injection library: a listener (e.g. OnClick) that calls the named method of the class declaring the Views class.
package com.android.pc.ioc.inject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface InjectBinder {

	String method();

	Class<?>[] listeners();
}
