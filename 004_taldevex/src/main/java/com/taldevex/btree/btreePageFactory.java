package com.taldevex.btree;

import com.taldevex.cache.cacheCorePage;
import com.taldevex.cache.cacheIPageFactory;
import com.taldevex.cache.cachePageTypes;
import com.taldevex.dbexcp.dbexcpException;

/*
* This class is the factory class for a Btree page.
*
*
*/
public class btreePageFactory 
	implements cacheIPageFactory
{

	/**
	* Return a new btreePage
	*/
	public cacheCorePage makePage(int id) 
			throws dbexcpException {
		// The page type 5 given below is the type btreeLog.getPage reads as an ordinary btree
		// page.
		return new btreePage(id);
	}

	/**
	* Return the page type of a btreePage
	*/
	public int getPageType() { return cachePageTypes.cachePageTypeBtree; }
}
