/*
 * Hands the compile framework a new atableExecutor and a new atableParser on every call, so no
 * executor or parser instance is shared between commands.
 */
package com.taldevex.atable;

import com.taldevex.compile.compileMethod;
import com.taldevex.compile.compileMethodInterface;
import com.taldevex.def.defExecutor;
import com.taldevex.parse.parseInterface;

/**
 * Supplies the executor and the parser for ALTER TABLE.
 */
public class atableMethod extends compileMethod implements compileMethodInterface {
    public defExecutor
    getExecutor() {
        return new atableExecutor();
    }

    public parseInterface
    getParser() {
        return new atableParser();
    }
}
