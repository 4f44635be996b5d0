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

    public fileNameFilter(String filter){
        m_Filter = filter;
    }

    /**
     *  accept the file's name according to the filter
     */
    public boolean accept(java.io.File f, String fileName){
        if(fileName.startsWith(m_Filter))
            return true;
        return false;
    }
}
