/*
 * Base class for single-table scan plans. It holds the table reference, two filter expressions and
 * an ordered flag that subclass enumerators read at construction, and it leaves openEnumerator to
 * the subclass. pin and unpin save and restore the table's row set; the join enumerators use them
 * to hold an unmatched row while returning it.
 */
package com.taldevex.set;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.command.FilterExpr;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.optimizer.JoinSearch;
import com.taldevex.optimizer.PlanTableWriter;
import com.taldevex.ref.TableRef;
import com.taldevex.table.TableRow;

public abstract class QueryNode implements RowSource, PlanVisitable, Pinnable
{
    private TableRef table;
    private FilterExpr lower;
    private FilterExpr upper;
    private boolean ordered;

    /** For subclasses to initialize the members of this class. **/
    protected QueryNode(TableRef table, FilterExpr lower, FilterExpr upper, boolean ordered)
        throws dbexcpException
    {
            this.table = table;
            this.lower = lower;
            this.upper = upper;
            this.ordered = ordered;
    }


    public abstract collxnIEnumerator openEnumerator()
                throws dbexcpException;
        public void applyOptions(PlanTableWriter report)
                throws dbexcpException
        {
            // setWildcard must be called before a plan report is written; otherwise error 20004 is
            // raised.
            if (wildcard == null)
            {
            	throw new dbexcpException(20004,
                                           "Scan Wild Card object does not exist");
            }

            report.addScanPlan(wildcard);
        }

    public void pin()
    {
        table.saveRowSet();
    }

    public void unpin()
    {
        table.restoreRowSet();
    }


    public TableRef getTable()
    {
        return table;
    }

    /**
     * RowScanEnumerator and RecordIdLockEnumerator copy the table, filters and flag when they are
     * constructed, so setters called afterwards do not reach them.
     */
    public void setTable(TableRef subject)
    {
    	this.table = subject;
    }


    public FilterExpr getLower()
    {
        return lower;
    }


    public void setLower(FilterExpr lower)
    {
        this.lower =lower;
    }


    public FilterExpr getUpper()
    {
        return upper;
    }

    public void setUpper(FilterExpr upper)
    {
    	this.upper =upper;
    }


    public boolean isOrdered()
    {
        return ordered;
    }


    public void setOrdered(boolean ordered)
    {
    	this.ordered = ordered;
    }

        private JoinSearch wildcard = null;

        public JoinSearch getWildcard()
        {
            return wildcard ;
        }
        public void setWildcard(JoinSearch scan)
        {
            wildcard = scan;
        }

    /**
     * getFirstRecord returns a snapshot taken from the table, while getLastRecord returns the
     * table's row set itself.
     */
    public TableRow getFirstRecord ()
        throws dbexcpException
    {
        return table.snapshotRowSet();
    }

    public TableRow getLastRecord ()
    {
        return table.getRowSet();
    }
};
