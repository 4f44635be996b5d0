package com.taldevex.optmzr;

/**
 * Something the optimizer may place only once what it depends on is in place: a table, a plan or
 * an expression. optmzrAvailableEnum returns only the elements that are available.
 */
public interface optmzrIAvailable {

    public abstract boolean available();
}
