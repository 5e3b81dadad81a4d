/*
 * Declares a public class with no fields, constructors or methods.
 */
package com.myapp.hclife.activity.my;

public class ForgetPwdActivity {
}
