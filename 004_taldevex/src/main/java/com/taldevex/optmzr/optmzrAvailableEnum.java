/*
 * Filters a collection's enumeration down to elements whose available() is true, using one element
 * of look-ahead: hasMoreElements caches the next available element and nextElement hands it out.
 * Every element must implement optmzrIAvailable, or the cast fails.
 */
package com.taldevex.optmzr;

import com.taldevex.collxn.collxnICollection;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;

public class optmzrAvailableEnum implements collxnIEnumerator
{
	private collxnIEnumerator m_ObjectEnum;
	private Object m_CurrentObject;


	public optmzrAvailableEnum (collxnICollection ObjectCollection) throws dbexcpException
	{
		m_ObjectEnum = ObjectCollection.elements();
	}


	public boolean hasMoreElements() throws dbexcpException
	{
		// Repeated calls reuse the cached element without advancing.
		while (m_CurrentObject == null) {
			if (!m_ObjectEnum.hasMoreElements()) {
				m_CurrentObject = null;
				return false;
			}
			else {
				Object candidate = m_ObjectEnum.nextElement();
				if (((optmzrIAvailable)candidate).available()) {
					m_CurrentObject = candidate;
				}
			}
		}
		return true;
	}


	public Object nextElement() throws dbexcpException
	{
		Object next = null;

		if (hasMoreElements()) {
			next = m_CurrentObject;
			// Clearing the cache makes the next call search further; an exhausted enumeration
			// yields null.
			m_CurrentObject = null;
		}
		return next;
	}


	public void releaseResources() {}
}
