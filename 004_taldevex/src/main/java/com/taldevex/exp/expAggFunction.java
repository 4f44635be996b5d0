package com.taldevex.exp;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBase;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtString;
import com.taldevex.session.sessionManager;
import com.taldevex.sort.sortISpecification;

import java.text.Collator;
import java.util.Locale;

/**
 * Base class for all Aggregate Functions.
 * 
 */
public abstract class expAggFunction extends expSQLFunction
{

    /**
     * With DISTINCT, values are first collected into a sorter and aggregated only in finalizeAgg.
     */
    private boolean m_distinct = false;

    protected boolean m_all = false;

    protected int m_count = 0;

    protected boolean m_done = false;

    protected boolean m_inited = false;

    private boolean m_gotNull = false;

    /**
     * Set by disableSorting when input already arrives distinct and sorted, so no sorter is built.
     */
    private boolean m_sortNotNeeded = false;

    private boolean m_sorted = false;

    private sortISpecification m_sorter = null;

    private dtInterface m_replay = null;

    protected Collator m_col = null;

    /**
     * Base-class constructor
     */
    public expAggFunction()
    {
    }

    public final expColumn checkDistinctAggColumn()
    {
        if (m_distinct == true) {
            expInterface expi = getOperand(0);
            // Only a plain column operand qualifies; any other DISTINCT operand yields null.
            if (expi instanceof expColumn) return (expColumn) expi;
        }

        return null;
    }

    /**
     * This compares aggregate function alone In case both of them are different classes, it is taken care by operator class.
     * 
     * @param expi
     */
    public final boolean compareOperatorProperties(expInterface expi)
    {
        // Casts without checking; the caller must pass another expAggFunction.
        return (m_distinct == ((expAggFunction) expi).m_distinct && m_all == ((expAggFunction) expi).m_all);
    }

    /**
     * Disable Sorting in preparation for data pre-sorting generation.
     */
    public final void disableSorting()
    {
        m_sortNotNeeded = true;
    }

    /**
     * This calls the agg_FinalizeAgg() in each implementing class and does generic finalization.
     */
    public final void finalizeAgg() throws dbexcpException
    {
        /**
         * If using Distinct qualifiers, sort the distinct keys.
         */
        if (m_distinct == true && m_sortNotNeeded == false && m_sorted == false && m_inited == true) {
            // Replays sorted keys through generateResult; m_sorted is set first so those calls
            // take the aggregating path, not the collecting one.
            m_sorter.sortGo();
            m_sorted = true;
            // Clears count and aggregate state built while collecting keys before the replay.
            reset();

            // Made once, while getData() still has the checked precision and scale; each result
            // read later puts its own there (expSQLFunction.evaluateOperator).
            if (m_replay == null) {
                m_replay = dtBase.generateDataForSQLDataType(getData().getSQLType(), getData().getPrecision(), getData().getScale());
            }
            dtInterface replayValue = m_replay;
            collxnVector inlist = new collxnVector();
            inlist.addElement(replayValue);

            collxnIEnumerator iterSortKeys = m_sorter.sortKeysAscending();
            while (iterSortKeys.hasMoreElements()) {
                btreeKey thisKey = (btreeKey) iterSortKeys.nextElement();
                bufferRange thisBufKey = (bufferRange) thisKey.elements().nextElement();
                replayValue.setBufferRange(thisBufKey);
                generateResult(inlist);
            }

            /**
             * Free Resources.
             */
            m_sorter.sortClose();
            m_sorter = null;
        }

        // After this, generateResult returns agg_GenerateResult instead of accumulating.
        m_done = true;

        /** Call the aggregation-specific finalize */
        agg_FinalizeAgg();
    }

