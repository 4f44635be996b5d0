/*
 * Pairs a page id with a control page id, both given to the constructor.
 */
package com.taldevex.recovery;

class PageIdPair
{
	public int m_PageId;
	public int m_ControlPageId;

	PageIdPair(int pageId,int controlPageId)
	{
		m_PageId = pageId;
		m_ControlPageId = controlPageId;
	}
}
