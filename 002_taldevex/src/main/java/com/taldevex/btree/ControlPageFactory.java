package com.taldevex.btree;

import com.taldevex.cache.CachedPage;
import com.taldevex.cache.cacheIPageFactory;
import com.taldevex.dbexcp.dbexcpException;

/**
 * Control page factory
 *
 */
public class ControlPageFactory implements cacheIPageFactory
{
    /**
     * Factory method.
     *
     * @return A new B-Tree page.
     * @param pageId Page id of B-Tree page.
     * @exception dbexcpException Errors while creating the new object
     */
    public CachedPage makePage( int pageId )
                    throws dbexcpException
    {
        // Every page this factory builds is a BTreeControlPage; BTreePages casts to that class.
        return new BTreeControlPage( pageId );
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
        return 12;
    }
}
