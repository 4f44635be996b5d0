/*
 * Single-method contract: an implementer takes a ParseContext in compile and may throw
 * dbexcpException.
 */
package com.taldevex.def;

import com.taldevex.compile.ParseContext;
import com.taldevex.dbexcp.dbexcpException;

public interface Compilable {

    abstract public void compile(ParseContext context) throws dbexcpException;

}
