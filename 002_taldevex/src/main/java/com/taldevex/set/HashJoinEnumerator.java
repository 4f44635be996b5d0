/*
 * Joins two row sources by hashing. For each row drawn from the plan's right source it builds a
 * key from the join key operands, probes the plan's hash build, and tests the join condition and
 * then the residual filter on each candidate. Rows are not returned as objects: a true
 * hasMoreElements leaves the joined values current on the row sources, and nextElement only clears
 * the match so the next call resumes probing. When the plan keeps unmatched rows, a driving row
 * with no match is returned once with the left source pinned, and it is unpinned on the following
 * call.
 */
package com.taldevex.set;

import com.taldevex.buffer.BufferPage;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnIntToIntHashtable;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.FilterExpr;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.DataValue;
import com.taldevex.exp.Operand;
import com.taldevex.hash.HashRow;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;

public class HashJoinEnumerator implements collxnIEnumerator {



    // These don't have to change.
    private HashJoinPlan plan = null;
    private JoinScanPlan joinPlan = null;
    private RowSource outerSource ;
    private RowSource innerSource;
    private FilterExpr joinCond;
    private FilterExpr filterCond;
    private collxnVector keys;
    private boolean keepUnmatched;

    private collxnIEnumerator  outerRows = null;
    private boolean repeatable = false;

    // These are adjusted as the cursor is used.
    private boolean matched = false;
    private boolean innerDone = false;
    private boolean outerMatched = false;
    private boolean rowLocked = false;

    // hash table specifics
    private HashJoinBuild hashTable = null;
    private collxnIEnumerator hashRows = null;
    private boolean firstProbe = true;
    private boolean hashEnabled = false;
    private collxnVector hashKeys = null;
    private int keyCount = 0;
    private collxnVector keyExprs = null;
    private collxnIntToIntHashtable columnMap = null;
    private boolean nullKey = false;
    private HashRow hashKey = null;

    public HashJoinEnumerator(HashJoinPlan plan)
            throws dbexcpException {
        this.plan = plan;
        this.outerSource = this.plan.getLeft() ;
        this.innerSource = this.plan.getRight() ;
        this.joinCond = this.plan.getLeftKeys();
        this.filterCond = this.plan.getRightKeys();
        this.keys = this.plan.getOutputColumns();
        // When hasOrder() is true, a driving row that matches nothing is still returned once by
        // hasMoreElements.
        this.keepUnmatched = this.plan.hasOrder();

        // Additional hashing parameters.
        hashTable = this.plan.getHashBuild();
        this.hashEnabled = this.plan.isHashed();
        this.hashKeys = this.plan.getJoinKeys();
        this.keyCount = this.hashKeys.size();
        this.keyExprs = this.plan.getFilters();
        this.columnMap = this.plan.getKeyIndex();

        transxnBase txn = currentTransaction();

        if (txn.isRepeatableReadOrHigher() && !txn.isSerializable())
        {
            this.repeatable = true;
        }

        // The driving rows come from innerSource (the plan's right side); each one is probed
        // against the hash build.
        outerRows = this.innerSource.openEnumerator();
    }

    public void reset()
            throws dbexcpException {
            transxnBase txn = currentTransaction();

        if (txn.isRepeatableReadOrHigher() && !txn.isSerializable())
        {
            this.repeatable = true;
        }
        this.outerRows = this.innerSource.openEnumerator();
        this.matched = false;
        this.innerDone = false;
        this.outerMatched = false;
        this.rowLocked = false;

        this.hashRows = null;
        this.firstProbe = true;
        this.nullKey = false;
        this.hashKey = null;

    }

