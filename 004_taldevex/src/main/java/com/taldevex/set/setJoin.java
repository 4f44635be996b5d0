/*
 * Holds the parts of a join (a join set, a next set, an optional outer-join set and any extra
 * referential-integrity sets), and each rows() call opens a setJoinEnum over them. The setters
 * must run before rows(), since each enumeration receives the members as they are at that moment.
 */
package com.taldevex.set;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

public class setJoin implements setInterface {

    private setInterface m_JoinSet;
    private setInterface m_NextSet;
    private setInterface m_OuterJoinSet;
    private collxnVector m_AdditionalRIVec;

    public setJoin() {
    }

    public collxnIEnumerator rows() throws dbexcpException {
        return new setJoinEnum(getJoinSet(), getNextSet(), m_OuterJoinSet, getRISetVec());
    }

    public setInterface getNextSet() {
        return m_NextSet;
    }

    public collxnVector getRISetVec() {
        return m_AdditionalRIVec;
    }

    public setInterface getJoinSet() {
        return m_JoinSet;
    }

    public  void setJoinSet(setInterface setinterface) {
        m_JoinSet = setinterface;
    }

    public  void setNextSet(setInterface setinterface) {
        m_NextSet = setinterface;
    }

    /**
     * The list is created on first use, so getRISetVec returns null until a set is added.
     */
    public void addRISet(setInterface setinterface) {
        if (m_AdditionalRIVec == null) {
            m_AdditionalRIVec = new collxnVector();
        }
        m_AdditionalRIVec.addElement(setinterface);
    }

    public void setOuterJoinSet(setInterface setinterface) {
        m_OuterJoinSet = setinterface;
    }
}
