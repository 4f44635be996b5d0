/*
 * Holds the matching state of one query block: item expressions with their source tokens, one
 * Integer per item that is compared with index column nullability, the select and order item
 * lists, a collator and a few flags. checkMatch first calls matchColumns to test the index's
 * leading columns against the items, then, for exact matches, resolves the select outputs through
 * resolveOutputs and hands the extra ones to JoinSpec.consumeMatches. resolveItem maps each select
 * item to an expression, either by its Integer position in the query block or directly.
 * captureBuffers snapshots the buffers of literal select items, and resolveOutputs puts them back
 * by position, so both need setOrderAndSelectItems to have run first.
 */
package com.taldevex.qexp;

import com.taldevex.buffer.ByteStream;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.IndexDef;
import com.taldevex.def.TableDef;
import com.taldevex.exp.ColumnExpression;
import com.taldevex.exp.Expression;
import com.taldevex.exp.LiteralExpression;
import com.taldevex.parse.parseToken;
import com.taldevex.ref.ColumnRef;
import com.taldevex.ref.RowHandle;
import com.taldevex.set.GroupSource;
import com.taldevex.set.RowSet;

import java.text.Collator;

/**
 * Information kept for a query block: its items with their tokens and
 * index flags, the order and select items, the collator and a few flags.
 */
public class QueryBlockContext {

    /** the query block this context belongs to */
    private QueryNodeBase queryBlock;

    /**
     * Parallel to tokens when filled through addItem. setItems and setItemAt replace items alone
     * and leave tokens as they were.
     */
    private collxnVector items;
    /**
     * One Integer per item position; matchColumns compares entry ix with the nullability of index
     * column ix.
     */
    private collxnVector indexes;
    private collxnVector tokens;
    private Collator collator;
    /**
     * When true, checkMatch also checks select items past the item count.
     */
    private boolean exactMatch;
    private collxnVector orderItems;
    /**
     * Null until setOrderAndSelectItems runs. resolveOutputs, captureBuffers and an exact
     * checkMatch all dereference it.
     */
    private collxnVector selectItems;

    /* buffers captured for literal select items */
    private collxnVector bufferOverrides = null;

    private boolean hasAggregates = false;
    private boolean hasGroupBy = false;
    private boolean useDirectObjects = false;
    /**
     * Starts at 1 and changes only through setSequenceNumber.
     */
    private long sequenceNumber = 1;

    /**
     * Only items, indexes and tokens are created here; the order and select lists stay null.
     */
    public QueryBlockContext(QueryNodeBase block, boolean exact) {
        queryBlock = block;
        exactMatch = exact;
        items = new collxnVector();
        indexes = new collxnVector();
        tokens = new collxnVector();
    }

    /**
     * Wraps a row set with this context.
     */
    public RowSet wrapFilter(RowSet g) {
        // The returned GroupSource holds this context, so later changes to it are seen through the
        // wrapper.
        return new GroupSource(this, g);
    }

    public final boolean isExactMatch() {
        return exactMatch;
    }

    public final collxnVector getItems() {
        return items;
    }

    public final void setItems(collxnVector list) {
        items = list;
    }

    /**
     * An out-of-range position gives null instead of failing; with three items, ix 3 or -1 returns
     * null.
     */
    public final Expression getItemAt(int ix) {
        if ((ix >= 0) && (ix < items.size()))
            return (Expression)items.elementAt(ix);
        return null;
    }

    public final collxnVector getTokens() {
        return tokens;
    }

    public final QueryNodeBase getQueryBlock() {
        return queryBlock;
    }

    public final collxnVector getOrderItems() {
        return orderItems;
    }

    public final collxnVector getIndexes() {
        return indexes;
    }

    public final collxnVector getSelectItems() {
        return selectItems;
    }

    public boolean hasAggregates() {
        return hasAggregates;
    }

    public boolean hasGroupBy() {
        return hasGroupBy;
    }

    public boolean useDirectObjects() {
        return useDirectObjects;
    }

    public void setUseDirectObjects(boolean value) {
        useDirectObjects = value;
    }

    public void setHasAggregates(boolean hasIt) {
        hasAggregates = hasIt;
    }

    public void setHasGroupBy(boolean hasIt) {
        hasGroupBy = hasIt;
    }

    public final void setOrderAndSelectItems(collxnVector vOrder, collxnVector vSelect) {
        orderItems = vOrder;
        selectItems = vSelect;
    }

    public void setIndexes(collxnVector v) {
        indexes = v;
    }

    public final void addIndex(int index) {
        // Boxed, because matchColumns reads entries back with intValue().
        indexes.addElement(new Integer(index));
    }

    /**
     * Adds to both lists at once, so the item and its token share the same position.
     */
    public void addItem(Object ref, parseToken ptSource) {
        items.addElement(ref);
        tokens.addElement(ptSource);
    }

    public void setItemAt(Object seq, int index) {
        items.setElementAt(seq, index);
    }

    public void setCollator(Collator text) {
        collator = text;
    }

    public Collator getCollator() {
        return collator;
    }

