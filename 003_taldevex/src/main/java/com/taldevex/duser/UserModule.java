/*
 * Compiler module that supplies UserParser for parsing and UserPermissionCheck as the executor,
 * and builds a new one on each call.
 */
package com.taldevex.duser;

import com.taldevex.compile.DefaultCompiler;
import com.taldevex.def.Preparable;
import com.taldevex.parse.parseInterface;

/**
 * Defines a module for User commands.
 */
public class UserModule extends DefaultCompiler
{
    public UserModule()
    {
    }

    public Preparable getExecutor()
    {
        return new UserPermissionCheck();
    }

    public parseInterface getParser()
    {
        return new UserParser();
    }
}
