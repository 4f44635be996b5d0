/*
 * Loads table pages from the page cache, choosing the page type by passing one of four static
 * factories to CachePageAccessor. It also keeps a process-wide map from page ids to resolved ids,
 * which mapPage consults before calling PageIdResolver on a miss.
 */
package com.taldevex.table;

import com.taldevex.cache.CachePageAccessor;
import com.taldevex.cache.FileConstants;
import com.taldevex.collxn.collxnHashtable;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.lob.LobPage;
import com.taldevex.lob.LobPageFactory;

public class TablePageLoader implements FileConstants {
	// page factories
	public static ControlPageFactory controlPageFactory;
	public static TableDataPageFactory pageFactory;
	public static KeyPageFactory keyPageFactory;
	public static LobPageFactory lobPageFactory;

	static {
		controlPageFactory = new ControlPageFactory();
		pageFactory = new TableDataPageFactory();
		keyPageFactory = new KeyPageFactory();
		lobPageFactory = new LobPageFactory();

	}

	// Returns the cached mapping of a page id, resolving and caching it when missing
	static public synchronized int mapPage(int pageId) throws dbexcpException {
		// Synchronized on the class, so concurrent misses for one id resolve it once. A mapping of
		// 0 counts as missing, so an id that resolves to 0 is resolved again on every call.
		int mapping;

		mapping = findMapping(pageId);
		if (mapping == 0) {
			mapping = new PageIdResolver().resolve(pageId);
			storeMapping(pageId, mapping);
		}

		return mapping;
	}

	static public TableControlPage loadControlPage(int cpPageId)
		throws dbexcpException {
		return
		(TableControlPage) CachePageAccessor.getPage(cpPageId, controlPageFactory);
	}

	static public KeyPage loadKeyPage(int key)
		throws dbexcpException {
		return (KeyPage) CachePageAccessor.getPage(key, keyPageFactory);
	}


	static public TableDataPage loadPage(int cpPageId)
		throws dbexcpException {
		return (TableDataPage) CachePageAccessor.getPage(cpPageId, pageFactory);
	}

	static LobPage loadLobPage(int pageId)
		throws dbexcpException {
		return (LobPage) CachePageAccessor.getPage(pageId, lobPageFactory);
	}


	/**
	 * Keys and values are boxed Integers; the map is guarded by its own monitor in addition to the
	 * mapPage lock.
	 */
	static private collxnHashtable pageMapping =
		new collxnHashtable();
	static private int findMapping(int pageId) {
		synchronized (pageMapping) {
			Integer key = new Integer(pageId);
			Integer mapping = (Integer) pageMapping.get(key);
			int result = 0;
			if (mapping != null)
				result = mapping.intValue();

			return result;
		}
	}

	static private void storeMapping(int pageId, int mapping) {
		synchronized (pageMapping) {
			pageMapping.put(new Integer(pageId), new Integer(mapping));
		}
	}

}
