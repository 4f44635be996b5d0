package com.taldevex.spmgr;

import com.taldevex.cache.cacheIPageFactory;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dpage.DataPage;

/**
 * Page fetcher.
 */

public class PageFetcher {

    /**
     * Provides the data page given a page id.
     * @param pageType factory of the page being loaded.
     * @param pid Id of DataPage to retrieve.
     * @param collectStats passed on to the space manager.
     * @exception dbexcpException
     * @return the page retrieved.
     */

    public static DataPage getPage(cacheIPageFactory pageType, int pid, boolean collectStats) throws dbexcpException {
        // This is a static entry point. All three arguments go unchanged to
        // SpaceManager.getInstance().getPage, and its result is returned as is.
        return SpaceManager.getInstance().getPage(pageType, pid, collectStats);
    }
}
