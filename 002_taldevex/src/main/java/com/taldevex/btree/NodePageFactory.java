package com.taldevex.btree;

import com.taldevex.cache.CachedPage;
import com.taldevex.cache.cacheIPageFactory;
import com.taldevex.dbexcp.dbexcpException;

/**
 * Node page factory
 *
 */
public class NodePageFactory implements cacheIPageFactory
{
    /**
     * Factory method.
     *
     * @return A new BTree page.
     * @param pageId Page id of BTree page.
     * @exception dbexcpException Errors while creating the new object
     */
    public CachedPage makePage( int pageId )
                        throws dbexcpException
    {
        // Every page this factory builds is a BTreePage; BTreePages casts to that class.
        return new BTreePage( pageId );
    }

    /**
     * Get page type.
     *
     * @return type of the page.
     */
    public int getPageType()
    {
        // The three factories return different types: 5 for node, 6 for data and 12 for control
        // pages.
        return 5;
    }
}
