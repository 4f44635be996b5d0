/*
 * Cache page factory that builds TableMapPage instances for the given padding and reports page
 * type 8; TableStorage.getSpaceMapPage fetches pages through it.
 */
package com.taldevex.table;

import com.taldevex.cache.cacheIPageFactory;
import com.taldevex.cache.CachePage;
import com.taldevex.dbexcp.dbexcpException;

public class SpaceMapPageFactory implements cacheIPageFactory {

    public CachePage makePage(int paddingSize)
                                    throws dbexcpException {
        return new TableMapPage(paddingSize);
    }

    public int getPageType() {
        return 8;
    }
}
