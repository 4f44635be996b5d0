/*
 * Wraps a collection's enumerator and skips its null elements. hasMoreElements reads ahead into a
 * one-element buffer until it finds a non-null value or the source ends, and nextElement hands out
 * that buffer and empties it.
 */
package com.taldevex.collxn;

import com.taldevex.dbexcp.dbexcpException;

public class collxnNonNullEnum implements collxnIEnumerator {

    private collxnIEnumerator m_Enum = null;
    private Object m_Object = null;
    private boolean m_FirstTime = true;

    public Object nextElement()
                                   throws dbexcpException {
        if (m_FirstTime) {
            // Fills the buffer when nextElement is called without a preceding hasMoreElements;
            // past the end the result is null.
            hasMoreElements();
        }
        Object ret = m_Object;
        m_Object = null;
        m_FirstTime = true;
        return ret;
    }

    public collxnNonNullEnum(collxnICollection coll) {
        m_Enum = coll.elements();
    } //end collxnNonNullEnum constructor
    public boolean hasMoreElements() throws dbexcpException {

        //make sure that the object is not null
        while (m_Object == null && m_Enum.hasMoreElements()) {
            m_Object = m_Enum.nextElement();
        }
        m_FirstTime = false;
        if (m_Object == null) {
            return false;
        }
        else {
            return true;
        }

    }

    public void releaseResources() {

    }
}
