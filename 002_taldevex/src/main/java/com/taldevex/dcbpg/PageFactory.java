package com.taldevex.dcbpg;

import com.taldevex.cache.cacheIPageFactory;
import com.taldevex.cache.CachedPage;
import com.taldevex.dbexcp.dbexcpException;

/**
 * This class creates DCB page objects for the page cache.
 * This class implements the interface cacheIPageFactory.
 */
public class PageFactory implements cacheIPageFactory 
{
     /**
      * Each call builds a new DCB page for the given id; the cache decides when pages are made.
      */
     public CachedPage makePage(int pageId) throws dbexcpException
     {
          return new DcbPage(pageId);
     }

     public int getPageType()
     {
          // Type code that this factory reports to the page cache.
          return 3;
     }
}
