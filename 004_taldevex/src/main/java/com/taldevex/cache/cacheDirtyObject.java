package com.taldevex.cache;

import com.taldevex.wal.walLSN;

///////////////////////////////////////////////////////////////////
//
// Simple wrapper/container object pairing a page with an LSN.
// 
///////////////////////////////////////////////////////////////////

public class cacheDirtyObject
{
	/**
	* Constructor
	*/
	public 
	cacheDirtyObject(cacheCorePage page, walLSN lsn)
	{
		m_Page = page;
		m_LSN = lsn;
	}

	/**
	* Get the page
	*/
	public cacheCorePage
	getPage()
	{
		return m_Page;
	}

	/**
	* Get the LSN
	*/
	public walLSN
	getLSN()
	{
		return m_LSN;
	}

	/**
 	 * Private data
 	 */
	private cacheCorePage m_Page;
	private walLSN      m_LSN;
}
