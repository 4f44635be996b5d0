package com.taldevex.btree;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.transxn.transxnBase;
import com.taldevex.wal.LogPosition;

class BtreeSplitPage extends BtreePage
{
	/**
	 * Constructs a new split page.
	 */
	public BtreeSplitPage(int pageType)
		throws dbexcpException
	{
		super(pageType);
	}



	/**
	 * Uses the BtreePage functionality and then marks
	 * the page as root, leaf and dirty.
	 */
	public void initializeLeaf()
		throws dbexcpException
	{
		super.initializeLeaf();
		setRoot( true );
		setLeaf( true );
		setDirty( true );
	}



	public void reinitialize() throws dbexcpException
	{
		clear();
		initializeLeaf();
	}

	/**
	 * Split the page along the key boundary.
	 */
	protected BtreeKey splitPage( BtreeKey key, transxnBase txn, UndoLog undo, LogPosition logPos )
		throws dbexcpException, BtreeRetryException
	{
		// The split is marked as in progress before any key moves.
		beginSplit();

		/*
		 * Allocate left/right pages and mark them as "splitting".
		 */
		BtreePage leftPage = allocatePage( (BtreePage)this, BtreePageFactory.DEFAULT_TYPE );
		// The right page is allocated next to the left page, so the new pages stay next to each
		// other.
		BtreePage rightPage = leftPage.allocatePage((BtreePage)leftPage, BtreePageFactory.DEFAULT_TYPE );
		rightPage.setSplitting(true);
		undo.logPage( rightPage );

		leftPage.setSplitting(true);
		// The left page is logged while it is clean, for undo.
		leftPage.setDirty(false);
		undo.logPage( leftPage );

		/*
		 * Move keys into the right page.
		 */
		boolean needToAdd = moveKeys( rightPage, key, txn, undo );

		/*
		 * Move every entry of this page to the left page.
		 */
		splitState = 0;
		pageNumber = leftPage.getPageNumber();

		int count = getKeyCount();
		// Index 0 is always the source, so each move takes the current first entry of this page.
		for( int i=0; i<count; i++ )
			moveEntry( 0, i, leftPage, key );

		/*
		 * Get rid of split state.
		 */
		splitState = -1;
		pageNumber = -1;

		if (!recovering)
		{
			new BtreeLogger().logSplit(this, leftPage);
			new BtreeLogger().logNewSibling(this, leftPage);
		}

		/*
		 * Clear the LEAF state
		 */
		boolean wasLeaf = isLeaf();
		setLeaf( false );

		if (!recovering)
			new BtreeLogger().logPage(this);

		/*
		 * If this is a leaf page then add entry.
		 */
		if( wasLeaf && !needToAdd )
		{
			try
			{
				int slot = leftPage.findIndex( key );
				leftPage.insertKey( key, slot, txn, undo );

				// If the key lands at the end of the left page, it is also placed at slot 0 of the
				// right page, with cursors sent to the left page meanwhile.
				if( slot == leftPage.getKeyCount() - 1 )
				{
					rightPage.splitState = 1;
					rightPage.pageNumber = leftPage.getPageNumber();
					rightPage.insertAt( 0, key, txn );

					rightPage.splitState = -1;
					rightPage.pageNumber = -1;
				}
			}
			catch( BtreeRetryException ex )
			{
				System.out.println("pageSplit: should not occur "+ex);
			}

			if (!recovering)
				new BtreeLogger().logKeyMove(key, leftPage);
		}

		//
		// Apply and log the page count delta.
		//
		int		count2 = 0;
		if( wasLeaf )
			count2--;
		if( leftPage.isLeaf() )
			count2++;
		if( rightPage.isLeaf() )
			count2++;

		BtreePageUpdate	pageUpdate = BtreePageFactory.createPageUpdate( this.getPageId() );
		pageUpdate.setType( (byte) 2 );
		pageUpdate.setField( 2, count2 );
		if (!recovering)
			new BtreeLogger().logPageUpdateCount(pageUpdate,
												 (byte) 4,
												 2,
												 count2);
		pageUpdate.apply();
		if (!recovering)
			new BtreeLogger().logPageUpdate(pageUpdate, (byte) 5);
		pageUpdate.release();

		/*
		 * Add the left page's high key at slot 0.
		 */
		try
		{
			BtreeKey newNode = leftPage.getHighKey();
			key.setKey( newNode );
			insertKey( newNode, 0, txn, undo );
		}
		catch( BtreeRetryException ex )
		{
			System.out.println("pageSplit propagatekey: should not occur "+ex);
		}

		if (!recovering)
			new BtreeLogger().logKeyAdd(leftPage.getHighKey(), this);

		/*
		 * Add the right entry.
		 */
		BtreeKey newNode = rightPage.getHighKey();
		// The right entry's key is cleared, so the rightmost child takes all keys above the left
		// page's high key.
		newNode.clear();
		key.setKey( newNode );

		try
		{
			insertKey( newNode, 1, txn, undo );
		}
		catch( BtreeRetryException ex )
		{
			System.out.println("pageSplit rightKey: should not occur "+ex);
		}

		if (!recovering)
			new BtreeLogger().logKeyAdd(newNode, this);

		return new BtreeKey();
	}
}
