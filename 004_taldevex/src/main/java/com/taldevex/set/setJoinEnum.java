package com.taldevex.set;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.table.tableScanPagesEnum;

/**
 * Get the rows for a join of 2 or more sets
 *
 */
public class setJoinEnum
    implements collxnIEnumerator {
    // JoinSet is the outer set, NextSet is the inner set for nested loopers
    private collxnIEnumerator m_NextSetEnum;
    private collxnIEnumerator m_JoinSetEnum;
    private setInterface m_NextSet;
    private setInterface m_JoinSet;
    private setInterface m_OuterJoinSet;
    private boolean m_HaveRows;
    private boolean m_FoundRowThatSatisfiesOJPreds = false;
    private boolean m_SentNullInstantiatedRow = false;
    
    private collxnVector m_RIVec;
    private collxnVector m_RIEnumVec;

    /**
     * Construct the Join enumerator.
     * HaveRows is true if there are rows in the first set or in any of the
     * Referential Integrity enumerators.
     * 
     * @param JoinSet a join set interface
     * @param NextSet the set that acts as the inner loop for each row of the
     * JoinSet
     * @param OuterJoinSet -- for keeping track of outerjoin rows
     * @param RIVec -- a vector of setInterfaces to hand for RI scans
     * @exception dbexcpException thrown on failure
     */
    public setJoinEnum(setInterface JoinSet,
                       setInterface NextSet,
                       setInterface OuterJoinSet,
                       collxnVector RIVec) throws dbexcpException {

        m_JoinSet = JoinSet;
        m_NextSet = NextSet;
        m_OuterJoinSet = OuterJoinSet;
        m_RIVec = RIVec;

        m_JoinSetEnum = m_JoinSet.rows();
        // Fetch the first outer row before the RI enumerators are opened; getAnotherRow also opens
        // m_NextSetEnum for that row, so it stays null when the outer set is empty.
        m_HaveRows = getAnotherRow();

        if (m_RIVec != null) {
            if (m_RIEnumVec == null) {
                m_RIEnumVec = new collxnVector();
            }
            collxnIEnumerator tempRIEnum;
            for (int i = 0; i < m_RIVec.size(); i++) {
                tempRIEnum = ((setInterface)m_RIVec.elementAt(i)).rows();
                m_RIEnumVec.addElement(tempRIEnum);
                // Rows from any RI enumerator keep the join alive even when the outer set has no
                // qualifying row.
                m_HaveRows |= tempRIEnum.hasMoreElements();
            }
        }
    }

    /**
     * Are there any more elements in this enumerator
     *
     * @return true - there are rows, false - there are no rows
     * @exception dbexcpException thrown on failure
     */
    public boolean hasMoreElements() throws dbexcpException {
        boolean nextSetEnumHasMoreElements = false;
        while (m_HaveRows) {
            if (m_NextSetEnum != null) {
                nextSetEnumHasMoreElements = m_NextSetEnum.hasMoreElements();
            }
            if (nextSetEnumHasMoreElements) {
                break; // there is a row in the inner set (m_NextSetEnum)
            }

            // reached the end of m_NextSetEnum 
            if (m_SentNullInstantiatedRow) {
                /* no more element in NextSetEnum and we've already sent a row
                 * when JoinSetEnum returned rows but NextSetEnum did not.
                 * mark the end of the NullInstantiatedRow.
                 */
                m_HaveRows = false;
                // set a flag that we're done with NullInstantating stuff
                ((setOuterJoinInterface)m_JoinSet).unsetNullRow();
                break; // we're done
            }

            // Advancing the outer row reopens m_NextSetEnum; the loop repeats until an inner row
            // is found or the outer set runs out.
            if (getAnotherRow() == false) {
                m_HaveRows = false;
            }
        }

        // RI enumerators are checked after the join loop, so they can turn m_HaveRows back on
        // after the outer and inner sets are exhausted.
        if (m_RIEnumVec != null) {
            for (int i = 0; i < m_RIEnumVec.size(); i++) {
                m_HaveRows |= ((collxnIEnumerator)m_RIEnumVec.elementAt(i)).hasMoreElements();
            }
        }

        /* check for outerjoin predicates
         * If no row of JoinSet satisfied the outerjoin predicates,
         * then return the row from the NextSet but have null markers 
         * for every field from JoinSet 
         */
        if ((m_OuterJoinSet != null) &&
            (m_FoundRowThatSatisfiesOJPreds == false) &&
            (m_SentNullInstantiatedRow == false)) {

            // Reached only when no outer row ever satisfied the outer join predicates; the inner
            // set is rescanned from the start to pair each inner row with nulls.
            if (m_NextSetEnum != null) {
                m_NextSetEnum.releaseResources();
            }
            // the rest of the chain must see the null instantiated row of JoinSet
            ((setOuterJoinInterface)m_JoinSet).setNullRow();
            // reset m_NextSetEnum
            m_NextSetEnum = m_NextSet.rows();

            // If the inner set is empty too, no null-instantiated row is sent and m_HaveRows keeps
            // its value.
            if (m_NextSetEnum.hasMoreElements()) {
                // set the loop thats reading the set appropriately 
                m_HaveRows = true; // need to be in it
                // set a flag that we are here because of an NullInstantiatedRow
                m_SentNullInstantiatedRow = true;
            } else {
                ((setOuterJoinInterface)m_JoinSet).unsetNullRow();
            }
        }

        return m_HaveRows;
    } 
        
    /**
     * Advances the enumerators and marks the current row of the join set.
     *
     * @return always null
     * @exception dbexcpException thrown on failure
     */
    public Object nextElement() throws dbexcpException {

        // Moves every open enumerator by one row in step; the row values live in the sets'
        // expressions, not in the return value.
        if (m_NextSetEnum != null) {
            m_NextSetEnum.nextElement();
        }

        if (m_RIEnumVec != null) {
            for (int i = 0; i < m_RIEnumVec.size(); i++) {
                ((collxnIEnumerator)m_RIEnumVec.elementAt(i)).nextElement();
            }
        }

        // Only these two scan types can mark the current outer row; other enumerators are left as
        // they are.
        if (m_JoinSetEnum instanceof tableScanPagesEnum) {
        ((tableScanPagesEnum)m_JoinSetEnum).setRowOfInterest();
        } else if (m_JoinSetEnum instanceof setIndexScanEnum) {
        ((setIndexScanEnum)m_JoinSetEnum).setRowOfInterest(true);
        }
        return null;
    }
    
    /**
     * Release any resources associated with this enumeration.
     *
     * @exception dbexcpException thrown on failure
     */
    public void releaseResources() throws dbexcpException {
        
        m_JoinSetEnum.releaseResources();
        
        if (m_NextSetEnum != null) {
            m_NextSetEnum.releaseResources();
        }

        if (m_RIVec != null) {
            // m_RIEnumVec is always built whenever m_RIVec is non-null, so testing m_RIVec here is
            // enough.
            for (int i = 0; i < m_RIEnumVec.size(); i++) {
                ((collxnIEnumerator)m_RIEnumVec.elementAt(i)).releaseResources();
            }
            // allow GC'ing of the set and enums here instead of waiting
            m_RIVec = null;
            m_RIEnumVec = null;
        }
    }
    
    /** 
     * check the Join condition to determine if the row is used.
     *
     * @return true if residual qualification is true.
     * @exception dbexcpException thown on failure
     */
    private boolean isJoinConditionTrue() throws dbexcpException {
         
        /* check for outerjoin predicates to see if there
         * is a row that satisifies the OJPreds on JoinSet 
         */
        if (m_OuterJoinSet != null) {
            // The outer join set is rescanned for each outer row; any single row counts as a match
            // and sets the flag for good.
            collxnIEnumerator enumerator = m_OuterJoinSet.rows();

            boolean hasRow = enumerator.hasMoreElements();
            enumerator.releaseResources();

            // check if outerjoinset has any row that satisfies it's preds
            if (hasRow) {
                m_FoundRowThatSatisfiesOJPreds = true;
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Get another row from this join
     *
     * @exception dbexcpException thrown on failure
     */
    private boolean getAnotherRow() throws dbexcpException {
         boolean pushedJoin= false;
         
         // Skips outer rows that fail the join condition; returns false only when the outer set is
         // exhausted.
         while (!pushedJoin) {
             if (m_JoinSetEnum.hasMoreElements()) {
                 m_JoinSetEnum.nextElement();
                 if (isJoinConditionTrue()) {
                     pushedJoin = true;

                     // Close the previous inner scan before opening a fresh one for the new outer
                     // row.
                     if (m_NextSetEnum != null) {
                         m_NextSetEnum.releaseResources();
                     }
                     // reset m_NextSetEnum
                     m_NextSetEnum = m_NextSet.rows();
                 }
             } else {
                 return false;
             }
         }
         return pushedJoin;
    }
}
