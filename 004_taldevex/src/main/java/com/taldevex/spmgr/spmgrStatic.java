/*
 * Forwards page allocation to the single shared space manager, whose allocatePage is synchronized.
 */
package com.taldevex.spmgr;

import com.taldevex.cache.cacheIPageFactory;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dpage.dpageDataPage;

public class spmgrStatic
{

    public static dpageDataPage allocatePage(cacheIPageFactory pageFactory,
            int pageId, boolean finishTxn)
    throws dbexcpException
    {
        // True finishTxn takes the free list header from page 2 of pageId's file; false takes it
        // from pageId's page group.
        return spmgrSpaceManager.getSpaceManager().allocatePage(pageFactory,
                pageId, finishTxn);
    }

}
