package com.taldevex.file;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the names of backup files: names that start with the given name and
 * end with the given extension.
 */
public class BackupFileFilter implements FilenameFilter {

    /** start of accepted names */
    private String prefix;

    /** end of accepted names */
    private String suffix;

    public BackupFileFilter(String prefix, String suffix) {
        this.prefix = prefix;
        this.suffix = suffix;
    }

    /**
     * Accept the name if it starts with the prefix and ends with the suffix.
     */
    public boolean accept(File dir, String name) {
        return name.startsWith(prefix) && name.endsWith(suffix);
    }
}
