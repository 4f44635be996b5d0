/*
 * Supplies the cache with free list header pages: makePage builds an spmgrFreeListHeaderPage for
 * the requested id, and getPageType reports the FLH page type that this factory is registered
 * under.
 */
package com.taldevex.spmgr;

import com.taldevex.cache.cacheCorePage;
import com.taldevex.cache.cacheIPageFactory;
import com.taldevex.cache.cachePageTypes;
import com.taldevex.dbexcp.dbexcpException;

/**
 * Class spmgrFreeListHeaderPageFactory <br>
 *
 */
public class spmgrFreeListHeaderPageFactory implements cacheIPageFactory {
    //=============================
    // Methods
    //=============================

    /**
     * ctor
     */
    public spmgrFreeListHeaderPageFactory() {
    }

    /**
     * Each call creates a new page object, whose constructor reads the usable range and
     * initializes the page with its own id.
     */
    public cacheCorePage makePage(int pageId) throws dbexcpException {
        return new spmgrFreeListHeaderPage(pageId);
    }

    public int getPageType() {
        return cachePageTypes.cachePageTypeFLH;
    }
}
