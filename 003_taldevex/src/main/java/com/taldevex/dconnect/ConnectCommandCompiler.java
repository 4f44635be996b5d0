/*
 * Connects ConnectDdlParser to the DefaultCompiler flow and returns a new parser on each getParser
 * call.
 */
package com.taldevex.dconnect;

import com.taldevex.compile.DefaultCompiler;
import com.taldevex.parse.parseInterface;

public class ConnectCommandCompiler extends DefaultCompiler {

    public ConnectCommandCompiler() {
    }

    public parseInterface getParser() {
        return new ConnectDdlParser();
    }

}
