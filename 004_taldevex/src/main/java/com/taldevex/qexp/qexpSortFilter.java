package com.taldevex.qexp;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defIndex;
import com.taldevex.def.defTable;
import com.taldevex.exp.expColumn;
import com.taldevex.exp.expInterface;

import java.util.Locale;

/**
 * A query step whose input is sorted on a list of expressions (for example the GROUP BY list).
 * The step is itself the vector of those expressions, in sort order; it also holds their
 * directions and locale, and whether the planner found the input already in that order.
 */
public class qexpSortFilter extends collxnVector
{
    private collxnVector m_SortDirection;
    private Locale m_Locale;
    private boolean m_SortNotNeeded = false;

    public collxnVector getGroupingExprs()
    {
        return this;
    }

    /**
     * Replaces the expressions with those of exprs, in that order.
     */
    public void setGroupingExprs(collxnVector exprs)
    {
        removeAllElements();
        addElements(exprs.elements());
    }

    /**
     * One Integer per sort expression, in the same order; null means all ascending.
     */
    public collxnVector getSortDirection()
    {
        return m_SortDirection;
    }

    public void setSortDirection(collxnVector sortDirection)
    {
        m_SortDirection = sortDirection;
    }

    public Locale getLocale()
    {
        return m_Locale;
    }

    public void setLocale(Locale locale)
    {
        m_Locale = locale;
    }

    public boolean sortNotNeeded()
    {
        return m_SortNotNeeded;
    }

    public void setSortNotNeeded(boolean notNeeded)
    {
        m_SortNotNeeded = notNeeded;
    }

    /**
     * True when the expressions from position exprStart on are columns that are, in any order,
     * exactly the index key columns from position keyStart on, one key per expression. For
     * example, sort keys (B, A) are satisfied by an index on (A, B, C) with both starts at 0.
     */
    public static boolean indexKeysSatisfyReqArrangement(collxnVector exprs, defIndex index,
                                                         int exprStart, int keyStart)
        throws dbexcpException
    {
        int count = exprs.size() - exprStart;
        if (index.getNumberOfKeyColumns() < keyStart + count) return false;
        defTable tblDef = index.getTableDef();
        boolean used[] = new boolean[count];
        for (int i = 0; i < count; i++)
        {
            expInterface expr = (expInterface)exprs.elementAt(exprStart + i);
            if (!(expr instanceof expColumn)) return false;
            boolean found = false;
            for (int k = 0; k < count && !found; k++)
            {
                if (!used[k] &&
                    tblDef.getColDefOf(index.getKeyColumnId(keyStart + k)) ==
                        ((expColumn)expr).getColumnRef().getRefDefColumn())
                {
                    used[k] = true;
                    found = true;
                }
            }
            if (!found) return false;
        }
        return true;
    }
}
