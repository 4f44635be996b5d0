package com.taldevex.table;

import com.taldevex.cache.CachedPage;
import com.taldevex.cache.cacheIPageFactory;
import com.taldevex.dbexcp.dbexcpException;

/**
 * RowPageFactory implements the cacheIPageFactory interface by
 * creating a HeapPage.
 *
 */
public class RowPageFactory implements cacheIPageFactory
{
    /**
    * Creates a new heap page.
    */
    public CachedPage makePage(int pageType) throws dbexcpException
    {
        // The argument is passed to the HeapPage constructor unchanged.
        return new HeapPage(pageType);
    }
    /**
    * Gets the page type for this page.
    * @return int pagetype for this factory
    */
    public int getPageType()
    {
        // Type 10 is the type PageDescriber reports as TableRowPage and casts to HeapPage.
        return 10;
    }
}
