/*
 * Collects a query block's ORDER BY list as position-aligned vectors of expressions, source tokens
 * and sort directions. It later receives the distinct flag, select locators and sort vector
 * through setExecStructures. indexKeysSatisfyOrderBy uses these to decide whether an index's
 * leading key columns already give the required order. generateSet wraps an input set in a
 * setOrderBy built over this object.
 */
package com.taldevex.qexp;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defIndex;
import com.taldevex.def.defTable;
import com.taldevex.exp.expColumn;
import com.taldevex.exp.expInterface;
import com.taldevex.parse.parseToken;
import com.taldevex.set.setInterface;
import com.taldevex.set.setOrderBy;

import java.util.Locale;

public 
class qexpOrderBy
{
    /**
     * Only setExecStructures assigns this, so until that call it is false and
     * indexKeysSatisfyOrderBy never reads m_SortVector.
     */
    private boolean 	        m_distinct;
    /**
     * Entry i pairs with entry i of m_OrderByTokens and m_SortDirection. addOrderByExpr appends to
     * the first two together, but setSortDirection appends directions separately, so callers must
     * keep all three in step.
     */
    private collxnVector 	    m_OrderByExprs;		
    private collxnVector 	    m_SortDirection;		
    private collxnVector 	    m_OrderByTokens;
    private collxnVector 		m_SortVector;
    private collxnVector        m_selectLocators;
    private qexpBase 	        m_QBlock;
    private boolean             m_SortNotNeeded = false;
    private boolean             m_OBSortCoveredByGBSort = false;
    private java.util.Locale    m_Locale;

    public qexpOrderBy(qexpBase qBlock)
    {
        m_QBlock = qBlock;
		m_OrderByExprs = new collxnVector();
		m_SortDirection = new collxnVector();
		m_OrderByTokens  = new collxnVector();
    }

    public final boolean 		    getDistinct() {return m_distinct;}
    public final collxnVector 		getOrderByExprs() {return m_OrderByExprs;}
    /**
     * An out-of-range index, including any index on an empty list, gives null rather than an
     * exception.
     */
    public final expInterface		getOrderByExpression(int index)
    {
        if (index >= 0 && index < m_OrderByExprs.size())
            return (expInterface)m_OrderByExprs.elementAt(index);
        else
            return null;
    }
    public final collxnVector 		getOrderByTokens() {return m_OrderByTokens;}
    public final qexpBase 			getQBlock() {return m_QBlock;}
    public final collxnVector       getSelectLocators() {return m_selectLocators;}
    public final collxnVector 		getSortDirection() 	{return m_SortDirection;}
    public final collxnVector 		getSortVector() 	{return m_SortVector;}
    public              boolean		    sortNotNeeded() {return m_SortNotNeeded;}
    public  	        boolean		    OBSortCoveredByGBSort() {return m_OBSortCoveredByGBSort;}

    public              void            setSortNotNeeded(boolean needed) {m_SortNotNeeded = needed;}
    public              void            setOBSortCoveredByGBSort(boolean coveredByGBSort) {m_OBSortCoveredByGBSort = coveredByGBSort;}
    public final void					    setExecStructures
									    (
										boolean distinct, 
										collxnVector selectLocators,
										collxnVector sortVector
									    )
    {
		m_distinct = distinct;
		m_selectLocators = selectLocators ;
		m_SortVector = sortVector;
    }
    public final void					    setSortDirection(int direction)
    {
		// Directions are boxed as Integer and later compared by intValue with defIndex.getSortType
		// at the same key position.
		m_SortDirection.addElement(new Integer(direction));
    }
    public 				void			    setSortDirectionAt(int direction, int position) 
    {
		m_SortDirection.setElementAt(new Integer(direction), position);
    }
    public 				void				addOrderByExpr(Object expr, parseToken token)
    {
		m_OrderByExprs.addElement(expr);
        m_OrderByTokens.addElement(token);
    }
    public 				void				addOrderByExprAt(Object expr, int position)
    {
		// Only the expression is replaced; the token that addOrderByExpr stored at this position
		// stays as it was.
		m_OrderByExprs.setElementAt(expr, position);
    }
    public                              void            setLocale(Locale locale)
    {
        m_Locale = locale;
    }
    public    			  Locale            getLocale() {return m_Locale;}

    /**
     * First the ORDER BY columns must match the index's leading keys with equal directions; an
     * empty ORDER BY passes this step. For a DISTINCT query whose sort vector is longer,
     * qexpGroupBy.indexKeysSatisfyReqArrangement then checks the remaining sort columns, getting
     * the ORDER BY count for both int arguments. Example: ORDER BY a with sort vector (a, b)
     * checks key 0 here and passes 1, 1 on.
     */
    public                boolean           indexKeysSatisfyOrderBy(defIndex index)
                                                throws dbexcpException
    {
        int numOfOBExprs; boolean satisfiesReqOrder = true;
        if ( (numOfOBExprs = m_OrderByExprs.size()) > 0 )
            satisfiesReqOrder = 
                indexKeysSatisfyReqOrder(m_OrderByExprs, m_SortDirection, index);
        if ( satisfiesReqOrder == false )  return false;
        if ( m_distinct && m_SortVector.size()  > numOfOBExprs )
            satisfiesReqOrder =
                qexpGroupBy.indexKeysSatisfyReqArrangement(m_SortVector, index, numOfOBExprs, numOfOBExprs);
        return satisfiesReqOrder;
    }
    /**
     * Fails at once if the index has fewer key columns than there are expressions. It also fails
     * for any position i where the expression is not a plain column, names a different column than
     * key i, or has a different direction. Example: ORDER BY a ASC, b DESC against keys (a ASC, b
     * ASC, c) fails at i = 1 on direction. An empty list returns true.
     */
    public static         boolean           indexKeysSatisfyReqOrder(collxnVector orderByExprs, collxnVector sortDirn, defIndex indexCandidate)
                                                throws dbexcpException
    {
        if ( indexCandidate.getNumberOfKeyColumns() < orderByExprs.size() )  return false;
        defTable  tblDef = indexCandidate.getTableDef();
        for(int i=0, total= orderByExprs.size(); i < total; i++)
        {
            expInterface orderByColExp = (expInterface)orderByExprs.elementAt(i);
            if ( !(orderByColExp instanceof expColumn) ) return false;
            // Column definitions are compared by reference, so both sides must resolve to the same
            // definition object of the index's table.
            if ( tblDef.getColDefOf(indexCandidate.getKeyColumnId(i)) != ((expColumn)orderByColExp).getColumnRef().getRefDefColumn() )
            return false;
            if ( indexCandidate.getSortType(i) !=  ((Integer)sortDirn.elementAt(i)).intValue() )
                 return false;
        }
        return true;
    }
    public                    setInterface      generateSet(setInterface input)
    {
        return (new setOrderBy(this, input));
    }
}
