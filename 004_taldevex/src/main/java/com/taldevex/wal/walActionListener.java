package com.taldevex.wal;

/**
 * Interface for log event listeners which are waiting for a particular event.
 *
 */
public interface walActionListener
{

    /**
     * Action codes passed to performAction; each listener decides which of them it acts on.
     */
    public static final int NEW_LOG_RECORDS = 1;
    public static final int SHUTDOWN = 2;

    /**
     * Action to be performed
     * @param action int that represents an action
     */
    public void performAction(int action);
}
