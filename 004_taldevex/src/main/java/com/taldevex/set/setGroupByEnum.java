/*
 * Produces the groups of a GROUP BY one at a time. It reads either keys already sorted by
 * setGroupBy or, when unsorted, input rows that it turns into keys itself. Each hasMoreElements
 * call does the work: while the grouping elements of each key match the group's first key, it
 * feeds that row to the aggregate functions. At the first differing key or at end of input it
 * finalizes the aggregates, copies the group's values into the grouping and select/HAVING
 * expressions, and returns true if HAVING holds. m_CurrentKey holds the key read ahead, which
 * opens the next group, and m_PreviousKey holds the first key of the current group.
 */
package com.taldevex.set;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandWhere;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtInterface;
import com.taldevex.exp.expAggFunction;
import com.taldevex.exp.expInterface;
import com.taldevex.parse.parseConstants;
import com.taldevex.qexp.qexpGroupBy;
import com.taldevex.sort.sortISpecification;

public class setGroupByEnum implements collxnIEnumerator {

    /**
     * In sorted mode this is the sorter's ascending key enumeration; in unsorted mode it is the
     * input row enumeration.
     */
    private collxnIEnumerator m_Enum                          ;

    private qexpGroupBy m_GroupBy                            ;

    private sortISpecification m_Sorter                         ;

    /**
     * Stays true until the first key is taken or, without grouping, until the single group has
     * been produced.
     */
    private boolean m_FirstTime                               ;

    /**
     * Set once the source is exhausted; together with a null m_CurrentKey it ends the enumeration.
     */
    private boolean m_AtEof                                   ;

    /**
     * The key read ahead but not yet added to a group; it is null before the first read and after
     * the last group.
     */
    private btreeKey m_CurrentKey                              ;

    private collxnVector m_SortInputVector                         ;

    /**
     * True only for the constructor that takes an input set; keys are then built from evaluated
     * rows and hold no complemented elements.
     */
    private boolean m_SortNotNeeded                          ;

    /**
     * Zero when the grouping has no directions, which leaves every position uncomplemented.
     */
    private int m_NumGBSortDirections                   ;

    /**
     * The first key of the group being built; later keys are compared against its grouping
     * elements, and setSortKeys copies them out.
     */
    private btreeKey m_PreviousKey                             ;

    /**
     * Sorted mode: the sorter has already run in setGroupBy, so its keys are read in ascending
     * order, and m_Sorter is kept so that releaseResources can close it.
     */
    public setGroupByEnum(qexpGroupBy qexpgroupby, sortISpecification sortispecification)
        throws dbexcpException {
        m_Enum = null;
        m_GroupBy = null;
        m_Sorter = null;
        m_FirstTime = true;
        m_AtEof = false;
        m_CurrentKey = null;
        m_SortInputVector = null;
        m_SortNotNeeded = false;
        m_NumGBSortDirections = 0;
        m_PreviousKey = null;
        m_GroupBy = qexpgroupby;
        m_SortInputVector = m_GroupBy.getSortInputVector();
        m_Enum = sortispecification.sortKeysAscending();
        m_Sorter = sortispecification;
        if (m_GroupBy.getSortDirection() != null) {
            m_NumGBSortDirections = m_GroupBy.getSortDirection().size();
        }
    }

    /**
     * Unsorted mode opens the input rows now; m_NumGBSortDirections stays zero, so
     * setValuesFromInput never complements what it copies out.
     */
    public setGroupByEnum(qexpGroupBy qexpgroupby, setInterface setinterface)
        throws dbexcpException {
        m_Enum = null;
        m_GroupBy = null;
        m_Sorter = null;
        m_FirstTime = true;
        m_AtEof = false;
        m_CurrentKey = null;
        m_SortInputVector = null;
        m_SortNotNeeded = false;
        m_NumGBSortDirections = 0;
        m_PreviousKey = null;
        m_GroupBy = qexpgroupby;
        m_SortInputVector = m_GroupBy.getSortInputVector();
        m_Enum = setinterface.rows();
        m_Sorter = null;
        m_SortNotNeeded = true;
    }

    /**
     * Each call advances to the next group, so calling it twice without using the first group's
     * values skips that group.
     */
    public boolean hasMoreElements()
        throws dbexcpException {
        return getNextElement();
    }

    /**
     * Group values are delivered through the expressions' data, which hasMoreElements sets, not
     * through the returned object.
     */
    public Object nextElement()
        throws dbexcpException {
        return null;
    }

