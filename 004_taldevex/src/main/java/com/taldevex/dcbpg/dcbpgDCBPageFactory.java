package com.taldevex.dcbpg;

import com.taldevex.cache.cacheCorePage;
import com.taldevex.cache.cacheIPageFactory;
import com.taldevex.cache.cachePageTypes;
import com.taldevex.dbexcp.dbexcpException;

/**
* This class is used to make a specific DCB page of the 'id' passed in.
*/
public class dcbpgDCBPageFactory implements cacheIPageFactory
{

    /**
    * Create an instance of the DCB page with the given parameters.
    *
    * @param pageId the <code>dcbpgDCBPage</code>'s id.
    */
    public cacheCorePage makePage(int pageId)
        throws dbexcpException
    {
        // Each call builds a new page, which loads its header through its own constructor.
        return new dcbpgDCBPage(pageId);
    }


    /**
    * Return the page type where this factory is use to make.
    *
    * @return the page type where this factory is use to make.
    */
    public int getPageType()
    {
        // DCB page type
        return cachePageTypes.cachePageTypeDCB;
    }
}
