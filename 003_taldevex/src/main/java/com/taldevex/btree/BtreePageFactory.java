/*
 * Fetches index pages of three kinds, each built by its own shared static factory. The Txn methods
 * go through the space manager with a false flag, while the fetch methods get pages from the cache
 * manager. fetchControlPageLocked also locks the control page before returning it. Callers such as
 * KeyMatcher unpin each page they fetch when done with it.
 */
package com.taldevex.btree;

import com.taldevex.cache.cacheManager;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.spmgr.SpaceManager;

/**
 * Static helpers that fetch the index page types, either through the
 * space manager or from the page cache.
 */
public class BtreePageFactory {

	public static BtreePage getIndexPageTxn(
			int pageKey)
			throws dbexcpException {
		SpaceManager mgr = getSpaceManager();
		return (BtreePage) mgr.fetchPage(
			indexPageFactory, pageKey, false);
	}
	public static BtreePageUpdate getControlPageTxn(
			int pageKey)
			throws dbexcpException {
		SpaceManager mgr = getSpaceManager();
		return (BtreePageUpdate) mgr.fetchPage(
			controlPageFactory, pageKey, false);
	}

	public static BtreePage fetchIndexPage(
			int pageKey)
			throws dbexcpException {
		return (BtreePage)cacheManager.getCacheManager().getPage(
			pageKey, indexPageFactory);
	}

	public static BtreeSplitPage fetchDataPage(
			int pageKey)
			throws dbexcpException {
		return (BtreeSplitPage)cacheManager.getCacheManager().getPage(
			pageKey, dataPageFactory);
	}

	public static BtreePageUpdate fetchControlPage(
			int pageKey)
			throws dbexcpException {
		return (BtreePageUpdate)cacheManager.getCacheManager().getPage(
			pageKey, controlPageFactory);
	}

	public static BtreePageUpdate fetchControlPageLocked(
			int pageKey)
			throws dbexcpException {
		BtreePageUpdate p = (BtreePageUpdate)cacheManager.getCacheManager().getPage(
			pageKey, controlPageFactory);
		// The lock is taken only after the cache returns the page, so the caller receives the page
		// already locked.
		p.lock();
		return p;
	}

	private static SpaceManager getSpaceManager()
			throws dbexcpException {
		return SpaceManager.getSpaceManager();
	}

	/**
	 * These are public static fields, so the same factory instances serve every fetch and tell the
	 * cache which page kind to build for a key.
	 */
	public static IndexPageFactory indexPageFactory = new IndexPageFactory();
	public static DataPageFactory dataPageFactory =
		new DataPageFactory();
	public static ControlPageFactory controlPageFactory =
		new ControlPageFactory();
}
