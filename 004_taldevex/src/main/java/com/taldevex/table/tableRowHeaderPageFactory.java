package com.taldevex.table;

import com.taldevex.cache.cacheCorePage;
import com.taldevex.cache.cacheIPageFactory;
import com.taldevex.dbexcp.dbexcpException;

/*
 *
 * Factory for tableRowHeaderPage 
 *
 * tableRowHeaderPage contains row headers of the table
 */
public class tableRowHeaderPageFactory implements cacheIPageFactory
{
    /*
     * @see com.taldevex.cache.cacheIPageFactory#makePage(int)
     */
    public cacheCorePage makePage(int pageId) throws dbexcpException
    {
        // Each call builds a new row header page object for the given id.
        return new tableRowHeaderPage(pageId);
    }

    /*
     * Return page type
     */
    public int getPageType()
    {
        // Type 10 marks row header pages, distinct from the 11 used for extent pages.
        return 10;
    }
}
