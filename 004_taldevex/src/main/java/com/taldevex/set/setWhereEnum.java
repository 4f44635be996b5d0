package com.taldevex.set;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.command.commandWhere;
import com.taldevex.dbexcp.dbexcpException;

/**
 * Enumerates through a where clause
 *
 */
public class setWhereEnum 
    implements collxnIEnumerator {
    /** Member variable indicating whether this is the first enumeration
     * or not.
     */
    private boolean m_FirstTime = true;

    /**
     * Member variable holding the where clause expression object
     */
    private commandWhere m_WhereClause;

    /** 
     * Constructor. Create a new enumeration.
     * @param where an expression object
     */
    public setWhereEnum(commandWhere where) {
        m_WhereClause = where;
    }

    /**
     * Determines if there are more elements.
     *
     * @return true on the first call if the where clause is true,
     * false otherwise.
     */
    public boolean hasMoreElements() throws dbexcpException {
        // Returns at most one row, and only while the clause is true; once nextElement is called,
        // this always returns false.
        if (m_FirstTime && m_WhereClause.isTrue()) {
            return true;
        }
        return false;
    }

    /**
     * Marks the single element of the enumeration as consumed.
     * @return always null
     */
    public Object nextElement() {
        // Ends the single-row enumeration.
        m_FirstTime = false;
        return null;
    }

    /**
     * Release any resources held by this enumeration.
     * Note that this method does nothing.
     */
    public void releaseResources() {
    }
}
