package com.taldevex.optimizer;

/**
 * A node in the optimizer's join search.
 */
public interface OptmzrNode
{
    /**
     * True while the node awaits a fix; JoinSearchNode reports it until fix runs.
     */
    boolean isUnfixed();
}
