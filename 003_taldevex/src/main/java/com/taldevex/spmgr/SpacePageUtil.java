/*
 * Static entry point that allocates a new page through the current database's SpaceManager;
 * fetchId selects the space page that supplies it.
 */
package com.taldevex.spmgr;

import com.taldevex.cache.cacheIPageFactory;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dpage.DataPage;

public class SpacePageUtil
{
	public static DataPage fetchPage( cacheIPageFactory pageFactory, int fetchId, boolean atomicOps )
		throws dbexcpException
	{
		SpaceManager manager = SpaceManager.getCurrent();
		return manager.fetchPage( pageFactory, fetchId, atomicOps );
	}
}
