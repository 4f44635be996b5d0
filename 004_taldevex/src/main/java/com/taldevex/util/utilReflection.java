package com.taldevex.util;

import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class facilitates reflection related activities
 */
public class utilReflection {
    /**
     * Finds the Method object for given method name and arguments.
     * If the exact match is not found it searches for method with
     * same number of parameters and first exact type match.
     * @return java.lang.reflect.Method object.
     */
    public static java.lang.reflect.Method findMethod(Object pointer, 
        String methodName, int argCount, Class[] argClassArray) 
    throws NoSuchMethodException {

        // Exact signature lookup comes first; the fallback below runs only when that fails.
        java.lang.reflect.Method exactMatch = null;
        
        try {            
            exactMatch = pointer.getClass().getMethod(
                methodName, argClassArray);
        } catch (NoSuchMethodException e) {       
            // first search method with same number of arguments
            
            java.lang.reflect.Method[] methods = 
                pointer.getClass().getMethods(); 
            
            Vector potentialMethods = new Vector();
                
            // Only public methods, inherited ones included, are candidates, since getMethods is
            // used.
            for (int i=0; i<methods.length; i++) {
                if ( methods[i].getName().equals(methodName) &&
                     methods[i].getParameterTypes().length == argCount) {
                         potentialMethods.addElement(methods[i]);
                     }
            } 
            
            // The original NoSuchMethodException is rethrown so callers see the requested
            // signature.
            if (potentialMethods.size() == 0) {
                // no such method
                throw e;
            } else if (potentialMethods.size() == 1) {
                // only one method with same name and same number
                // of arguments.
                return (java.lang.reflect.Method) 
                    potentialMethods.elementAt(0);
            } else if (potentialMethods.size() > 1) {
                // several methods with same parameter count, 
                // find the first one with an exactly typed parameter
                java.util.Enumeration methodsEnum = 
                    potentialMethods.elements();  
                while(methodsEnum.hasMoreElements()) {
                    java.lang.reflect.Method method = 
                        (java.lang.reflect.Method) methodsEnum.nextElement();
                    Class[] foundMethodParameterClasses = 
                        method.getParameterTypes();
                    
                    // The first candidate with any one parameter of exactly the given class wins,
                    // whatever the other parameters are; null entries never match.
                    for (int i=0;i<argCount; i++) {
                        // argClassArray must hold at least argCount entries.
                        if (argClassArray[i] != null &&
                            foundMethodParameterClasses[i] == argClassArray[i]) return method;
                    } 
                }
                
                // Multiple methods available with same names and
                // same number of arguments.
                throw e;
            }
        }
        
        return exactMatch;
    }
}
