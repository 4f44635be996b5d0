/*
 * Supplies the compile-time pieces of a shutdown statement: a new ShutdownParser that builds the
 * ShutdownCommand and its mode, and a new ShutdownAuthorizer that checks that mode.
 */
package com.taldevex.shutdown;

import com.taldevex.compile.CommandFactory;
import com.taldevex.compile.DDLCommandFactory;
import com.taldevex.def.Authorizer;
import com.taldevex.parse.parseInterface;

/**
 * This class provides the shutdown command factory.
 */

public class ShutdownCommandFactory extends CommandFactory implements DDLCommandFactory {

    public parseInterface getParser() {

	return new ShutdownParser();
    }

    public Authorizer getAuthorizer() {

	return new ShutdownAuthorizer();
    }
}