    public void releaseResources()
        throws dbexcpException {
        // Sorted mode releases the sorter; unsorted mode releases the input enumeration it
        // opened.
        if (m_Sorter != null) {
            m_Enum.releaseResources();
            m_Sorter.sortClose();
            // Clearing m_Sorter makes a second call do nothing.
            m_Sorter = null;
        } else if (m_SortNotNeeded && m_Enum != null) {
            m_Enum.releaseResources();
            m_Enum = null;
        }
    }

    private boolean getNextElement()
        throws dbexcpException {
        // Aggregates are reinitialized on every call, so each group accumulates afresh.
        initializeSelectAggs();
        collxnVector groupingExprs = m_GroupBy.getGroupingExprs();
        commandWhere having = m_GroupBy.getHavingClause();
        // Without grouping expressions the whole input forms one group, returned once even when
        // the input is empty, if there is no HAVING or it holds.
        if (groupingExprs == null || groupingExprs.size() == 0) {
            if (m_FirstTime) {
                while (m_Enum.hasMoreElements()) {
                    m_Enum.nextElement();
                    evaluateSelectAggs();
                }
                m_FirstTime = false;
                finalizeSelectAggs();
                return having == null || having.isTrue();
            } else {
                return false;
            }
        }
        btreeKey btreekey;
        // Worked case with keys A1, A2, B. The first call takes A1 as the previous key,
        // accumulates A1 and A2, finds B different from A1, and returns group A with B held as the
        // current and previous key. The second call accumulates B, reaches end of input and
        // returns group B. The third call returns false.
        while (true) {
            btreekey = getCurrentKey();
            // This is reached at the first read on empty input, or after the last group cleared
            // m_CurrentKey; at end of input getNextKey hands back the last key, so m_CurrentKey is
            // still set for the final group.
            if (m_AtEof && m_CurrentKey == null) {
                break;
            }
            if (compareSortKeys(btreekey)) {
                if (!m_SortNotNeeded) {
                    // Sorted keys carry the aggregated columns after the grouping elements, so
                    // those columns are loaded from the key before the aggregates evaluate.
                    setValuesFromInput(btreekey, m_GroupBy.getAggColumns(), m_GroupBy.getGroupingExprs().size());
                }
                evaluateSelectAggs();
                advanceKey();
                continue;
            }
            finalizeSelectAggs();
            // The group's values come from m_PreviousKey, its first key, while btreekey (the
            // differing key, or the last key at end of input) becomes the next group's first key.
            setSortKeys(btreekey);
            if (having == null) {
                return true;
            }
            if (having.isTrue()) {
                return true;
            }
            // A rejected group's aggregates are reset and the loop continues with the key already
            // held; compareSortKeys now matches that key against itself, so it starts the next
            // group.
            initializeSelectAggs();
        }
        return false;
    }

    private void setSortKeys(btreeKey btreekey)
        throws dbexcpException {
        setValuesFromInput(m_PreviousKey, m_GroupBy.getGroupingExprs(), 0);
        setValuesFromValues(m_GroupBy.getSelectHavingGBExprs(), m_GroupBy.getSelectHavingExprs());
        m_PreviousKey = btreekey;
        // At end of input no next group exists, so clearing m_CurrentKey makes the next call stop.
        if (m_AtEof) {
            m_CurrentKey = null;
        }
    }

    /**
     * Returns true when btreekey belongs to the current group: the first key always starts a group
     * and later keys must match m_PreviousKey on each grouping element. At end of input it returns
     * false, so the last group gets closed.
     */
    private boolean compareSortKeys(btreeKey btreekey)
        throws dbexcpException {
        if (m_AtEof) {
            return false;
        }
        if (m_FirstTime) {
            m_PreviousKey = btreekey;
            m_FirstTime = false;
            return true;
        }
        int groupingCount = m_GroupBy.getGroupingExprs().size();
        collxnIEnumerator currentElements = btreekey.elements();
        collxnIEnumerator previousElements = m_PreviousKey.elements();
        int j = 0;
        do {
            // Only the first groupingCount elements count; trailing aggregate-column elements are
            // ignored.
            if (j >= groupingCount || !previousElements.hasMoreElements()) {
                break;
            }
            bufferRange previousElement = (bufferRange)previousElements.nextElement();
            bufferRange currentElement = (bufferRange)currentElements.nextElement();
            // Both elements are complemented alike, so both sides are compared in the same form.
            if (!m_SortNotNeeded && j < m_NumGBSortDirections && ((Integer)m_GroupBy.getSortDirection().elementAt(j)).intValue() == parseConstants.PARSE_TYPE_DESC) {
                previousElement = previousElement.makeCopyAndCompliment();
                currentElement = currentElement.makeCopyAndCompliment();
            }
            // Two nulls match, a null and a non-null do not, and non-null pairs match when
            // compareTo returns 0; so all NULL grouping values fall into one group.
            if (previousElement.isNull() != currentElement.isNull() || !currentElement.isNull() && previousElement.compareTo(currentElement) != 0) {
                return false;
            }
            j++;
        } while (true);
        return true;
    }

