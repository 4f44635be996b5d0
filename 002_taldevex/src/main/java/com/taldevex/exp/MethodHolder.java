package com.taldevex.exp;

import java.lang.reflect.Method;

/**
 * internal class for storing object and method reference
 */
class MethodHolder {
    //target obj
    Object target;
    //java method
   Method method;

    /**
     * Pairs a target object with a method to call on it.
     */
    public MethodHolder(Object target, Method method) {
        this.target = target;
        this.method = method;
    }

}
