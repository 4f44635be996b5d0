package com.taldevex.set;

import com.taldevex.btree.BtreeKey;
import com.taldevex.buffer.ByteStream;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.CastExpression;
import com.taldevex.exp.ColumnExpression;
import com.taldevex.exp.CompositeExpression;
import com.taldevex.exp.Expression;
import com.taldevex.qexp.JoinSpec;
import com.taldevex.sort.Sorter;

import java.text.Collator;

/**
 * The <code>SortSource</code> class sorts the rows of its input on
 * the items of a <code>JoinSpec</code> and iterates the result
 * through a <code>JoinEnumerator</code>.
 */

public class SortSource implements RowSet {

    // Attributes
    private RowSet input = null;
    private JoinSpec sortNode = null;

    // To create a SortSource we need a join spec and an input
    public SortSource(JoinSpec sortNode, RowSet input) {

        this.sortNode = sortNode;
        this.input = input;
    }

    public collxnIEnumerator open() throws dbexcpException {

        // This local shadows the field. It is the join's right list and only decides whether to
        // sort; rows come from this.input.
        collxnVector input = sortNode.getRight();

        // Sort the input only when there is something to sort on
        if (input != null && input.size() != 0 && !sortNode.isFlagged()) {

            // Keys follow items order. The first order entries of the pending list give each
            // item's direction, and later items take the ascending path.
            collxnVector items = sortNode.getCombined();
            int size = items.size();
            collxnVector ascending = sortNode.getPending();
            int order = 0;

            // With no pending list, order stays 0 and every item takes the ascending path, so
            // ascending is never dereferenced.
            if (ascending != null)
                order = ascending.size();

            // Get the appropriate row key generator
            Sorter sorter = CompositeExpression.createSorter(items, sortNode.getCounter());
            ByteStream buffer;
            Expression expr;

            Collator collator = sortNode.getCollator();

            // Iterate through the input and generate sort keys
            collxnIEnumerator cursor = this.input.open();

            // The input is released in finally, so it is also closed when evaluate or add throws.
            try {
                while (cursor.hasMoreElements()) {

                    cursor.nextElement();
                    BtreeKey key = new BtreeKey();
                    boolean nullable = false;
                    boolean collatable = false;
                    for (int counter = 0; counter < size; counter++) {

                        expr = (Expression) items.elementAt(counter);
                        expr.evaluate();
                        nullable = false;
                        collatable = false;

                        // Extract the buffer
                        buffer = expr.getValue().getBuffer();

                        // NULL values sort as a null range
                        if (buffer == null) {
                            buffer = ByteStream.nullRange();
                            nullable = true;
                        }

                        // Report collatable columns
                        if (expr instanceof ColumnExpression) {

                            collatable = true;

                            switch (((ColumnExpression) expr).getTypeCode()) {

                                // Only type codes 1, 12 and 40 receive the collator.
                                case 1:
                                case 12:
                                case 40:
                                    buffer.setCollator(collator);
                                    break;
                            }
                        }

                        // A zero order flag reverses the buffer
                        if (counter >= order || ((Integer) ascending.elementAt(counter)).intValue() != 0) {

                            // Copy the value unless it is a NULL value
                            if (!nullable && (collatable || expr instanceof CastExpression))
                                buffer = buffer.copy();
                        }
                        else {

                            // A reversed item with no collator is stored as resizedCopy(0). With a
                            // collator, a copy is marked reversed instead.
                            if (buffer.getCollator() == null)
                                buffer = buffer.resizedCopy(0);
                            else {

                                buffer = buffer.copy();
                                buffer.setReversed(true);
                            }
                        }

                        key.addItem(buffer);
                    }

                    sorter.add(key);
                }
            }
            finally {
                cursor.releaseResources();
            }

            // All keys must be added before sorting; JoinEnumerator then reads the sorted rows
            // from the sorter.
            sorter.sort();

            // Turn all of the item flags off
            collxnIEnumerator iterator = items.elements();

            // Flags on items and values are cleared only on the sorting path; the unsorted path
            // leaves them as they are.
            while (iterator.hasMoreElements())
                ((Expression) iterator.nextElement()).setFlagged(false);

            iterator = sortNode.getValues().elements();

            while (iterator.hasMoreElements())
                ((Expression) iterator.nextElement()).setFlagged(false);

            return new JoinEnumerator(sortNode, sorter);
        }

        // There is nothing to sort on, or the node is already flagged, so rows are joined straight
        // from the input in its own order.
        return new JoinEnumerator(sortNode, this.input);
    }
}
