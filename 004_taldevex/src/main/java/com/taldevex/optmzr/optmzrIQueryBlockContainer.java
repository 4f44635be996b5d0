package com.taldevex.optmzr;

import com.taldevex.qexp.qexpInterface;

/**
 * A command that holds a query expression for the optimizer and the pre-optimizer to work on.
 */
public interface optmzrIQueryBlockContainer {

    public abstract qexpInterface getQueryExp();
}
