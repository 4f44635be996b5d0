/*
 * Prepares the input of a GROUP BY for setGroupByEnum, which forms the groups and their
 * aggregates. When there are no grouping expressions, or the grouping reports that no sort is
 * needed, the input set is handed over unsorted. Otherwise each input row is read once and its
 * sort-input values are packed into a btree key. Character columns in the key carry the locale
 * collator and DESC columns are complemented. The keys are sorted so that rows of one group come
 * out next to each other, and the sorter replaces the input set as the enumerator's source.
 * Evaluation is then switched off on the expressions involved, because the enumerator supplies
 * their values itself.
 */
package com.taldevex.set;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.expColumn;
import com.taldevex.exp.expInterface;
import com.taldevex.exp.expOperator;
import com.taldevex.parse.parseConstants;
import com.taldevex.qexp.qexpGroupBy;
import com.taldevex.sort.sortISpecification;
import com.taldevex.sql.sqlDataTypeConstants;

import java.text.Collator;

public class setGroupBy implements setInterface {

    private setInterface m_InputSet                    ;

    private qexpGroupBy m_GroupBy                     ;

    public setGroupBy(qexpGroupBy groupBy, setInterface inputSet) {
        m_InputSet = null;
        m_GroupBy = null;
        m_GroupBy = groupBy;
        m_InputSet = inputSet;
    }

    public collxnIEnumerator rows()
        throws dbexcpException {
        collxnVector groupingExprs = m_GroupBy.getGroupingExprs();
        // Both cases skip sorting, and the enumerator then reads the input rows directly;
        // evaluation of the select and HAVING expressions is switched off here too, as in the
        // sorted path.
        if (groupingExprs == null || groupingExprs.size() == 0 || m_GroupBy.sortNotNeeded()) {
            collxnIEnumerator exprEnum = m_GroupBy.getSelectHavingExprs().elements();
            while (exprEnum.hasMoreElements()) {
                ((expInterface)exprEnum.nextElement()).setEvaluate(false);
            }
            return new setGroupByEnum(m_GroupBy, m_InputSet);
        }
        collxnVector sortInputs = m_GroupBy.getSortInputVector();
        // Each key gets one element per sort input, in list order, and setGroupByEnum reads
        // grouping values from the front of the key and aggregated columns after them.
        int keyCount = sortInputs.size();
        collxnVector sortDirections = m_GroupBy.getSortDirection();
        // A null direction list counts as zero entries, so no element is complemented.
        int directionCount = 0;
        if (sortDirections != null) {
            directionCount = sortDirections.size();
        }
        sortISpecification sortispecification = expOperator.setupExprListSorter(sortInputs);
        // Without a locale the collator stays null, and null is what character elements receive.
        Collator collator = null;
        if (m_GroupBy.getLocale() != null) {
            collator = Collator.getInstance(m_GroupBy.getLocale());
        }
        collxnIEnumerator inputRows = m_InputSet.rows();
        try {
            while (inputRows.hasMoreElements()) {
                inputRows.nextElement();
                btreeKey btreekey = new btreeKey();
                int l = 0;
                while (l < keyCount) {
                    expInterface expinterface = (expInterface)sortInputs.elementAt(l);
                    // Evaluation reads the row that nextElement just positioned; the object
                    // nextElement returns is ignored.
                    expinterface.evaluate();
                    bufferRange bufferrange = expinterface.getData().getBufferRange();
                    // A SQL NULL result has no buffer range, so getNullBufferRange() is used and
                    // the key still gets one element per sort input, keeping positions aligned
                    // with sortInputs.
                    if (bufferrange == null) {
                        bufferrange = bufferRange.getNullBufferRange();
                    }
                    // Only plain column references of CHAR, VARCHAR or CLOB type get the collator;
                    // computed expressions do not.
                    if (expinterface instanceof expColumn) {
                        expColumn expcolumn = (expColumn)expinterface;
                        switch (expcolumn.getSQLDataType()) {
                        case sqlDataTypeConstants.SQLCharacter:
                        case sqlDataTypeConstants.SQLVarChar:
                        case sqlDataTypeConstants.SQLClob:
                            bufferrange.setCollator(collator);
                            break;
                        }
                    }
                    // Direction code PARSE_TYPE_DESC complements the element so an ascending key sort yields
                    // descending order for that column; columns beyond the direction list stay
                    // ascending.
                    if (l < directionCount && ((Integer)sortDirections.elementAt(l)).intValue() == parseConstants.PARSE_TYPE_DESC) {
                        bufferrange = bufferrange.makeCopyAndCompliment();
                    }
                    btreekey.addBufferElement(bufferrange);
                    l++;
                }
                btreekey.extractKey();
                sortispecification.sortAddKey(btreekey);
            }
        }
        finally {
            // The finally releases the input enumeration even when evaluating a row or adding a
            // key throws.
            inputRows.releaseResources();
        }
        // sortGo runs only after every row has been added; setGroupByEnum reads the keys back
        // through sortKeysAscending.
        sortispecification.sortGo();
        // Evaluation is switched off only after the sort, because the loop above needed these
        // expressions to evaluate each row.
        collxnIEnumerator exprEnum = sortInputs.elements();
        while (exprEnum.hasMoreElements()) {
            ((expInterface)exprEnum.nextElement()).setEvaluate(false);
        }
        exprEnum = m_GroupBy.getSelectHavingExprs().elements();
        while (exprEnum.hasMoreElements()) {
            ((expInterface)exprEnum.nextElement()).setEvaluate(false);
        }
        return new setGroupByEnum(m_GroupBy, sortispecification);
    }
}
