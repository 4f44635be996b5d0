/*
 * Supplies the English text for backup and restore progress and error output as a
 * ListResourceBundle, looked up by key through the standard ResourceBundle calls. Most strings
 * carry their own leading indentation or trailing spaces, so a caller can append a directory, file
 * or count directly. For example, "  ** Found " + 3 + " log backups" prints as "  ** Found 3 log
 * backups".
 */
package com.taldevex.resource;

import java.util.ListResourceBundle;

public class resourceBackup extends ListResourceBundle {
    /**
     * Each row is a two-element array holding the key and then the text. The values are fragments
     * meant for concatenation, not patterns with {0} placeholders.
     */
    static final Object[][] entries = {
        { "MSG_RestoreDirectory",         "  ** Restored directory: " },
        { "MSG_BackupDirectory",          "  ** Backup directory: " },
        { "MSG_LogDirectory",             "  ** Log directory: " },
        { "MSG_Found",                    "  ** Found " },
        { "MSG_LogBackups",               " log backups" },
        { "MSG_Restoring",                " restoring " },
        { "MSG_DeleteDBFiles",            "  -- Deleting database files" },
        { "MSG_RestoreDBBackup",          "  -- Restoring database backup" },
        { "MSG_RestoreLogBackups",        "  -- Restoring log backups" },
        { "MSG_RestoreLogBackup1",        "    -- Restoring log backup " },
        { "MSG_Recovery",                 "  -- Recovery" },
        { "MSG_RestoreCompleted",         "  -- Restore completed successfully" },
        { "MSG_ErrorClosingFile",         "Error closing file " },

        { "MSG_ErrorCanNotBeCreated",     " can not be created" },
        { "MSG_ErrorNotValidDir",         " not a valid directory" },
        { "MSG_ErrorBackupPages",         "can not backup pages, please try later" },
        { "MSG_ErrorWritePages",          "Error writting page " },
        { "MSG_ErrorGetInputStream",      " can not get input stream" },
        { "MSG_ErrorDirectoryNotFound",   "directory not found" },
        { "MSG_ErrorNotFound",            " not found" },
        { "MSG_ErrorWrongLogBackup",      "wrong log backup - " },

        { "MSG_ErrorClosingFile",         "" },
        { "MSG_ErrorClosingFile",         "Error closing file " },
    };

    /**
     * Returns the shared static table itself; ListResourceBundle reads it to build its lookup map
     * the first time any key is requested.
     */
    public Object[][] getContents() {
        return entries;
    }
}
