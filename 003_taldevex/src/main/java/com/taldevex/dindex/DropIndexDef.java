/*
 * Compiler definition for DROP INDEX, supplying a DropIndexHandler as executor and a
 * DropIndexParser as parser.
 */
package com.taldevex.dindex;

import com.taldevex.compile.DefaultCompiler;
import com.taldevex.def.Preparable;
import com.taldevex.parse.parseInterface;

public class DropIndexDef extends DefaultCompiler {

    public Preparable getExecutor() {
        return new DropIndexHandler();
    }

    public parseInterface getParser() {
        return new DropIndexParser();
    }

}
