package com.taldevex.transxn;

/**
 * Marks the classes that hold transaction settings: a transaction itself (transxnBase) and the
 * SET TRANSACTION parser that fills them in (isolation level, access mode, diagnostics size).
 */
public interface transxnInterface {
}
