package com.taldevex.file;

import java.io.File;
import java.io.FilenameFilter;

/**
 *  This class filters the file based on certain patterns.
 *  This is used for file like .dbn extendable files. Where
 *  they are found by filtering based on <base>.dbn file
 */
public class fileNameFilter implements java.io.FilenameFilter{
   
    /**
     * This is the filter that is used
     */
    private String m_Filter;

    /**
     * The extension a name must end with too; empty to accept any ending
     */
    private String m_Extension = "";

    /**
     * The extension stays empty, and every name ends with "", so only the prefix is checked.
     */
    public fileNameFilter(String filter){
        m_Filter = filter;
    }

    public fileNameFilter(String filter, String extension){
        m_Filter = filter;
        m_Extension = extension;
    }

    /**
     *  accept the file's name according to the filter
     */
    public boolean accept(java.io.File f, String fileName){
        // Both tests are case sensitive. For example, filter "db$" with extension "x" accepts
        // "db$3x" but not "DB$3x".
        if(fileName.startsWith(m_Filter) && fileName.endsWith(m_Extension))
            return true;
        return false;
    }
}
