package com.taldevex.set;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.expColumn;
import com.taldevex.exp.expInterface;
import com.taldevex.exp.expOperator;
import com.taldevex.qexp.qexpGroupBy;
import com.taldevex.sort.sortISpecification;

import java.text.Collator;

/**
 * Groups the input set's rows, sorting them on the grouping keys first unless the grouping
 * expressions say no sort is needed.
 */
public class setGroupBy implements setInterface {

    private setInterface m_InputSet                    ;

    private qexpGroupBy m_GroupBy                     ;

    public setGroupBy(qexpGroupBy setgroupby, setInterface setinterface) {
        m_InputSet = null;
        m_GroupBy = null;
        m_GroupBy = setgroupby;
        m_InputSet = setinterface;
    }

    public collxnIEnumerator rows()
        throws dbexcpException {
        collxnVector collxnvector = m_GroupBy.getGroupingExprs();
        // With no grouping expressions, or input already in grouping order, rows are streamed
        // straight from the input set without sorting.
        if (collxnvector == null || collxnvector.size() == 0 || m_GroupBy.sortNotNeeded()) {
            collxnIEnumerator collxnienumerator = m_GroupBy.getSelectHavingExprs().elements();
            while (collxnienumerator.hasMoreElements()) {
                ((expInterface)collxnienumerator.nextElement()).setEvaluate(false);
            }
            return new setGroupByEnum(m_GroupBy, m_InputSet);
        }
        collxnVector collxnvector1 = m_GroupBy.getSortInputVector();
        int i = collxnvector1.size();
        collxnVector collxnvector2 = m_GroupBy.getSortDirection();
        int j = 0;
        if (collxnvector2 != null) {
            j = collxnvector2.size();
        }
        sortISpecification sortispecification = expOperator.setupExprListSorter(collxnvector1);
        Collator collator = null;
        if (m_GroupBy.getLocale() != null) {
            collator = Collator.getInstance(m_GroupBy.getLocale());
        }
        collxnIEnumerator collxnienumerator1 = m_InputSet.rows();
        try {
            while (collxnienumerator1.hasMoreElements()) {
                collxnienumerator1.nextElement();
                btreeKey btreekey = new btreeKey();
                // Builds one sort key per input row from every sort input expression, in order.
                int l = 0;
                while (l < i) {
                    expInterface expinterface = (expInterface)collxnvector1.elementAt(l);
                    expinterface.evaluate();
                    bufferRange bufferrange = expinterface.getData().getBufferRange();
                    // A null value still takes a key slot, so later elements keep their positions.
                    if (bufferrange == null) {
                        bufferrange = bufferRange.getNullBufferRange();
                    }
                    if (expinterface instanceof expColumn) {
                        expColumn expcolumn = (expColumn)expinterface;
                        switch (expcolumn.getSQLDataType()) {
                        case 1:
                        case 12:
                        case 40:
                            // Character columns compare under the locale's collator; collator
                            // stays null when no locale is set.
                            bufferrange.setCollator(collator);
                            break;
                        }
                    }
                    // Direction code 60 complements the element so an ascending key sort yields
                    // descending order for that column; columns beyond the direction list stay
                    // ascending.
                    if (l < j && ((Integer)collxnvector2.elementAt(l)).intValue() == 60) {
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
            // The input enumeration is released even if evaluating a row fails.
            collxnienumerator1.releaseResources();
        }
        sortispecification.sortGo();
        // After sorting, values come from the stored keys rather than re-evaluation, so evaluation
        // is switched off on these expressions.
        collxnIEnumerator collxnienumerator2 = collxnvector1.elements();
        while (collxnienumerator2.hasMoreElements()) {
            ((expInterface)collxnienumerator2.nextElement()).setEvaluate(false);
        }
        collxnienumerator2 = m_GroupBy.getSelectHavingExprs().elements();
        while (collxnienumerator2.hasMoreElements()) {
            ((expInterface)collxnienumerator2.nextElement()).setEvaluate(false);
        }
        return new setGroupByEnum(m_GroupBy, sortispecification);
    }
}
