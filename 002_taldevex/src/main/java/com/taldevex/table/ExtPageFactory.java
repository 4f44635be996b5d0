package com.taldevex.table;

import com.taldevex.cache.CachedPage;
import com.taldevex.cache.cacheIPageFactory;
import com.taldevex.dbexcp.dbexcpException;

/**
 * ExtPageFactory implements the cacheIPageFactory interface by
 * creating a TableFileRoot page.
 *
 */
public class ExtPageFactory implements cacheIPageFactory
{
    /**
     * Creates a new extent page.
     */
    public CachedPage makePage(int position) throws dbexcpException
    {
      return new TableFileRoot(position);
    }
    public int getPageType()
    {
        // Type 11 is the type PageDescriber reports as TableExtPage and reads as an
        // IndexEntryPage.
        return 11;
    }
}
