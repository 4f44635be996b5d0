/*
 * Scans a table, optionally positioned by an index key list built from the plan's key expressions,
 * and yields the rows that stay within the stop test and pass both filters. The constructor and
 * reset build the key list with fillKeyList, attach it to the table and open a TableCursor; a null
 * key makes the range empty, and then no cursor is opened. hasMoreElements advances the cursor and
 * leaves the qualifying row current. nextElement applies the plan's cached command to that row
 * and, for ordered plans, marks the cursor dirty. NestedLoopEnumerator also calls releaseCursor
 * directly under repeatable read.
 */
package com.taldevex.set;

import com.taldevex.btree.BTreeTuple;
import com.taldevex.buffer.BufferPage;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.CachedCommand;
import com.taldevex.command.FilterExpr;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.IndexDescriptor;
import com.taldevex.datatype.DataValue;
import com.taldevex.datatype.NumericValue;
import com.taldevex.exp.Operand;
import com.taldevex.exp.OuterRowEntry;
import com.taldevex.ref.TableRef;
import com.taldevex.table.TableCursor;

import java.text.Collator;

// Enumerates the rows of a table scan, optionally restricted by index keys.
public class LikeScanCursor implements collxnIEnumerator {
    // These don't change after construction.
    private LikeScanNode plan;
    private TableRef table;
    private IndexDescriptor columns;
    private collxnVector keyExprs;
    private FilterExpr lowerBound;
    private FilterExpr upperBound;
    private int columnCount;
    private FilterExpr filter;
    private FilterExpr extraFilter;
    private boolean localeSensitive;
    private boolean ordered;

    private CachedCommand scanInfo = null;
    private int scanOffset = 0;

    private TableCursor cursor = null;
    private boolean emptyRange = false;
    private boolean pending = false;
    private boolean skipped = false;
    private boolean distinctKeys = false;

    private BTreeTuple keyList = null;
    public LikeScanCursor(LikeScanNode plan)
            throws dbexcpException {

                // Initialize read only attributes.
        this.plan = plan;
        table= this.plan.getTable();
        columns= this.plan.getIndexDescriptor();
        keyExprs= this.plan.getRows();
        // Field names differ from the plan getters: lowerBound holds getStopKeys() and acts as the
        // stop test, upperBound holds getFieldKeys(), and filter and extraFilter hold getLower()
        // and getUpper().
        lowerBound = this.plan.getStopKeys();
        upperBound = this.plan.getFieldKeys();
        columnCount = this.plan.getPosition();
        filter = this.plan.getLower();
        extraFilter = this.plan.getUpper();
        distinctKeys = this.plan.isPrefixOnly();
        // localeSensitive switches on the numeric key branches in fillKeyList; it depends only on
        // the kind of the index owner.
        localeSensitive = (columns.getOwner().getKind() == 2);
        ordered = this.plan.isOrdered();

        scanInfo = this.plan.getHandler();
        scanOffset = this.plan.getCount();

       // With no key expressions the table is given no key list, and the cursor is opened without
       // one.
       if ((keyExprs== null) || (keyExprs.size() == 0))
        {
            table.setIndex((BTreeTuple)null);
        }
        else
        {
            keyList = new BTreeTuple();
            // emptyRange is true when a key value is null, and then no cursor is opened.
            // hasMoreElements tests emptyRange before touching the cursor, so a null cursor is
            // never used.
            emptyRange = this.fillKeyList(keyExprs, columnCount, keyList, columns,
                                    localeSensitive);
            table.setIndex(keyList);
        }
        if (!emptyRange)
        {
            cursor = (TableCursor)table.openRows();
        }

    }

    public void reset()
            throws dbexcpException {

                // Initialize mutable attributes.
        emptyRange = false;
        skipped = false;
        pending = false;

       if ((keyExprs== null) || (keyExprs.size() == 0))
        {
            table.setIndex((BTreeTuple)null);
        }
        else
        {
            // The key list built in the constructor is already attached to the table, so it is
            // cleared and refilled in place; a new one is made and attached only when none exists
            // yet.
            if (keyList != null)
            {
                keyList.reset();
            }
            else
            {
                keyList = new BTreeTuple();
                table.setIndex(keyList);
            }
            emptyRange = this.fillKeyList(keyExprs, columnCount, keyList, columns,
                                    localeSensitive);
        }
        if (!emptyRange)
        {
            // A fresh cursor is opened on each reset unless the new keys give an empty range.
            cursor = (TableCursor)table.openRows();
        }

    }

