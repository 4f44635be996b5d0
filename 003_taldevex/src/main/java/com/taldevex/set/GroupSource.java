package com.taldevex.set;

import com.taldevex.btree.BtreeKey;
import com.taldevex.buffer.ByteStream;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.ColumnExpression;
import com.taldevex.exp.CastExpression;
import com.taldevex.exp.CompositeExpression;
import com.taldevex.exp.Expression;
import com.taldevex.qexp.QueryBlockContext;
import com.taldevex.sort.Sorter;

import java.text.Collator;

/**
 * The <code>GroupSource</code> class sorts the rows of its input on
 * the select items and iterates the result through a
 * <code>ProjectionEnumerator</code>.
 */

public class GroupSource implements RowSet {

    /**
     * Attributes
     */
    private RowSet input = null;
    private QueryBlockContext groupNode = null;
    private collxnVector extraColumns = null;

    /**
     * To create a GroupSource we need a query block and an input
     *
     * @param groupNode the query block
     * @param input input row set
     */
    public GroupSource(QueryBlockContext groupNode, RowSet input) {
        this.groupNode = groupNode;
        this.input = input;
    }

    /**
     * Creates a <code>collxnIEnumerator</code> to iterate through
     * a row set.
     *
     * @return an iterator for the SQL query field
     * @exception dbexcpException an error occurred
     */
    public collxnIEnumerator open() throws dbexcpException {

        // A ProjectionEnumerator suffices when aggregation is done
        if (groupNode.hasAggregates())
            return new ProjectionEnumerator(groupNode, input);

        // This is the list of items that will be selected
        collxnVector items = groupNode.getSelectItems();
        int size = items.size();

        // Obtain the list of row ordering flags
        collxnVector indexes = groupNode.getIndexes();

        // Number of items that go into the sort key
        int base = 0;

        // base is the number of leading select items placed in the key. Example: 5 select items
        // with 3 entries in getItems give base 3, so items 3 and 4 fill extraColumns slots 0 and
        // 1.
        if (groupNode.isExactMatch())
            base = size;
        else {

            collxnVector all = groupNode.getItems();
            base = all.size();
        }

        if (size > base) {

            // setSize fills the vector with nulls so setElementAt can address each slot. The same
            // vector is refilled for every row.
            extraColumns = new collxnVector(size - base);
            extraColumns.setSize(size - base);
        }

        Sorter sorter = CompositeExpression.createSorter(
          groupNode.resolveOutputs(), groupNode.getSequenceNumber());

        // Track the largest length and scale of each column
        int[] widths = new int[size];
        int[] scales = new int[size];

        // Iterate through the input and generate sort keys
        collxnIEnumerator iterator, position;
        ByteStream buffer;
        Object table;
        Expression expr;

        // Collator for character columns
        Collator collator = groupNode.getCollator();

        collxnIEnumerator cursor = input.open();

        int col;
        try {
            while (cursor.hasMoreElements()) {

                cursor.nextElement();
                BtreeKey key = new BtreeKey();
                // position walks the ordering flags alongside the items. Items beyond the end of
                // indexes take the ascending path.
                position = indexes.elements();
                iterator = items.elements();
                col = 0;
                boolean nullable = false;
                boolean collatable = false;
                while (iterator.hasMoreElements()) {

                    // Work with the item immediately
                    table = iterator.nextElement();

                    // Evaluate the expression
                    expr = groupNode.resolveItem(table);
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

                    ColumnExpression sample = null;

                    // Report collatable columns
                    if (expr instanceof ColumnExpression) {

                        collatable = true;
                        sample = (ColumnExpression) expr;
                    }
                    else
                        sample = CompositeExpression.findColumn(expr);

                    if (sample != null) {

                        switch (sample.getTypeCode()) {

                            case 1:
                            case 12:
                            case 40:
                                buffer.setCollator(collator);
                                break;
                        }
                    }

                    // A zero order flag reverses the buffer
                    if (indexes.size() > col && ((Integer) position.nextElement()).intValue() == 0) {

                        if (buffer.getCollator() == null)
                            buffer = buffer.resizedCopy(0);
                        else {

                            buffer = buffer.copy();
                            buffer.setReversed(true);
                        }
                    }
                    else {

                        if (!nullable && (collatable || expr instanceof CastExpression))
                            buffer = buffer.copy();
                    }

                    // When base is at least size, every item goes into the key and extraColumns is
                    // never created.
                    if (col < base)
                        key.addItem(buffer);
                    else extraColumns.setElementAt(buffer, col - base);

                    if (expr.getValue().getLength() > widths[col])
                        widths[col] = expr.getValue().getLength();

                    if (expr.getValue().getScale() > scales[col])
                        scales[col] = expr.getValue().getScale();

                    col++;
                }

                // The extra columns are packed into the key after its items, so they travel with
                // each sorted row.
                if (extraColumns != null)
                    key.packItems(extraColumns);

                sorter.add(key);
            }
        }
        finally {
            // The input is released even when evaluation or sorter.add throws.
            cursor.releaseResources();
        }

        sorter.sort();

        iterator = items.elements();
        col = 0;

        while (iterator.hasMoreElements()) {

            expr = groupNode.resolveItem(iterator.nextElement());
            // This runs only after every row has been read, so each item describes the widest
            // value seen.
            expr.getValue().setLength(widths[col]);
            expr.getValue().setScale(scales[col]);

            // Turn off all of the item flags
            expr.setFlagged(false);

            col++;
        }

        return new ProjectionEnumerator(groupNode, sorter);
    }
}
