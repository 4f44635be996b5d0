/*
 * Cache page factory that makes a TableControlPage at the given position and reports page type 8
 * for every page it produces.
 */
package com.taldevex.table;

import com.taldevex.cache.CachedPage;
import com.taldevex.cache.cacheIPageFactory;
import com.taldevex.dbexcp.dbexcpException;

public class HeaderPageFactory implements cacheIPageFactory
{
    public CachedPage makePage(int position) throws dbexcpException
    {
        return new TableControlPage(position);
    }
    public int getPageType()
    {
        return 8;
    }
}
