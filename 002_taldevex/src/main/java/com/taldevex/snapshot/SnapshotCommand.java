/*
 * A select command whose execute calls prepareExecution before the inherited select execution,
 * identified by command id 30.
 */
package com.taldevex.snapshot;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.select.SelectCommand;

/**
 * This class represents a snapshot command.
 */

public class SnapshotCommand extends SelectCommand {
    public void execute() throws dbexcpException {

	prepareExecution();

	super.execute();
    }

    public int getCommandId() { return 30; }
}
