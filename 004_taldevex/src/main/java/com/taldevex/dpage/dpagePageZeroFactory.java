package com.taldevex.dpage;

import com.taldevex.cache.cacheCorePage;
import com.taldevex.cache.cacheIPageFactory;
import com.taldevex.dbexcp.dbexcpException;

/**
 * Page factory for page zero.
 */
public class dpagePageZeroFactory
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
    // Every call builds a new page zero for the given id.
    return new dpagePageZero(pageid);
  }

  /**
       * page zero type id
       * @return int
       */
  public int getPageType()
  {
    // Type id 15 identifies page zero.
    return 15;
  }
}
