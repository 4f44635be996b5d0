package com.taldevex.tools;

import java.util.EventListener;

/**
 * Receives the progress and end events of a table backup or restore run by
 * toolsBackupTable.
 */
public interface toolsBackupEventListener extends EventListener {

    /**
     * Called for each event of the operation; an event with a status above
     * PROGRESS is the last one.
     */
    public void processEvent(toolsBackupEvent event);
}
