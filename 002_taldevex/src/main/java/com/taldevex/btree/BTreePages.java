package com.taldevex.btree;

import com.taldevex.cache.cacheManager;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.spmgr.SpaceManager;

/**
 * BTree page manager
 *
 */
public class BTreePages
{
    /** Node page factory.*/
    static public NodePageFactory nodePageFactory = new NodePageFactory();
    /** Data page factory.*/
    static public DataPageFactory dataPageFactory = new DataPageFactory();
    /** Control page factory.*/
    static public ControlPageFactory controlPageFactory = new ControlPageFactory();

    /**
     * getNodePage() - Get a node page through the space manager.
     *
     * @param pageId    Page id to fetch
     */
    public static BTreePage getNodePage( int pageId )
                                    throws dbexcpException
    {
        // This goes through the space manager, unlike the Direct methods, which read the page
        // cache directly.
        return (BTreePage) getStorageManager().getPage( nodePageFactory,
                                                        pageId, false );
    }

    /**
     * getControlPageTxn() - Get a control page through the space manager.
     *
     * @param pageId    Page id to fetch
     */
    public static BTreeControlPage getControlPageTxn( int pageId )
                                    throws dbexcpException
    {
        // This is the space-manager counterpart of getControlPageDirect.
        return (BTreeControlPage) getStorageManager().getPage( controlPageFactory,
                                                               pageId, false );
    }

    /**
    * getNodePageDirect() - Get a B-Tree node page from the cache.
    *
    * @param pageId    Page id to fetch
    */
    public static BTreePage getNodePageDirect( int pageId )
                                    throws dbexcpException
    {
        // The cast holds because NodePageFactory always builds a BTreePage.
        return (BTreePage) cacheManager.getCacheManager().getPage( pageId,
                                    nodePageFactory );
    }

    /**
    * getDataPage() - Get a B-Tree data page from the cache.
    *
    * @param pageId    Page id to fetch
    */

    public static BTreePageNode getDataPage( int pageId )
                                    throws dbexcpException
    {
        // The cast holds because DataPageFactory always builds a BTreePageNode. Callers release
        // the page when done, as BTree does.
        return (BTreePageNode) cacheManager.getCacheManager().getPage( pageId,
                                    dataPageFactory );

    }

    /**
     * getControlPageDirect() - Get control page from the cache.
     *
     * @param indexId   Index id to fetch
     */
    public static BTreeControlPage getControlPageDirect( int indexId )
                                    throws dbexcpException
    {
        // indexId is used as the page id: an index's control page is the page numbered by its
        // index id.
        return (BTreeControlPage) cacheManager.getCacheManager().getPage(
                                    indexId, controlPageFactory );
    }

    /**
    * getControlPageForWrite() - Get control page from the cache and
    * prepare it for writing.
    *
    * @param indexId   Index id to fetch
    */
    public static BTreeControlPage getControlPageForWrite( int indexId )
                                    throws dbexcpException
    {
        BTreeControlPage controlPage = (BTreeControlPage)
            cacheManager.getCacheManager().getPage( indexId, controlPageFactory );
        // The page is prepared for writing before it is returned, so callers can change its fields
        // directly.
        controlPage.prepareForWrite();
        return controlPage;
    }
    /**
     * Get a pointer to the storage manager.
     */
    private static SpaceManager getStorageManager()
        throws dbexcpException
    {
        return SpaceManager.getInstance();
    }

}
