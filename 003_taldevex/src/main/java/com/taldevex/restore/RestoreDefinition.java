/*
 * Compiler definition whose getParser builds a new RestoreParser on each call.
 */
package com.taldevex.restore;

import com.taldevex.compile.Compiler;
import com.taldevex.compile.DefaultCompiler;
import com.taldevex.parse.parseInterface;

public class RestoreDefinition extends DefaultCompiler implements Compiler { 
    public parseInterface getParser() {
	return new RestoreParser();
    }
}
