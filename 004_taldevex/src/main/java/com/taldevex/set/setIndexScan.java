/*
 * Describes an index scan over one table, and each rows() call opens a new setIndexScanEnum with
 * the stored conditions, key values and index. The referential-integrity command and constraint id
 * are read at rows() time, so setRICommand and setRIConstraintId affect only enumerations opened
 * afterwards. The outer-join methods act on the table or on the terminating condition.
 */
package com.taldevex.set;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandInterface;
import com.taldevex.command.commandWhere;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defIndex;
import com.taldevex.ref.refTable;

public class setIndexScan implements setInterface, setOuterJoinInterface {

    private collxnVector m_KeyValues                           ;

    private defIndex m_Index                                ;

    private refTable m_Table                                ;

    private commandWhere m_StartingWhere                         ;

    private commandWhere m_TerminatingWhere                      ;

    private boolean m_InitialPosReq                            ;

    private commandInterface m_RICommand                          ;

    private int m_RIConstraintId                        ;

    public setIndexScan(refTable reftable, commandWhere startingWhere, commandWhere terminatingWhere,
                        collxnVector keyValues, defIndex defindex, boolean initialPosReq) {
        m_KeyValues = null;
        m_Index = null;
        m_Table = null;
        m_StartingWhere = null;
        m_TerminatingWhere = null;
        m_InitialPosReq = true;
        m_RICommand = null;
        m_RIConstraintId = 0;
        m_Table = reftable;
        m_StartingWhere = startingWhere;
        m_TerminatingWhere = terminatingWhere;
        m_KeyValues = keyValues;
        m_Index = defindex;
        m_InitialPosReq = initialPosReq;
    }

    public collxnIEnumerator rows()
        throws dbexcpException {
        return new setIndexScanEnum(m_Table, m_StartingWhere, m_TerminatingWhere, m_KeyValues, m_Index, m_InitialPosReq, m_RICommand, m_RIConstraintId);
    }

    /**
     * The terminating condition is dereferenced directly, so it must be non-null when this is
     * called.
     */
    public boolean isAnyNullSourceOperand() throws dbexcpException {
        return m_TerminatingWhere.isAnyNullSourceOperand();
    }

    /**
     * Both null-row methods act on the same refTable that is handed to each enumeration, so they
     * affect every enumeration opened from this scan.
     */
    public void setNullRow() {
        m_Table.setNullRow();
    }

    public void unsetNullRow() {
        m_Table.unsetNullRow();
    }

    public void setRICommand(commandInterface commandinterface) {
        m_RICommand = commandinterface;
    }

    /**
     * A negative id keeps setIndexScanEnum.nextElement from running the command even when one is
     * set.
     */
    public void setRIConstraintId(int i) {
        m_RIConstraintId = i;
    }
}