    public boolean hasMoreElements()
            throws dbexcpException {

        // Loops until one row qualifies or the range ends. Rows failing the filters are passed
        // over, and pending caches a found row across repeated calls.
        while (!pending && !emptyRange && cursor.hasMoreElements())
        {

            cursor.nextElement(); // Scan the next row.

            if(distinctKeys && skipped)
            {
                skipped = false;
            }
             // Check this row against the current range bounds.
            else if (lowerBound != null)
            {
                // The stop test ends the scan for good: once it fails, emptyRange stays true and
                // later calls return false until reset.
                emptyRange = !lowerBound.evaluate();
            }

            // If it's within range, then apply all filters.
            pending = !emptyRange
                    && ((filter == null) || filter.evaluate())
                    && ((extraFilter == null) || extraFilter.evaluate());
        }
        return pending;
    }

    public Object nextElement()
            throws dbexcpException {

        // If we must apply a cached command, then do it now.
        if ((getScanInfo() != null) && (scanOffset >= 0))
        {
            getScanInfo().apply(table, scanOffset);
        }

        // If we must release the cursor in between rows, then do it now.
        if (ordered)
        {
            // releaseCursor only marks the cursor dirty; the cursor stays in place for the next
            // hasMoreElements.
            releaseCursor();
        }
        pending = false;
        return null;
    }

    public void releaseResources()
            throws dbexcpException {

        if (cursor != null)
        {
            cursor.releaseResources();
        }
    }

    public void releaseCursor()
    {

        if (cursor != null)
        {
            cursor.markDirty();
        }
    }

    public CachedCommand getScanInfo()
    {
        return scanInfo;
    }

    public TableRef getTable()
        {
            return table;
        }

    // Fills the key list from the key expressions; returns true when a null
    // key leaves the range empty.
    public static boolean fillKeyList(collxnVector keyExprs,
            int effectiveKeys,
            BTreeTuple index,
            IndexDescriptor columns,
            boolean localeSensitive)
            throws dbexcpException {
        boolean nullKey = false;
        BufferPage key = null;
        collxnIEnumerator iter = keyExprs.elements();

        // c is the index column position of the current expression and rises by one per key added,
        // so the order of keyExprs must follow the index column order.
        int c = 0;

        while (iter.hasMoreElements())
        {
            Operand keyExpr = (Operand)iter.nextElement();
                    keyExpr.compute();
                    DataValue dataValue = keyExpr.getValue();

                    if (dataValue.isNull())
                    {
                        // A null from an OuterRowEntry is kept as a key; any other null stops the
                        // fill at once, with the list partly built, and returns true. Example:
                        // keys (7, null) add 7 at c = 0 and stop at c = 1.
                        boolean wca = (keyExpr instanceof OuterRowEntry);

                        // Outer row entries keep their null keys.
                        if (wca)
                        {
                            index.addKey(dataValue.getBuffer());
                        }
                        else
                        {
                            nullKey = true;
                            break;
                        }
                    }
                    else
                    {
                        key = dataValue.getBuffer();

                        // Numeric columns are keyed by their value.
                        if (localeSensitive && (columns.getColumnType(c) == 4))
                        {
                            // These three branches add the value through NumericValue as an int,
                            // short or long, chosen by the column type code, so dataValue must be
                            // a NumericValue there.
                            index.addNumericKey(((NumericValue)dataValue).intValue());
                        }
                        else if (localeSensitive && (columns.getColumnType(c) == 5))
                        {
                            index.addNumericKey(((NumericValue)dataValue).shortValue());
                        }
                        else if (localeSensitive && (columns.getColumnType(c) == 9))
                        {
                            index.addNumericKey(((NumericValue)dataValue).longValue());
                        }
                        else
                        {
                            boolean copyKey = false;
                            boolean collateKey = false;

                            // Only columns with sort order 0 are copied or collated; for any other
                            // sort order the buffer from the value is added unchanged.
                            if (columns.getSortOrder(c) == 0)
                            {
                                // Character columns with a locale collator.
                                if ((columns.getLocale() != null)
                                        && (Collator.getInstance(columns.getLocale()) != null))
                                {
                                    // Collation applies only to these three column type codes, and
                                    // only when the index has a locale; every other type with sort
                                    // order 0 takes the copy path.
                                    switch (columns.getColumnType(c))
                                    {
                                        case 1:
                                        case 12:
                                        case 40:
                                            collateKey = true;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                if (!collateKey)
                                {
                                    copyKey = true;
                                }
                            }

                            if (copyKey)
                            {
                                if ((columns.getCollationMode() == 43)
                                        && (columns.getColumnType(c) == 12))
                                {
                                    key = key.resizeCopy(1);
                                }
                                else
                                {
                                    key = key.resizeCopy(0);
                                }
                            }
                            else if (collateKey)
                            {
                                key = key.duplicate();
                                key.setDescending(true);
                            }

                            index.addKey(key);
                        }
                    }

                    // Advance current position.
                    c++;

        }
        // True tells the caller the range is empty; false means every expression was added,
        // including nulls from outer row entries.
        return nullKey;

    }
}
