/*
 * A select command with command id 30 that calls beforeExecute before the inherited select
 * execution.
 */
package com.taldevex.snapshot;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.select.SelectCommand;

public class SnapshotSelect extends SelectCommand {
    public void execute() throws dbexcpException {
        this.beforeExecute();
        super.execute();
    }

    public int getCommandId() {
        return 30;
    }
}
