/*
 * Connects the snapshot statement to SnapshotParser for parsing and to SnapshotPlanner for
 * preparing the resulting SnapshotSelect query.
 */
package com.taldevex.snapshot;

import com.taldevex.compile.DefaultCompiler;
import com.taldevex.def.Preparable;
import com.taldevex.parse.parseInterface;

public class SnapshotDefinition extends DefaultCompiler {
    public Preparable getExecutor() {
        return new SnapshotPlanner();
    }

    public parseInterface getParser() {
        return new SnapshotParser();
    }
}
