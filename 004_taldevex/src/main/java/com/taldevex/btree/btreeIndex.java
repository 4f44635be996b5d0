package com.taldevex.btree;

import com.taldevex.buffer.bufferRange;
import com.taldevex.cache.cacheConstants;
import com.taldevex.cache.cacheCorePage;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.table.tableRow;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;

/**
* @see cacheConstants
*/
public class btreeIndex implements cacheConstants
	{	
	
	// cached root page of this btree
	private int m_RootPage = 0;
	// control page for this btree
	private int m_ControlPage = 0;
	// table this btree is based on
	private int m_TableControlPageId = 0;
	
	private tableRow m_Row;

	// primary, unique or non-unique
	private int m_IndexType;
	
	// number of pkey columns within index
	private short m_NumPkeyColsInIndexKey = 1;
	
	// the level of this index in the cache lock hierarchy
	private int m_IndexLevel;

	// constructs a btree index
	public btreeIndex(int controlPage)
		{
		// The root page id is resolved lazily by locateRootPage; 0 means not yet read from the
		// control page.
		m_ControlPage = controlPage;
		m_RootPage = 0;
		}

	// constructs a btree index
	public btreeIndex(int controlPage, int tableControlPageId)
		{
		this(controlPage);
		m_TableControlPageId = tableControlPageId;
		}

	// constructs a btree index
	public btreeIndex(int controlPage, int tableControlPageId,tableRow row)
		{
		this(controlPage, tableControlPageId);
		m_Row = row;
		}

	// delete key; index types 1 and 2 are treated as unique
	public void deleteKey(btreeKey key, btreeLog log) throws dbexcpException	
		{
		btreeRootPage page = locateRootPage();
		// Index types 1 and 2 are passed to the page as unique; any other type is handled as
		// non-unique.
		page.delete(key, m_TableControlPageId, (m_IndexType == 1 || m_IndexType == 2 ), log, m_NumPkeyColsInIndexKey);
		page.releasePage();
		}

	// Delete key
	public void deleteKey(btreeKey key) throws dbexcpException
		{
		deleteKey(key,null);
		}
		
	// Delete all super-keys of key
	public void deleteSuperKeys(btreeKey key) throws dbexcpException
		{
		// The enumeration starts at the first key greater than key, so super-keys come first and
		// the loop stops at the first key that key is not a subkey of.
		collxnIEnumerator eNum = elements(key);
		while (eNum.hasMoreElements())
			{
			btreeKey nextKey = (btreeKey)eNum.nextElement();
			if (!key.isSubkey(nextKey))
				{
				break;
				}
			else
				{
				deleteKey(nextKey);
				}
			}
		// Resources are released only after the loop ends; an exception from deleteKey leaves the
		// enumeration unreleased.
		eNum.releaseResources();	
		}
	
	// Allow enumeration of keys that are greater than this key
	public collxnIEnumerator elements(btreeKey key) throws dbexcpException
		{
		if (m_RootPage == 0)
			{
			// The page is fetched only to fill m_RootPage and m_IndexLevel, then released at once,
			// since btreeEnum takes the page id rather than the page.
			locateRootPage().releasePage();
			}
		return (new btreeEnum(m_RootPage,key,m_TableControlPageId,m_Row,m_NumPkeyColsInIndexKey));
		}
	
	/**
	 * Allow enumeration of keys that are greater than this key,
	 * allowing enumeration of keys that are equal to this key.
	 */
	public collxnIEnumerator elements(btreeKey key, boolean inclusive) throws dbexcpException
		{
		if (m_RootPage == 0)
			{
			locateRootPage().releasePage();
			}
		
		return (new btreeEnum(m_RootPage,key,m_TableControlPageId,m_Row,inclusive,m_NumPkeyColsInIndexKey));
		}
	
	// Does the key exist
	public boolean keyExists(btreeKey key) throws dbexcpException
		{
		// get elements greater then key
		collxnIEnumerator eNum= elements(key);
		
		boolean exists=false;

		// 	if next element exists, if exists has same value as key then this key exists,
		// we compare here and not on the btreePage.find() since we are using a variable length 
		// key, so do not want to get a match on the first few elements of key.
		if (eNum.hasMoreElements())
			{								
			btreeKey nextKey=(btreeKey)eNum.nextElement();
			// The comparison is made here with nulls compared, so a stored key that only begins
			// with the same elements as key does not count as a match.
			exists=(key.compareTo(nextKey,true)==0);
			}
	
		// release resources
		eNum.releaseResources();
		
		return exists;
		}

	// get the entire row for the key		
	public bufferRange getDataByKey(btreeKey key) throws dbexcpException
		{
		bufferRange data=null;
		collxnIEnumerator eNum= elements(key,true);
		// The enumeration is released whether or not an element was found; on no match, null is
		// returned.
		if (eNum.hasMoreElements())
			{
			btreeKey foundKey = (btreeKey)eNum.nextElement();
			data = foundKey.getData();
			}
		eNum.releaseResources();
		return data;
		}

	/**
	* Insert key into the btree
	*/
	public void insertKey(btreeKey key, btreeLog log, transxnBase transxn) throws dbexcpException
		{
		btreeRootPage page = locateRootPage();
		try
			{
			// The key size is validated before insert so an oversized key fails before the page
			// is changed.
			page.validateKeySize(key);
			// m_IndexLevel is only set by locateRootPage, which has just run, so the insert sees
			// the control page's lock level.
			page.insert(key,m_TableControlPageId,(m_IndexType == 1 || m_IndexType == 2 ),log, transxn, m_NumPkeyColsInIndexKey, m_IndexLevel);
			}
		finally
			{
			page.releasePage();
			}
		}

	// Insert key
	public void insertKey(btreeKey key, btreeLog log) throws dbexcpException
		{
		insertKey(key,log,getCurrentTransaction());
		}
	
	// Insert key
	public void insertKey(btreeKey key) throws dbexcpException
		{
		insertKey(key,null,getCurrentTransaction());
		}
		
	// Insert key
	public void insertKey(btreeKey key, transxnBase transxn) throws dbexcpException
		{
		insertKey(key,null,transxn);
		}

	// insert key if it does not exist
	public boolean insertUniqueKey(btreeKey key) throws dbexcpException
		{
		// The check and the insert are two separate steps.
		if (keyExists(key)==true)
			return false;
		else
			insertKey(key);
		return true;
		}
	
	public void setIndexType(int type)
		{
		m_IndexType = type;
		}

	public void setNumPkeyCols(short numCols)
		{
		m_NumPkeyColsInIndexKey = numCols;
		}


	// for debugging 
	public String toString()
		{
		try 
			{
			cacheCorePage controlPage = btreeStatic.getControlPage(m_ControlPage);
			String s = controlPage + "";
			controlPage.releasePage();
			btreeRootPage page = locateRootPage();
			s = s + page + page.toStringSubTree();
			page.releasePage();
			return s;
			}
		catch (Exception e)
			{
			return "exception " + e;
			}
		}

	// replace the key by deleting and reinserting it
	public void updateData(btreeKey key) throws dbexcpException
		{
		// The key is deleted and then reinserted, so the new data replaces the stored entry with
		// the same key elements.
		deleteKey(key);
		insertKey(key);
		}

	// Locate root page
	btreeRootPage locateRootPage() throws dbexcpException
		{
		if (m_RootPage == 0)
			{
			// Root page id and index level are read together from the control page and then cached
			// for the life of this object.
			btreeControlPage p = btreeStatic.getControlPage(m_ControlPage);
			m_RootPage = p.getNextPageId();
			m_IndexLevel = p.getIndexLevel();
			p.releasePage();
			}
		return (btreeStatic.getRootPage(m_RootPage));	
		}


	// recovery deleteKey
	void recDeleteKey(btreeKey key, boolean updateFreemap, btreeLog log) throws dbexcpException
		{
		deleteKey(key,log);
		}

	// recovery insertKey
	void recInsertKey(btreeKey key, boolean updateFreemap, btreeLog log) throws dbexcpException
		{
		insertKey(key,log);
		}

	private transxnBase getCurrentTransaction()
		{
		return transxnManager.getTxnManager().getCurrentTransaction();
		}
	}
