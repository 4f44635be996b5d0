/*
 * Supplies the parts used to compile an update statement: a QueryTypeChecker for type checking,
 * TriggerFinder as the definition that picks the affected indexes, UpdateParser and
 * UpdateExecutor. Each getter builds a new object on every call.
 */
package com.taldevex.update;

import com.taldevex.compile.DefaultCompiler;
import com.taldevex.def.Compilable;
import com.taldevex.def.Preparable;
import com.taldevex.parse.parseInterface;
import com.taldevex.tcheck.QueryTypeChecker;
import com.taldevex.tcheck.TypeChecker;

public class UpdateFactory
    extends DefaultCompiler {

    /**
     * getChecker method
     *
     * @return TypeChecker
     */
    public TypeChecker getChecker() {
        return new QueryTypeChecker();
    }

    /**
     * getDefinition method
     *
     * @return Compilable
     */
    public Compilable getDefinition() {
        return new TriggerFinder();
    }

    /**
     * getParser method
     *
     * @return parseInterface
     */
    public parseInterface getParser() {
        return new UpdateParser();
    }

    /**
     * getExecutor method
     *
     * @return Preparable
     */
    public Preparable getExecutor() {
        return new UpdateExecutor();
    }
}
