/*
 * Cache page factory that builds TableExtPage instances and reports page type 11, the type
 * PageDumper labels TableExtPage.
 */
package com.taldevex.table;

import com.taldevex.cache.cacheIPageFactory;
import com.taldevex.cache.CachePage;
import com.taldevex.dbexcp.dbexcpException;

public class ExtPageFactory implements cacheIPageFactory {
    public CachePage makePage(int paddingSize) throws dbexcpException {
        return new TableExtPage(paddingSize);
    }

    public int getPageType() {
        return 11;
    }
}
