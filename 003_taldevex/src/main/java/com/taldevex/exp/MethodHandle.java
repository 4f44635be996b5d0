/*
 * Holds a target object and a java.lang.reflect.Method in package-visible fields.
 */
package com.taldevex.exp;

import java.lang.reflect.Method;

class MethodHandle {

	Object target;
	Method method;

	public MethodHandle(Object target,
	                    Method method) {

		this.target = target;
		this.method = method;
	}

}
