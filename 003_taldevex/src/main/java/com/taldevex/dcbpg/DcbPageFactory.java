/*
 * Supplies the cache with DcbPage instances through the cacheIPageFactory contract and reports a
 * fixed page type code of 3 for them.
 */
package com.taldevex.dcbpg;

import com.taldevex.cache.CachePage;
import com.taldevex.cache.cacheIPageFactory;
import com.taldevex.dbexcp.dbexcpException;

public class DcbPageFactory implements cacheIPageFactory {

    /**
     * ctor
     */
    public DcbPageFactory() {
    }

    /**
     * makePage
     */
    public CachePage makePage(int pageNumber) throws dbexcpException {
        // Every call builds a fresh page whose header sits over its data buffer.
        return new DcbPage(pageNumber);
    }


    /**
     * getPage type
     */
    public int getPageType() {
        return 3;
    }

}
