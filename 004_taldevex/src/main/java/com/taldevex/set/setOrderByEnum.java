package com.taldevex.set;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.expInterface;
import com.taldevex.parse.parseConstants;
import com.taldevex.qexp.qexpOrderBy;
import com.taldevex.sort.sortISpecification;

/**
 * Enumerator for the order by.
 *
 */
public class setOrderByEnum implements collxnIEnumerator {
    private collxnIEnumerator m_Enum = null;
    private qexpOrderBy m_OrderBy = null;
    private sortISpecification m_Sorter = null;
    private btreeKey m_CurrentKey = null;
    private btreeKey m_PreviousKey = null;
    private boolean m_AtEof = false;
    private boolean m_FirstTime = true;
    private boolean m_SortNotNeeded = false;
    private boolean m_Distinct = false;
    private collxnVector m_SortExprs = null;

    /**
     * Constructor for the enumerator.
     *
     * @param orderBy an orderby qexp object
     * @param Sorter a sortISpecification to get the sorted key's from
     * @exception dbexcpException thrown on failure
     */
    public setOrderByEnum(qexpOrderBy orderBy, sortISpecification Sorter)
        throws dbexcpException {
        m_OrderBy = orderBy;
        m_SortExprs = m_OrderBy.getSortVector();
        // Keys are read in ascending order; descending columns were complemented when they were
        // added.
        m_Enum = Sorter.sortKeysAscending();
        m_Sorter = Sorter;
        m_SortNotNeeded = false;
        m_Distinct = m_OrderBy.getDistinct();
    }

    /**
     * Constructor for the enumerator.
     *
     * @param orderBy an orderby qexp object
     * @param in the setInterface that references the rows to be returned, in
     * order.
     * @exception dbexcpException thrown on failure
     */
    public setOrderByEnum(qexpOrderBy orderBy, setInterface in)
        throws dbexcpException {
        m_OrderBy = orderBy;
        m_SortExprs = m_OrderBy.getSortVector();
        m_Enum = in.rows();
        m_Sorter = null;
        m_SortNotNeeded = true;
        m_Distinct = m_OrderBy.getDistinct();
    }

    /**
     * Returns if there are any more elements to return.
     *
     * @return true if there are more elements, false if there are none left.
     * @exception dbexcpException thrown on failure
     */
    public final boolean hasMoreElements() throws dbexcpException {
        // Every call advances to the next row, so calling this twice without reading skips a row.
        return getNextElement();
    }

    /**
     * @return a null value. The row is already stored in the expressions;
     * the values can be read by calling their getData() member function.
     * 
     * @exception dbexcpException thrown on failure
     */
    public final Object nextElement() throws dbexcpException {
        return null;
    }

    /**
     * Release any resources associated with this enumeration.
     *
     * @exception dbexcpException thrown on failure
     */
    public final void releaseResources() throws dbexcpException {
        // m_Enum is the sorter's key enumerator, or the input set's rows when no sort was needed;
        // either way it is released here, and the sorter, if any, is closed.
        m_Enum.releaseResources();
        if (m_Sorter != null) {
            m_Sorter.sortClose();
        }
    }

