package com.taldevex.dpage;

import com.taldevex.cache.cacheCorePage;
import com.taldevex.cache.cacheIPageFactory;
import com.taldevex.dbexcp.dbexcpException;

/**
 * Page factory for data pages.
 */
public class dpageDataPageFactory
  implements cacheIPageFactory
{

  /**
       *
       * @param pageid int
       * @return cacheCorePage
       * @exception dbexcpException
       */
  public cacheCorePage makePage(int pageid)
    throws dbexcpException
  {
    // Every call builds a new data page for the given id.
    return new dpageDataPage(pageid);
  }

  /**
       * data page type id
       * @return int
       */
  public int getPageType()
  {
    // Type id 2 identifies data pages; page zero uses 15.
    return 2;
  }
}
