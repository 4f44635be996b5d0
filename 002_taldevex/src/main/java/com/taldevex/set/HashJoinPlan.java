/*
 * Holds a hash join's settings. When opened, it builds the hash table and returns either a
 * HashJoinEnumerator or, if the build gave up, a nested loop enumerator. The constructor creates a
 * HashJoinBuild over the left scan. For hashed joins it also indexes the column join keys by a
 * combined table and column id. setExecutor must be called before any open whose build gives up,
 * since that path reads the join plan from the executor.
 */
package com.taldevex.set;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnIntToIntHashtable;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.FilterExpr;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.ColumnExpression;
import com.taldevex.exp.Operand;
import com.taldevex.optimizer.NestedLoopJoinPlan;
import com.taldevex.ref.ColumnReference;
import com.taldevex.session.sessionManager;

/**
 * This class is responsible for creating a hash join operation.
 *
 */

public class HashJoinPlan extends AbstractSetNode {
    // cached enumerator (for reset)
    private HashJoinEnumerator joinCursor = null;

    // execution state
    private collxnVector outputColumns;
    private collxnVector joinKeys;
    /**
     * Keyed by (fetch count << 20) + column id, with the key's position in joinKeys as the value.
     * It stays null unless the join is hashed and at least one key is a ColumnExpression.
     */
    private collxnIntToIntHashtable keyIndex = null;
    private collxnVector filters = null;
    private boolean hashed = false;
    private NestedLoopJoinPlan executor = null;
    private HashJoinBuild hashBuild = null;

    public HashJoinPlan( RowSource leftScan,
                         FilterExpr leftFilter,
                         FilterExpr rightFilter,
                         collxnVector outputColumns,
                         collxnVector innerColumns,
                         boolean hashed,
                         collxnVector joinKeys,
                         collxnVector filters,
                         long memory,
                         int rowSize,
                         int percent)
        throws dbexcpException {

        super(leftScan, leftFilter, rightFilter);

        this.outputColumns = outputColumns;
        this.hashed = hashed;
        this.joinKeys = joinKeys;
        this.filters = filters;
        this.hashBuild = new HashJoinBuild(
            leftScan,
            innerColumns,
            hashed,
            memory,
            rowSize,
            percent);

        if (this.hashed) {

            Operand key;
            ColumnReference cb;
            int key_id, index = 0;

            for (int i = 0; i < this.joinKeys.size(); i++) {
                key = (Operand) this.joinKeys.elementAt(i);

                if (key instanceof ColumnExpression) {
                    if (keyIndex == null) {
                        keyIndex = new collxnIntToIntHashtable( this.joinKeys.size());
                    }

                    cb = ((ColumnExpression) key).getReference();
                    // table part in the high bits, column id in the low bits
                    key_id = (cb.getTableRef().getFetchCount() << 20) + cb.getColumnId();
                    keyIndex.put(key_id, i);
                }

            }

        }
    }

    public collxnIEnumerator openEnumerator() throws dbexcpException {
        // A new enumerator is made on the first open or whenever the node has distinct. Otherwise
        // the cached one is reset.
        if (joinCursor == null || hasDistinct()) {
            joinCursor = new HashJoinEnumerator(this);
        } else {
            joinCursor.reset();
        }

        // The hash table is built again on every open.
        hashBuild.build();

        if (hashBuild.isDone()) {

            //return a nested loop join.
            JoinScanPlan jsp = (JoinScanPlan) executor.getTotalCost();
            jsp.setRight( getRight());

            sessionManager sessionMgr = sessionManager.getSessionManager();
            sessionMgr.printErrorInfo(
                "WARNING: Hash join of table "
                + ((QueryNode) getLeft()).getTable().getTableName().getStringValue()
                + " has been converted to a nested loop join. More rows were returned than "
                + "could fit in the memory specified by the hash.size ini parameter. Consider "
                + "increasing the hash.size parameter, or set hash.size to zero to disable hash join.");

            return new NestedLoopEnumerator(jsp);

        } else {
            return joinCursor;
        }
    }

    public collxnVector getOutputColumns() {
        return outputColumns;
    }

    public HashJoinBuild getHashBuild() {
        return hashBuild;
    }

    public collxnVector getJoinKeys() {
        return joinKeys;
    }

    public collxnVector getFilters() {
        return filters;
    }

    public collxnIntToIntHashtable getKeyIndex() {
        return keyIndex;
    }

    public boolean isHashed() {
        return hashed;
    }

    public void setExecutor(NestedLoopJoinPlan value) {
        executor = value;
    }

    /**
     * Drops the table and cursor held by the build, so the next open starts from nothing.
     */
    public void resetBuild() {
        hashBuild.reset();
    }

}