    public long getSequenceNumber() {
        return sequenceNumber;
    }

    public void setSequenceNumber(long ix) {
        sequenceNumber = ix;
    }

    /**
     * Resolves each select item in order. Where captureBuffers stored a buffer at the same
     * position, that copy replaces the value's buffer, so literal outputs keep the bytes captured
     * earlier.
     */
    public collxnVector resolveOutputs()
      throws dbexcpException {

        int len = selectItems.size();
        collxnVector selexps = new collxnVector(len);

        for (int ix = 0; ix < len; ix++) {
            Expression exp = resolveItem(selectItems.elementAt(ix));
            
            // Null either when captureBuffers never ran or when it found no literal items.
            if (bufferOverrides != null) {
                ByteStream cache = (ByteStream)bufferOverrides.elementAt(ix);
                if (cache != null) {
                    exp.getValue().setBuffer(cache);
                }
            }          
            selexps.addElement(exp);
        }
        return selexps;
    }

    /**
     * Builds one entry per select item, in select order: a copy of the buffer for a literal and
     * null for anything else. This keeps positions aligned with resolveOutputs' loop.
     */
    public void captureBuffers()
      throws dbexcpException {

        boolean useCache = false;
        bufferOverrides = new collxnVector(selectItems.size());

        for (collxnIEnumerator e = selectItems.elements(); e.hasMoreElements();) {

            Expression item = resolveItem(e.nextElement());
            if (item instanceof LiteralExpression) {
                useCache = true;
                // cloneRange().copy() stores a separate copy, so later writes to the literal's own
                // buffer do not reach the capture.
                bufferOverrides.addElement(item.getBuffer().cloneRange().copy());
            }
            else {
                bufferOverrides.addElement(null);
            }
        }
        // With no literal at all, the list is dropped, so resolveOutputs skips the per-item
        // lookup.
        if (!useCache) {
            bufferOverrides = null;
        }
    }

    /**
     * Returns the expression for an item: the item itself when direct objects
     * are used and it is no index, else the query block's expression at the
     * item's index.
     */
    public Expression resolveItem(Object seq)
      throws dbexcpException {

        int index;
        Expression exp;

        // An Integer is always read as a position, even in direct mode. For example, seq 2 yields
        // element 2 of queryBlock.getExpressions(). Without direct mode, any other object fails
        // the cast to Integer.
        if ((! useDirectObjects) || (seq instanceof Integer)) {
            index = ((Integer)seq).intValue();
            exp = (Expression)queryBlock.getExpressions().elementAt(index);
        }
        else {
            exp = (Expression)seq;
        }
        return exp;
    }

    /**
     * Tells whether the index matches the items for the given row handle
     * and, for exact matches, also the further select items.
     */
    public boolean checkMatch(IndexDef index, RowHandle ref)
      throws dbexcpException {

        // With no items, match stays true and only the exact-match step can reject.
        boolean match = true;
        int limit = items.size();            

        /* items against the index's leading columns */
        if (limit > 0) {             
            match = matchColumns(items, indexes, index, ref);
        }
        if (!match) {
            return false;
        }

        // Runs only for exact matches with more select items than items. The item count is passed
        // to consumeMatches as both of its trailing arguments.
        if (exactMatch && (selectItems.size() > limit)) {
            collxnVector parents = resolveOutputs();
            match = JoinSpec.consumeMatches(parents, index, ref, limit, limit);            
        }
        return match;
    }

    /**
     * Tells whether the leading columns of the index are the given column
     * items of the row handle, with the per-column values in
     * <code>indexes</code>.
     */
    public static boolean matchColumns(collxnVector items, 
                                        collxnVector indexes, 
                                        IndexDef index, 
                                        RowHandle ref)
      throws dbexcpException {

        // Needs indexes to hold at least one entry per item. Index columns beyond the item count
        // are not checked.
        ColumnRef cref;
        boolean match = true;
        int columns = index.getColumnCount();
        int limit = items.size();

        // For example, an index of 2 columns against 3 items fails at once.
        if (columns < limit) {
            /* fewer index columns than items */
            return false;
        }

        /* compare position by position */
        TableDef table = index.getTable();
        // Stops at the first mismatch. Each position needs a ColumnExpression item whose column is
        // the same object as index column ix found in the index's table, whose table is the very
        // RowHandle given, and whose indexes entry equals that column's nullability.
        for (int ix = 0; ix < limit; ix++) {

            Expression item = (Expression)items.elementAt(ix);
            if (! (item instanceof ColumnExpression)) {
                match = false;
                break;
            }
            cref = ((ColumnExpression)item).getColumnRef();
            
            /* same column instance and same row handle */
            if ( ( table.findColumnById(index.getColumnId(ix)) != 
                   cref.getColumn()) ||
                 (ref != cref.getTable())) {
                match = false;
                break;
            }
            if (index.getColumnNullability(ix)
                != ((Integer)indexes.elementAt(ix)).intValue()) {
                match = false;
                break;
            }
        }
        return match;
    }
}
