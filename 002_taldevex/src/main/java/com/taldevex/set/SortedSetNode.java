/*
 * Produces ordered rows for an ORDER BY. With no sort keys, or an input already marked sorted, it
 * reads the child directly. Otherwise it drains the child, turns each row into a tuple of
 * evaluated ORDER BY values, sorts the tuples externally and serves them through a SortedCursor.
 * pushDown visits the child before the sort specification.
 */
package com.taldevex.set;

import com.taldevex.btree.BTreeTuple;
import com.taldevex.buffer.BufferPage;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.DataValue;
import com.taldevex.exp.CastExpression;
import com.taldevex.exp.ColumnExpression;
import com.taldevex.exp.Operand;
import com.taldevex.optimizer.PlanVisitor;
import com.taldevex.qexp.SortSpecification;
import com.taldevex.sort.ExternalSorter;
import com.taldevex.sort.Sorter;

public class SortedSetNode
    implements RowSource, PlanVisitable
{

    public SortedSetNode(SortSpecification setSpec, RowSource child)
    {
        this.child = null;
        this.setSpec = null;
        this.setSpec = setSpec;
        this.child = child;
    }

    public collxnIEnumerator openCursor()
        throws dbexcpException
    {
        collxnVector keys = setSpec.getSortKeys();
        // Neither case needs sorting, so the cursor wraps the child itself.
        if(keys == null || keys.size() == 0 || setSpec.isSorted())
            return new SortedCursor(setSpec, child);
        collxnVector orderBy = setSpec.getOrderByExpressions();
        int indexStart = orderBy.size();
        int fieldsWidth = setSpec.getKeyWidth();
        // Ascending flags line up with orderBy by index; expressions past the end of the list, or
        // all of them when it is null, sort ascending.
        collxnVector ascFlags = setSpec.getAscendingFlags();
        int ascFlagsCount = 0;
        if(ascFlags != null)
            ascFlagsCount = ascFlags.size();
        Sorter sorter = ExternalSorter.createSorter(orderBy, setSpec.getSortContext(), setSpec.getSortOptions());
        collxnIEnumerator e = child.openCursor();
        try
        {
            while(e.hasMoreElements())
            {
                e.nextElement();
                // Tuple width comes from getKeyWidth, while indexStart fields are added, one per
                // ORDER BY expression.
                BTreeTuple row = new BTreeTuple(fieldsWidth);
                for(int i = 0; i < indexStart; i++)
                {
                    Operand indexExp = (Operand)orderBy.elementAt(i);
                    indexExp.evaluate();
                    DataValue dv = indexExp.getValue();
                    boolean dvCreated = false;
                    BufferPage dataBp = dv.getBuffer();
                    // A value without a buffer gets an empty one, and dvCreated then keeps that
                    // fresh page from being copied.
                    if(dataBp == null)
                    {
                        dataBp = BufferPage.createEmpty();
                        dvCreated = true;
                    }
                    if(dv.hasComparator())
                    {
                        dataBp.setComparatorEnabled(true);
                        dataBp.setComparator(dv.getComparator());
                    }
                    // A flag of 0 marks a descending key
                    if(i < ascFlagsCount && ((Integer)ascFlags.elementAt(i)).intValue() == 0)
                    {
                        // Without a comparator the bytes are inverted; with one, the page is
                        // copied and flagged descending.
                        if(dataBp.getComparator() == null)
                            dataBp = dataBp.invertedCopy(0);
                        else
                        {
                            dataBp = dataBp.copy();
                            dataBp.setDescending(true);
                        }
                    } else
                    if(!dvCreated && ((indexExp instanceof ColumnExpression) || (indexExp instanceof CastExpression)))
                        dataBp = dataBp.copy();
                    // Fields from column or cast expressions reach here through copy(), because
                    // their page came from the expression's value, which is evaluated again for
                    // the next row.
                    row.addField(dataBp);
                }

                sorter.add(row);
            }

        }
        finally
        {
            // Released in finally so the child cursor is freed even if evaluation or sorter.add
            // throws.
            e.releaseResources();
        }
        sorter.sort();
        // Clearing the evaluated flags on the ORDER BY and select expressions makes them recompute
        // when the sorted cursor reads rows.
        collxnIEnumerator bpe = orderBy.elements();
        while(bpe.hasMoreElements())
            ((Operand)bpe.nextElement()).setEvaluated(false);

        collxnIEnumerator bpe2 = setSpec.getExpressions().elements();
        while(bpe2.hasMoreElements())
            ((Operand)bpe2.nextElement()).setEvaluated(false);

        return new SortedCursor(setSpec, sorter);
    }

    public void pushDown(PlanVisitor visitor)
        throws dbexcpException
    {
        ((PlanVisitable)child).pushDown(visitor);
        visitor.visitSort(setSpec);
    }

    private RowSource child;
    private SortSpecification setSpec;
}
