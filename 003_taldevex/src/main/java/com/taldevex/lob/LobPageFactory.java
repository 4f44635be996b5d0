/*
 * Lets the page cache create LobPage objects. makePage builds a LobPage for the requested id, and
 * getPageType reports the type code for this factory's pages.
 */
package com.taldevex.lob;

import com.taldevex.cache.CachePage;
import com.taldevex.cache.cacheIPageFactory;
import com.taldevex.dbexcp.dbexcpException;

// +----------------------------------------------------------------------+
//                           LobPageFactory
// +----------------------------------------------------------------------+
public class LobPageFactory implements cacheIPageFactory {

    // +----------------------------------------------------------------------+
    //                            CONSTRUCTOR
    // +----------------------------------------------------------------------+
    public LobPageFactory() {    }

    // +----------------------------------------------------------------------+
    //                            makePage
    // +----------------------------------------------------------------------+
    public CachePage makePage(int pageId) throws dbexcpException {

        // Each call makes a new LobPage, which the cast in LobInputStream.loadPage depends on.
        return(new LobPage(pageId));

    }

    // +----------------------------------------------------------------------+
    //                            getPageType
    // +----------------------------------------------------------------------+
    public int getPageType() {
        // Returns the constant 14, the same value LobValue passes to logLobCreate.
        return(14);
    }

}
