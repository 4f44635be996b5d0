/*
 * Enumerates a single null element: hasMoreElements stays true until nextElement is first called
 * and is false afterwards, so repeated checks never skip it.
 */
package com.taldevex.set;

import com.taldevex.collxn.collxnIEnumerator;

public class setEndEnum implements collxnIEnumerator {

    private boolean m_FirstTime                           ;

    public setEndEnum() {
        m_FirstTime = true;
    }

    public boolean hasMoreElements() {
        return m_FirstTime;
    }

    public Object nextElement() {
        m_FirstTime = false;
        return null;
    }

    public void releaseResources() {
    }

}
