/*
 * Cache page factory that builds TableRowPage instances and reports page type 10, the type
 * PageDumper labels TableRowPage.
 */
package com.taldevex.table;

import com.taldevex.cache.cacheIPageFactory;
import com.taldevex.cache.CachePage;
import com.taldevex.dbexcp.dbexcpException;

public class RowPageFactory implements cacheIPageFactory {
    public CachePage makePage(int paddingSize) throws dbexcpException {
        return new TableRowPage(paddingSize);
    }

    public int getPageType() {
        return 10;
    }
}