    /*
     * checkAscending -- check if this orderby key needs to be compared using a non-complimented
     * key or not. Keys beyond the orderby expressions and ascending keys are not complimented.
     *
     */
    private final boolean checkAscending(int index, 
                                         int orderbyexprs, 
                                         collxnVector SortDirection) {
        // PARSE_TYPE_ASC is the ascending code; positions at or past orderbyexprs are select-list extras and
        // were never complemented.
        if ((index >= orderbyexprs) ||
            (((Integer)SortDirection.elementAt(index)).intValue() == 
             parseConstants.PARSE_TYPE_ASC)) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Method to get the next element from the sorter.
     * In this method, the sorter is traversed and the elements of the sorter
     * are set into the expressions.
     *
     * @return true if a valid value was found and set in the expressions,
     * false if there was no value to get.
     * @exception dbexcpException thrown on failure
     */
    private final boolean getNextElement() throws dbexcpException {
        getNextKey();
           
        while (m_AtEof == false) {
            // With DISTINCT, keys equal to the last returned row are skipped.
            if (compareSortKeys() == true) {
                getNextKey();
            } else {
                // not equal, or first time, send back this as a valid value
                if (m_SortNotNeeded)
                    m_PreviousKey = m_CurrentKey;
                else
                    setValuesFromInput();
                return true;
            }
        }
        return false;
    }

    private boolean compareSortKeys() throws dbexcpException {
        // if the distinct flags are not set, ignore this check
        if ((m_Distinct == false) ||
            (m_FirstTime == true)) {
            // The first row is never compared, because there is no previous row to compare it
            // with.
            m_FirstTime = false;
            return false;
        }
        
        if (m_SortNotNeeded)
            return comparePreviousToCurrentSelectList();
        else
            return processSortElements(new setOrderByEnumCompareOperator());
    }
    
    private void setValuesFromInput() throws dbexcpException {
        processSortElements(new setOrderByEnumAssignOperator());
    }
    
    private final void getNextKey() throws dbexcpException {
        // Get the next key and put the data into the expressions 
        if (m_Enum.hasMoreElements() == false) {
            m_AtEof = true;
         } else if (m_OrderBy.sortNotNeeded() == true) {
           m_Enum.nextElement();
           
           // order by not being used, just build a sort key from the enum.
           btreeKey aKey = new btreeKey();
           collxnIEnumerator sortExprEnum = m_SortExprs.elements();
           
           while (sortExprEnum.hasMoreElements()) {
               expInterface nextExpr = (expInterface)sortExprEnum.nextElement();
               // Evaluation is briefly turned on because setOrderBy leaves these expressions with
               // evaluation off.
               nextExpr.setEvaluate(true);
               nextExpr.evaluate();
               nextExpr.setEvaluate(false);
               
               bufferRange elementRange = nextExpr.getData().getBufferRange();
               if (elementRange == null) {
                       elementRange = bufferRange.getNullBufferRange();
               }
               aKey.addBufferElement(elementRange);
           }
           
           aKey.extractKey();
           m_CurrentKey = aKey;
         } else {
           m_CurrentKey = (btreeKey)m_Enum.nextElement();
        }
    }

    private final boolean processSortElements(
        setOrderByEnumElementOperator elemOp)
        throws dbexcpException {

        // Retrieve the locators of the select list elements in the key.
        collxnIEnumerator selectLocators = 
            m_OrderBy.getSelectLocators().elements();
        expInterface exprElem;
        bufferRange elementRange;
        collxnVector SortDirection = m_OrderBy.getSortDirection();
        int keyPosition = 0;
        int orderbyexprs = m_OrderBy.getOrderByExprs().size();

        // now check each element of the current key. 
        // check list of expressions to see which elements to change.
        collxnIEnumerator outputExprIter = 
            m_OrderBy.getQBlock().expressions();

        while (outputExprIter.hasMoreElements()) {
            // Each select-list output expression has a locator giving the position of its value in
            // the key.
            keyPosition = ((Integer)selectLocators.nextElement()).intValue();
            elementRange = m_CurrentKey.getBufferElement(keyPosition);
            
            if ((m_SortNotNeeded == false) &&
                (checkAscending(keyPosition, orderbyexprs, SortDirection) == false)) {
                // Complemented elements are restored before they are assigned or compared with the
                // expressions.
                elementRange = elementRange.makeCopyAndCompliment();
            }
                
            outputExprIter.nextElement();
            // The value goes to the sort expression itself: a UNION branch's cast over it is
            // evaluated again for each row.
            exprElem = (expInterface)m_SortExprs.elementAt(keyPosition);
            // In compare mode, the expressions still hold the last returned row, so a full match
            // means a duplicate.
            if (elemOp.doOperation(elementRange, exprElem.getData()) == 
                false) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compare the previous select elements for distinctness
     */
    private boolean comparePreviousToCurrentSelectList()
        throws dbexcpException {
        collxnIEnumerator previousEnum = m_PreviousKey.elements();
        collxnIEnumerator currentEnum = m_CurrentKey.elements();
        bufferRange previousRange;
        bufferRange currentRange;

        while (previousEnum.hasMoreElements()) {
            previousRange = (bufferRange)previousEnum.nextElement();
            currentRange = (bufferRange)currentEnum.nextElement();

            // Two nulls count as equal for DISTINCT; a null and a non-null are different.
            if (previousRange.isNull() != currentRange.isNull()) {
                return false;
            }

            if ((currentRange.isNull() == false) &&
                (previousRange.compareTo(currentRange) != 0)) {
                return false;
            }
        }
        return true;
    }
}
