/*
 * Immutable pair of a savepoint name and the log position stored with it, set once by the
 * constructor and read through two getters.
 */
package com.taldevex.transxn;

import com.taldevex.wal.WalPosition;

/**
 * represents the Save Point data
 */

class localSavePoint {

    private String savePointName;

    private WalPosition savePointLSN;

    public localSavePoint(String corrName, WalPosition lsn) {
        savePointName = corrName;
        savePointLSN = lsn;
    }

    public String getSavePointName() {
        return savePointName;
    }
    public WalPosition getSavePointLSN() {
        return savePointLSN;
    }
}
