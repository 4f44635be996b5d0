/*
 * Copies three settings from the current property set when a session is built, so later property
 * changes leave an existing session's values as they were. Only the isolation level is worked out
 * on each call, by turning the stored name into a number through the global property set.
 */
package com.taldevex.session;

import com.taldevex.dbga.dbgaProperties;

public final class SessionSettings {
    private boolean streamCheckEnabled;
    private String isolationLevelName;
    private int fetchBlockSize;

    public SessionSettings() {
        dbgaProperties settings
                = dbgaProperties.getCurrentdbgaProperties();
        streamCheckEnabled = settings.getPropertiesStreamCheckEnabled();
        isolationLevelName
                = settings.getPropertiesTransactionIsolationLevelString();
        fetchBlockSize = settings.getPropertyFetchBlockSize();
    }

    public boolean isStreamCheckEnabled() {
        return streamCheckEnabled;
    }

    public int getIsolationLevel() {
        return dbgaProperties.getGlobaldbgaProperties()
                .getPropertiesTransactionIsolationLevelInt(isolationLevelName);
    }

    public int getFetchBlockSize() {
        return fetchBlockSize;
    }
}
