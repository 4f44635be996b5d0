/*
 * Tells the page cache how to build btree control pages: makePage uses the given number as the
 * page id of a new btreeControlPage, and getPageType reports the matching page type.
 */
package com.taldevex.btree;

import com.taldevex.cache.cacheCorePage;
import com.taldevex.cache.cacheIPageFactory;
import com.taldevex.cache.cachePageTypes;
import com.taldevex.dbexcp.dbexcpException;

/**
 * Page factory for btree control pages.
 */
public class btreeControlPageFactory implements cacheIPageFactory {
    public cacheCorePage makePage(int param)
        throws dbexcpException {
        return (cacheCorePage) new btreeControlPage(param);
    }

    public int getPageType() {
        return cachePageTypes.cachePageTypeBtreeControl;
    }
}
