package com.taldevex.btree;

import com.taldevex.cache.FileConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.sessionManager;
import com.taldevex.transxn.transxnBase;

/*
	Creates and releases the storage of a btree: its control page
and its root node.
*/
public
class TempStorage
	implements FileConstants {

	/**
	 * Unique unless set otherwise.
	 */
	boolean unique = true;
	int rootPageId = 0;
	BTreeControlPage rootPage = null;

	private static DataPageFactory pageType = new DataPageFactory();

	public TempStorage() {
		rootPageId = 0;
	}
	public TempStorage(boolean unique) {
		this.unique = unique;
		rootPageId = 0;
	}

	public TempStorage(int rootPageId) {
		this.rootPageId = rootPageId;
	}

	/*
		Returns the id of the control page.
	*/
	public int getRootPageId() {
		return rootPageId;
	}

	/*
		Sets whether the btree is unique.
	*/
	public void setUnique(boolean unique) {
		this.unique = unique;
	}

	public void createEmpty() throws dbexcpException {
		// the minimum btree has a single column
		createRoot(1, 0);
	}

	/*
		Creates the control page and the root node of a new btree
	and initializes them.
	*/
	public void createRoot(int size, int type)
		throws dbexcpException {

		transxnBase txn =
			sessionManager.getSessionManager().getCurrentSession().getTransaction();

		txn.setTopAction();

		// Create and initialize the root node
		rootPage = BTreePages.getControlPageTxn(type);
		BTreePageNode inner = (BTreePageNode)rootPage.createNode(pageType);
		new BTreeOperator().initialize(txn, rootPage);

		// The btree is identified by the control page id, not by the id of the inner node.
		rootPageId = rootPage.getPageId();

		// Each of the size columns gets key column 0, type 0 and order 1. For example, size 3
		// writes three entries of each kind.
		rootPage.init();
		rootPage.initBuffers();
		rootPage.setKeyCount(size);
		for (int i = 0; i < size; i++) {
			rootPage.setKeyColumn(0, i);
		}
		rootPage.addCounts(1, 1);
		rootPage.incrementRowCount();
		rootPage.setColumnTypeCount(size);
		for (int i = 0; i < size; i++) {
			rootPage.setColumnType(0, i);
		}
		rootPage.setColumnOrderCount(size);
		for (int i = 0; i < size; i++) {
			rootPage.setColumnOrder(1, i);
		}

		new BTreeOperator().logRecord(rootPage, (byte)4, 1, 1);
		new BTreeOperator().logRecord(rootPage, (byte)5, 0, 0);

		// The control page is released before the inner node is set up. The node is tied to the
		// btree through setIndexId(rootPageId).
		rootPage.release();

		inner.init();
		inner.initBuffers();
		inner.setIndexId(rootPageId);
		inner.setUniqueFlag(unique);

		new BTreeOperator().finish(inner);
		inner.release();
	}

	/*
		Unlocks the control page of the btree.
	*/
	public void commit() throws dbexcpException {
		// commit and release need only rootPageId, so they work on an instance built from an
		// existing id.
		BTreeControlPage control = BTreePages.getControlPageDirect(rootPageId);

		control.unlockPage();

		control.release();
	}

	public void release()
		throws dbexcpException {
		BTreeControlPage control = BTreePages.getControlPageDirect(rootPageId);

		control.insertPage();

		control.release();
	}

	/**
	 * Null unless createRoot has run on this instance.
	 */
	public BTreeControlPage getPage() {
		return rootPage;
	}
}