    /**
     * Copies key elements starting at startPosition into the expressions' data; complements are
     * reversed only for grouping columns read from position 0.
     */
    private void setValuesFromInput(btreeKey btreekey, collxnVector exprs, int startPosition)
        throws dbexcpException {
        collxnIEnumerator exprEnum = exprs.elements();
        int j = startPosition;
        while (exprEnum.hasMoreElements()) {
            dtInterface dtinterface = ((expInterface)exprEnum.nextElement()).getData();
            bufferRange bufferrange = btreekey.getBufferElement(j);
            if (startPosition == 0 && j < m_NumGBSortDirections && ((Integer)m_GroupBy.getSortDirection().elementAt(j)).intValue() == parseConstants.PARSE_TYPE_DESC) {
                bufferrange = bufferrange.makeCopyAndCompliment();
            }
            dtinterface.setBufferRange(bufferrange);
            j++;
        }
    }

    /**
     * Pairs sources with targets by position and loops over the targets, so sourceExprs needs at
     * least as many entries as targetExprs; each target receives the current buffer range of its
     * source.
     */
    private void setValuesFromValues(collxnVector sourceExprs, collxnVector targetExprs)
        throws dbexcpException {
        collxnIEnumerator sources = sourceExprs.elements();
        collxnIEnumerator targets = targetExprs.elements();
        while (targets.hasMoreElements()) {
            dtInterface dtinterface = ((expInterface)targets.nextElement()).getData();
            bufferRange bufferrange = ((expInterface)sources.nextElement()).getData().getBufferRange();
            dtinterface.setBufferRange(bufferrange);
        }
    }

    private void initializeSelectAggs()
        throws dbexcpException {
        collxnIEnumerator collxnienumerator = m_GroupBy.getAggFunctions().elements();
        while (collxnienumerator.hasMoreElements()) {
            ((expAggFunction)collxnienumerator.nextElement()).initializeAgg();
        }
    }

    /**
     * Called once for each row or key of a group, after the values for that row have been loaded.
     */
    private void evaluateSelectAggs()
        throws dbexcpException {
        collxnIEnumerator collxnienumerator = m_GroupBy.getAggFunctions().elements();
        while (collxnienumerator.hasMoreElements()) {
            ((expInterface)collxnienumerator.nextElement()).evaluate();
        }
    }

    private void finalizeSelectAggs()
        throws dbexcpException {
        collxnIEnumerator collxnienumerator = m_GroupBy.getAggFunctions().elements();
        while (collxnienumerator.hasMoreElements()) {
            ((expAggFunction)collxnienumerator.nextElement()).finalizeAgg();
        }
    }

    private btreeKey getCurrentKey()
        throws dbexcpException {
        if (m_CurrentKey == null) {
            return getNextKey();
        } else {
            return m_CurrentKey;
        }
    }

    /**
     * At end of input this returns the old m_CurrentKey rather than null, so advanceKey leaves the
     * last key in place for closing the final group; only a first read on empty input returns
     * null.
     */
    private btreeKey getNextKey()
        throws dbexcpException {
        if (!m_Enum.hasMoreElements()) {
            m_AtEof = true;
            return m_CurrentKey;
        }
        if (m_SortNotNeeded) {
            m_Enum.nextElement();
            btreeKey btreekey = new btreeKey();
            collxnIEnumerator collxnienumerator = m_SortInputVector.elements();
            while (collxnienumerator.hasMoreElements()) {
                expInterface expinterface = (expInterface)collxnienumerator.nextElement();
                // Expressions switched off by setGroupBy are enabled just for this call and then
                // switched off again, so the value for the current row is computed without
                // changing the flag.
                if (!expinterface.getEvaluate()) {
                    expinterface.setEvaluate(true);
                    expinterface.evaluate();
                    expinterface.setEvaluate(false);
                } else {
                    expinterface.evaluate();
                }
                // Unsorted keys get no collator and no complement, which matches compareSortKeys
                // complementing only in sorted mode.
                btreekey.addBufferElement(expinterface.getData().getBufferRange());
            }
            btreekey.extractKey();
            m_CurrentKey = btreekey;
        } else {
            // In sorted mode the sorter's elements are the btree keys added in setGroupBy.
            m_CurrentKey = (btreeKey)m_Enum.nextElement();
        }
        return m_CurrentKey;
    }

    private void advanceKey()
        throws dbexcpException {
        m_CurrentKey = getNextKey();
    }
}