    /**
     * For most Aggregate functions it can be implemented this way.
     * 
     * @param source A vector that just contains column value.
     * @return A instance of dtInterface.
     */
    public final dtInterface generateResult(collxnVector source) throws dbexcpException
    {
        dtInterface dt = (dtInterface) source.elementAt(0);
        expInterface expi = getOperand(0);

        /**
         * Initialize if not yet initialized
         */
        if (m_inited == false && m_done == false) {

            /**
             * Setup collator if needed
             */
            if ((expi instanceof expColumn) && (dt instanceof dtString)) {
                expColumn expC = (expColumn) expi;
                Locale locale = expC.getColumnRef().getTableRef().getTableDef().getLocale();
                if (locale != null) {
                    // The collator is attached to the first value's buffer so string comparisons
                    // follow the table locale.
                    m_col = Collator.getInstance(locale);
                    ((dtString) dt).getBufferRange().setCollator(m_col);
                }
            }

            /**
             * If using Distinct qualifiers, generate a sorter.
             */
            if (m_distinct == true && m_sortNotNeeded == false) {
                collxnVector thisExprList = new collxnVector();
                thisExprList.addElement(expi);

                boolean evaluate = expi.getEvaluate();
                m_sorter = expOperator.setupExprListSorter(thisExprList);
                expi.setEvaluate(evaluate);
            }

            reset();
            m_inited = true;
        }

        /**
         * If the Aggregate is already done, just use the current result.
         */
        if (m_done == true) {
            return agg_GenerateResult();
        }

        dtInterface currentResult = getData();

        boolean isValueNull = dt.isNull();

        /**
         * If Distinct reprocessing of the data is needed, do that here.
         */
        if (m_distinct == true && m_sortNotNeeded == false && m_sorted == false) {
            // Null values are never added to the sorter, so DISTINCT ignores nulls.
            if (isValueNull == false) {
                btreeKey thisKey = new btreeKey();
                thisKey.addBufferElement(dt.getBufferRange());
                thisKey.extractKey();

                m_sorter.sortAddKey(thisKey);
            }

            /**
             * With DISTINCT, InternalResult will be whatever it was before since all results are thrown out until
             * finalizeAgg() gets called.
             */
            return currentResult;
        }

        /**
         * At this point, DISTINCT values have been discarded. Input value is totally distinct from internal result.
         */
        else if (m_distinct == true) {
            // In the sorted replay, a key equal to the previous result is a duplicate and skipped;
            // this only works because keys arrive ascending.
            if (isValueNull == true) {
                return currentResult;
            } else if (currentResult.getBufferRange() != null
                    && (currentResult.getBufferRange().compareTo(dt.getBufferRange()) == 0)) {
                return currentResult;
            }
        }

        /**
         * Check for Null (need to know this since COUNT(*) counts null rows also).
         */
        if (isValueNull == true) {
            // Warning 1008 is added once per aggregation run, not per null row.
            if (m_gotNull == false) {
                dbexcpException dbwarn = new dbexcpException(dbexcpException.dbexcpWNullValueEliminated);
                getSessionManager().getCurrentSession().addSQLStatementWarning(dbwarn);
                m_gotNull = true;
            }
        } else {
            /**
             * Set the internal result to be the new input
             */
            currentResult.setBufferRange(dt.getBufferRange());
        }

        /**
         * If the aggregate allows nulls, then m_all should be true. Otherwise call agg-specific routine if value is not
         * null.
         */
        if (m_all == true || isValueNull == false) {
            /** Call the aggregation-specific overridable function */
            agg_DoAgg(dt);

            /** Perform common bookkeeping */
            ++m_count;
        }

        return currentResult;
    }

    /**
     * Get distinct.
     * 
     * @return true if the aggregate is DISTINCT
     */
    public final boolean getDistinct()
    {
        return m_distinct;
    }

    /**
     * This calls the agg_InitAgg() in each implementing class and does generic initialization.
     */
    public final void initializeAgg() throws dbexcpException
    {
        // Forces the next generateResult to redo setup and drops the previous result.
        m_inited = false;
        m_sorted = false;
        getData().setBufferRange(null);
        reset();
    }

    /**
     * Set distinct.
     */
    public final void setDistinct()
    {
        m_distinct = true;
    }

    /**
     * Get the locale's collator that is in use.
     * 
     * @return the collator, or null if none is set
     */
    public final Collator getCollator()
    {
        return m_col;
    }

    /**
     * This gets called as values are received. Override in various derived subclasses to provide aggregation-specific
     * behavior.
     */
    protected void agg_DoAgg(dtInterface source) throws dbexcpException
    {
    }

    /**
     * This gets called when processing is complete and there are now more values to process. Override in various derived
     * subclasses to provide aggregation-specific behavior.
     */
    protected void agg_FinalizeAgg() throws dbexcpException
    {
    }

    /**
     * This gets called when generating a result once the aggregate is done. It means different things for different
     * sub-functions. Override in various derived subclasses to provide aggregation-specific behavior.
     */
    protected dtInterface agg_GenerateResult() throws dbexcpException
    {
        return null;
    }

    /**
     * This gets called when processing begins and allows the aggregate to do any initialization on newly created class
     * instances. Override in various derived subclasses to provide aggregation-specific behavior.
     */
    protected void agg_InitAgg() throws dbexcpException
    {
    }

    /**
     * Get whether nulls are allowed; always true for aggregates.
     * 
     * @return boolean
     */
    protected final boolean getNullsAllowed()
    {
        return true;
    }

    /**
     * agg_InitAgg runs last so subclasses see counters already cleared.
     */
    private final void reset() throws dbexcpException
    {
        m_count = 0;
        m_done = false;
        m_gotNull = false;
        agg_InitAgg();
    }

    private sessionManager getSessionManager()
    {
        return sessionManager.getSessionManager();
    }
}
