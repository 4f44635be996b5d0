/*
 * Produces grouped rows for a GROUP BY. When the specification says the input is already ordered,
 * it groups straight off the child cursor. Otherwise it drains the child, builds one sort tuple
 * per row from the group expressions, sorts the tuples externally and groups the sorted stream.
 * The widest size and precision seen for each expression are written back to the expressions
 * before the GroupedCursor reads them.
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
import com.taldevex.qexp.GroupBySpecification;
import com.taldevex.sort.ExternalSorter;
import com.taldevex.sort.Sorter;

public class GroupedSetNode
    implements RowSource, PlanVisitable
{

    public GroupedSetNode(GroupBySpecification spec, RowSource child)
    {
        this.child = null;
        this.spec = null;
        buffer = null;
        this.spec = spec;
        this.child = child;
    }

    public collxnIEnumerator openCursor()
        throws dbexcpException
    {
        if(spec.isPresorted())
            return new GroupedCursor(spec, child);
        int i = 0;
        collxnVector groupFlags = spec.getGroupOrderFlags();
        collxnVector keys = spec.getGroupKeys();
        // keys holds every grouped expression; the first getKeyCount() of them become tuple fields
        // and the rest go to the trailing buffer. For example, 5 expressions with a key count of 3
        // give a buffer of capacity 2.
        int bufferStart = keys.size();
        i = spec.getKeyCount();
        // Values beyond the key columns are carried along as trailing fields
        if(bufferStart > i)
            buffer = new collxnVector(bufferStart - i);
        Sorter sorter = ExternalSorter.createGroupSorter(spec.getSortContext(), spec.getSortOptions(), spec.getGroupOptions());
        int sizes[] = new int[bufferStart];
        int precisions[] = new int[bufferStart];
        collxnIEnumerator e = child.openCursor();
        try
        {
            while(e.hasMoreElements())
            {
                e.nextElement();
                BTreeTuple row = new BTreeTuple(i);
                // The single buffer vector is emptied before each row is filled.
                if(buffer != null)
                    buffer.setSize(0);
                collxnIEnumerator ai1 = groupFlags.elements();
                collxnIEnumerator ei = keys.elements();
                int k = 0;
                while(ei.hasMoreElements()) 
                {
                    Object key = ei.nextElement();
                    Operand basicValue = spec.resolveExpression(key);
                    basicValue.evaluate();
                    DataValue dv = basicValue.getValue();
                    boolean dvCreated = false;
                    BufferPage dataBp = dv.getBuffer();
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
                    // A flag of 0 marks a descending key. The flag enumerator only advances while
                    // k is below the flag count, so keys past the flags sort ascending. Ascending
                    // key fields from column or cast expressions whose value already had a buffer
                    // are stored through copy().
                    if(groupFlags.size() > k && ((Integer)ai1.nextElement()).intValue() == 0)
                    {
                        if(dataBp.getComparator() == null)
                            dataBp = dataBp.invertedCopy(0);
                        else
                        {
                            dataBp = dataBp.copy();
                            dataBp.setDescending(true);
                        }
                    } else
                    if(k < i && !dvCreated && ((basicValue instanceof ColumnExpression) || (basicValue instanceof CastExpression)))
                        dataBp = dataBp.copy();
                    // Key fields go into the tuple and the rest into the trailing buffer, which is
                    // attached to the tuple after the loop.
                    if(k < i)
                        row.addField(dataBp);
                    else
                        buffer.addElement(dataBp);
                    // Keeps the largest size and precision per expression over all rows; for
                    // example, sizes 3, 7 and 5 leave 7.
                    if(basicValue.getValue().getSize() > sizes[k])
                        sizes[k] = basicValue.getValue().getSize();
                    if(basicValue.getValue().getPrecision() > precisions[k])
                        precisions[k] = basicValue.getValue().getPrecision();
                    k++;
                }
                if(buffer != null)
                    row.setTrailingFields(buffer);
                sorter.add(row);
            }

        }
        finally
        {
            // Releasing in finally frees the child cursor even when evaluation or sorter.add
            // throws.
            e.releaseResources();
        }
        sorter.sort();
        // Writes the widest size and precision back and clears the evaluated flag, so the
        // expressions are recomputed when the grouped cursor reads the sorted rows.
        collxnIEnumerator iterator = keys.elements();
        for(int k = 0; iterator.hasMoreElements();)
        {
            Object key = iterator.nextElement();
            Operand basicValue = spec.resolveExpression(key);
            basicValue.getValue().setSize(sizes[k]);
            basicValue.getValue().setPrecision(precisions[k]);
            basicValue.setEvaluated(false);
            k++;
        }

        return new GroupedCursor(spec, sorter);
    }

    public void pushDown(PlanVisitor visitor)
        throws dbexcpException
    {
        ((PlanVisitable)child).pushDown(visitor);
        visitor.visitGrouping(spec);
    }

    private RowSource child;
    private GroupBySpecification spec;
    private collxnVector buffer;
}
