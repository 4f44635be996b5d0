package com.taldevex.btree;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.latch.latchConstants;
import com.taldevex.transxn.transxnBase;

/**
* btree root class.
* root behaves differently on few operations and to
* make it efficient to store both leaf and index pages
* in same type (hence for manager comparison purposes)
* this class overrides few operations.
*/

class btreeRootPage extends btreePage
{
	/**
 	* btree root class constructor
 	* @param pageid id of the root page
	* @exception dbexcpException on error
	*/
	public btreeRootPage(int pageid) throws dbexcpException
	{
		super(pageid);
	}

	/**
 	* initialize the page after allocation
	* @exception dbexcpException on error
	*/
	public void initialize() throws dbexcpException
	{
		// A fresh root is at once the only leaf and the end page of its level.
		super.initialize();
		setRootPageFlag(true);
		setLeafPageFlag(true);
		setEndPageFlag(true);
	}

	/**
 	* redo part of initialize page.
	* @exception dbexcpException on error
	*/
	public void redoInitialize() throws dbexcpException
	{
		prepareForModify();
		initialize();
	}

	/**
	 * splits the page, if required moves the key
	 * update propagatekey and rightKey.
	 * It always creates new pages; the root keeps
	 * only the keys pointing to them.
	 * The right key is converted into highest highest  key
 	 * of the right most page
 	 * @param key reference to the key being inserted
	 * @param base reference to transxnBase
 	 * @param action reference to btreeTopAction
 	 * @return always null
	 */
	protected btreeKey pageSplit(btreeKey key, transxnBase base,
		btreeTopAction action) throws dbexcpException
	{
		btreePage leftPage,rightPage;
		// m_PageSpliting and m_SplitedNewPageId stay set while keys are moved, and are cleared
		// once the root is empty.
		m_PageSpliting = true;

		prepareForModify();

		// The root keeps its page id. Its keys go into two new pages, and the root is refilled
		// with the two keys that point to them.
		leftPage = clonePage(this, btreeStatic.m_PageFactory);
		m_SplitedNewPageId = leftPage.getPageId();
		
		// distibute equally
		boolean isKeyMoved = balancedMove(leftPage, key, base, action);

		rightPage = leftPage.clonePage(leftPage, btreeStatic.m_PageFactory);
		rightPage.setTreeModFlag(true);
		leftPage.setTreeModFlag(true);
		this.setTreeModFlag(true);

		m_SplitedNewPageId = rightPage.getPageId();

		// transfer all keys right from the key
		// to right page

		while (getNumberOfKeys() > 0)
			moveKey(0,rightPage);

		m_PageSpliting = false;
		m_SplitedNewPageId = -1;

		//write non-partial logs of leftPage, rightPage
		new btreeLog().writePageSplitNPLog(this, rightPage);

		// write the split log
		new btreeLog().writePageSplitLog(this, rightPage);

		// The key is inserted only if balancedMove did not already place it, and only when the
		// root was a leaf.
		if ( getLeafPageFlag() && !isKeyMoved )
		{
			try{
				rightPage.insertHere(key, -1, base, action);
			}
				catch (btreeException be)
			{
				// we wont do anything since we already 
				// checked this.
				System.out.println("pageSplit: should not occur " + be);
			}
			new btreeLog().prepareInsLog(key, rightPage);
		}

		// increment btree level
		btreeControlPage cp =
			btreeStatic.getControlPageForModify(
				getControlPageId());


		cp.getLatch(latchConstants.EXCLUSIVE);

		// decrement index count and increment 2
		int ufpc = ( getLeafPageFlag() ?  -1 : 0 );
		ufpc += ( leftPage.getLeafPageFlag() ?  1 : 0 );
		ufpc += ( rightPage.getLeafPageFlag() ?  1 : 0 );
		cp.incUpdPageCount(2, ufpc);
		new btreeLog().writeCPLog(cp, btreeLogConstants.BTREE_PAGECOUNT,
			2, ufpc);
		cp.incIndexLevel();
		new btreeLog().writeCPRedoLog(cp, btreeLogConstants.BTREE_INDEXLEVEL);
		cp.releaseLatchAndPage();

		// From here on the root is an index page, one level above the new pages.
		setLeafPageFlag(false);

		// set the flags.ulitilzed for commiting
		// splits
                new btreeLog().writeFlagsLog(this);


		// add the propagated key to this.
		try{
			insertHere(leftPage.getPropagatedKey(),
				-1, base, action);
		}catch (btreeException be)
		{
			// we wont do anything since we already 
			// checked this.
			System.out.println("pageSplit propagatekey: should not occur " + be);
		}
		new btreeLog().writeInsLog(leftPage.getPropagatedKey(), this);

		// insert the rightkey
		btreeKey rightKey = rightPage.getPropagatedKey();
		// convert to highest key
		rightKey.convertToHighestKey();
		try{
			insertHere(rightKey,
				-1, base, action);
		}catch (btreeException be)
		{
			// we wont do anything since we already 
			// checked this.
			System.out.println("pageSplit rightKey: should not occur " + be);
		}
		new btreeLog().writeInsLog(rightKey, this);

		// The left page now has a right sibling, so only the right page stays marked as the end
		// page.
		leftPage.setEndPageFlag(false);
		new btreeLog().writeFlagsLog(leftPage);
		new btreeLog().writeFlagsLog(rightPage);

		base.addFlushPage(getPageId());
		base.addFlushPage(leftPage.getPageId());
		base.addFlushPage(rightPage.getPageId());


		// release the pages.
		leftPage.releasePage();
		rightPage.releasePage();

		return null;
	}
}
