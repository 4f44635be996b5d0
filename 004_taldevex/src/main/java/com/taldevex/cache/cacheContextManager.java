package com.taldevex.cache;

import com.taldevex.collxn.collxnHashtable;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.wal.walManager;

public class cacheContextManager
{

	/**
	* getContext
	*/
	public static cacheContext
	getContext(String strDBName)
	{
		// Keys are lower-cased, so lookups ignore case. The map is static and shared by all
		// callers; only establishContext checks and adds under the class lock.
		return (cacheContext) m_Contexts.get(strDBName.toLowerCase());
	}

	/**
	* establishContext
	*/
	public static cacheContext
	establishContext(String strDBName)
		throws dbexcpException
	{
		cacheContext context = null;
		synchronized (cacheContextManager.class) {
		if((context = getContext(strDBName)) == null) {
			context = new cacheContext(strDBName);
			m_Contexts.put(strDBName.toLowerCase(), context);
			// The WAL manager is initialized only when a context is created for the first time.
			walManager.getWalManager().initialize(
							strDBName.toLowerCase());
		}
		}
		return context;
	}

	/** 
	* dropContext 
	*/
	public static void
	dropContext(cacheContext context)
	{	
        if (context != null) {
                m_Contexts.remove(context.getDatabaseName().toLowerCase());
		}
	}

	///////////////////////////////////////////////////////////////////
	// private members
	///////////////////////////////////////////////////////////////////
	private static collxnHashtable m_Contexts = new collxnHashtable();

}
