/*
 * Creates a page for an id and reports the type code that page headers take in MODE_UPDATE_TYPE.
 */
package com.taldevex.cache;

import com.taldevex.dbexcp.dbexcpException;

public interface cacheIPageFactory 
{ 
    public CachePage makePage(int pageid) throws dbexcpException; 
    public int getPageType(); 
}
