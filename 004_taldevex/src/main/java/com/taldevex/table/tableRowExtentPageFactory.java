package com.taldevex.table;

import com.taldevex.cache.cacheCorePage;
import com.taldevex.cache.cacheIPageFactory;
import com.taldevex.dbexcp.dbexcpException;

/*
 *
 * Factory for tableRowExtentPage 
 *
 * tableRowExtentPage is an extent of the tableRowHeaderPage
 */
public class tableRowExtentPageFactory implements cacheIPageFactory
{
    /*
     * @see com.taldevex.cache.cacheIPageFactory#makePage(int)
     */
    public cacheCorePage makePage(int pageId) throws dbexcpException
    {
        // Each call builds a new page object for the given id.
        return new tableRowExtentPage(pageId);
    }

    /*
     * Return page type
     */
    public int getPageType()
    {
        // Type 11 marks extent pages, distinct from the 10 used for row header pages.
        return 11;
    }

}
