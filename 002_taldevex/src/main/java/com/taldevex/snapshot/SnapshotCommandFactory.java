/*
 * Supplies a new SnapshotParser, which builds a select of "*" with an optional search condition,
 * and a new SnapshotExecutor, which authorizes that query as a select.
 */
package com.taldevex.snapshot;

import com.taldevex.compile.CommandFactory;
import com.taldevex.def.Authorizer;
import com.taldevex.parse.parseInterface;

/**
 * This class represents <code>SnapshotCommandFactory</code>.
 */

public class SnapshotCommandFactory extends CommandFactory {

    public Authorizer getAuthorizer() {
	return new SnapshotExecutor();
    }

    /**
     * Returns parser for snapshot statements.
     */
    public parseInterface getParser()
    {
	return new SnapshotParser();
    }
}