    public boolean hasMoreElements()
            throws dbexcpException {
        // A match found earlier but not yet consumed by nextElement is reported again without
        // advancing.
        if (matched)
        {
            return ((true));
        }
        // The unmatched row returned last time left the left source pinned, so it is restored
        // before moving on.
        if (rowLocked)
        {
            // Non-joining row already returned.
            ((Pinnable)this.outerSource).unpin();
            rowLocked = false;
        }

        // innerDone true means the current driving row may still have hash candidates, so the loop
        // keeps probing that row before drawing another.
        while  (!matched && ((innerDone) || outerRows.hasMoreElements()))
        {
            if (!innerDone)
            {
                // Place next outer row on row source.
                outerRows.nextElement();

                innerDone = true;

                // Assemble key value or determine there is no value.
                nullKey = buildHashKey();

                // Probe the hash table with the key.
                if (!nullKey)
                {
                    // Only a complete, non-null key reaches the hash build; a null key skips
                    // probing, so that row can come out only through the unmatched branch.
                    hashTable.setBuildBuffer(hashKey);
                    hashRows = hashTable.openCursor();
                }
            }

            // Try to find a match on inner column list.
            while (!matched && !nullKey
                    && (((hashRows.hasMoreElements()))))
            {
                hashRows.nextElement();

                // Evaluate join condition per row.
                matched = (joinCond == null) || joinCond.evaluate();
            }

            // The outer row joins with at least one inner row.
            if (matched)
            {
                outerMatched = true;
                // A failing residual filter clears matched but keeps innerDone, so continue
                // resumes probing the same hash cursor; a passing filter leaves matched true and
                // ends the outer loop.
                if (filterCond != null)
                {
                    matched = filterCond.evaluate();
                }

                // Keep probing for the same outer row.
                continue;
            }
            // An outer row joins to no inner rows.
            else if (keepUnmatched && !outerMatched)
            {
                ((Pinnable)this.outerSource).pin();
                // The pin just taken is undone when the filter rejects the row, so only an
                // unmatched row that is actually returned stays pinned, flagged by rowLocked.
                if (filterCond != null)
                {

                    if (!filterCond.evaluate())
                    {
                        ((Pinnable)this.outerSource).unpin();
                    }
                    else
                    {
                        matched = true;
                        rowLocked = true;
                    }
                }
                else
                {
                     matched = true;
                     rowLocked = true;
                }
            }

            // Get ready for the next outer row.
            innerDone = false;
            // Cleared once per driving row so the unmatched check starts afresh for the next row.
            outerMatched = false;

        }

        return matched;
    }

    public Object nextElement()
            throws dbexcpException {

        // Only clears the match; the caller reads the current row from the row sources, and the
        // next hasMoreElements resumes from this point.
        matched = false;
        return null;
    }

    public void releaseResources()
            throws dbexcpException {
        // For each row source:
                outerRows.releaseResources();

                hashKey = null;

        hashTable.reset();
    }

    // Builds the hash key from the join key values; returns true when a key
    // value is null.
    public boolean buildHashKey()
            throws dbexcpException {

        // With no join keys nothing is built, hashKey is left as it is, and the method reports
        // that a key is usable.
        if ( keyCount == 0)
        {
            return false;
        }

        hashKey = new HashRow(keyCount);


        for ( int i = 0; i < keyCount; i++ )
        {
            Operand op1 = (Operand)hashKeys.elementAt(i);

            op1.compute();

            DataValue dataValue = op1.getValue();

            BufferPage val = dataValue.getBuffer();

            // A missing or null key value means no equality match is possible. For example, with
            // keys (5, null) the loop stops at i = 1, clears hashKey and returns true.
            if ( val == null)
            {
                hashKey = null;
                return true;
            }
            else if ((val.isNull()))
            {
                hashKey = null;
                return true;
            }

            if (dataValue.isCharacter())
            {
                // Character key values are flagged for trailing trim and given the value's own
                // collator before being stored at position i.
                val.setTrimTrailing(true);
                val.setCollator(dataValue.getCollator());

            }
            hashKey.setValue(val,i);
        }
        return false;
    }

    private transxnBase currentTransaction()
    {
        return transxnManager.getTxnManager().getCurrentTransaction();
    }
}
