package com.taldevex.exp;

import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defColumn;
import com.taldevex.def.defColumnName;
import com.taldevex.parse.parseToken;
import com.taldevex.ref.refColumn;
import com.taldevex.ref.refTable;
import com.taldevex.tcheck.tcheckChecker;
import com.taldevex.tcheck.tcheckElement;

/**
 * This expression node represents a column reference.
 * 
 */
public class expColumn
extends  expBase implements tcheckElement
{

    // -----------------------------------------------------------------
    //   M E M B E R   V A R I A B L E S
    // -----------------------------------------------------------------

    protected defColumnName m_ColumnName;   // Column name object
    protected refColumn m_ColumnRef;        // Column Ref object
    private boolean m_UpdateValueFlag;      // A new value or an old value?
    private boolean m_DataDirectlySetFlag;  // Has a present data directly set in it
    private boolean m_OrderByColumnExprFlag;// Is this a order by expression?  
    private boolean m_CorrelatedRefFlag;    // Is this a correlated ref.?

    // -----------------------------------------------------------------
    //   C O N S T R U C T O R S
    // -----------------------------------------------------------------

    /**
     * Constructs the expression node using the given def ColumnName.
     */
    public expColumn(defColumnName column) 
    {
        m_ColumnName = column;
        m_UpdateValueFlag = false;
        m_DataDirectlySetFlag = false;
        m_OrderByColumnExprFlag = false;
    }

    /**
     * Constructs the expression node.
     */
    public expColumn() 
    {
        m_ColumnName = null;
        m_UpdateValueFlag = false;
        m_DataDirectlySetFlag = false;
        m_OrderByColumnExprFlag = false;
    }

    /**
     * Constructs the expression node using the given ref.Column.
     */
    public expColumn(refColumn column) 
    {
        m_ColumnName = null;
        m_ColumnRef = column;
        m_UpdateValueFlag = false;
        m_DataDirectlySetFlag = false;
        m_OrderByColumnExprFlag = false;
    }

    // -----------------------------------------------------------------
    //   M E M B E R   M E T H O D S 
    // -----------------------------------------------------------------

    /**
     * Return a copy of this expression node with the same properties.
     */
    public expColumn copy()
    {
       // The copy starts from the same column reference, so both nodes share one refColumn rather
       // than each holding a copy of it.
       expColumn column = new expColumn(m_ColumnRef);
       // Every flag is copied by hand; a new field added to this class must also be copied here or
       // the copy silently resets it.
       column.m_ColumnName = m_ColumnName;
       column.m_UpdateValueFlag = m_UpdateValueFlag;
       column.m_DataDirectlySetFlag = m_DataDirectlySetFlag;
       column.m_OrderByColumnExprFlag = m_OrderByColumnExprFlag;
       column.m_CorrelatedRefFlag = m_CorrelatedRefFlag;
       return column;
    }

    /**
     * Returns the update value flag.
     */
    public boolean getUpdateValueFlag()
    {
        return m_UpdateValueFlag;
    }

    /**
     * Sets the update value flag.
     */
    public void setUpdateValueFlag(boolean flag)
    {
        m_UpdateValueFlag = flag;
    }

    /**
     * Returns the data directly set flag. This flag if set implies that
     * data has been set in this expression directly.
     */
    public boolean getDataDirectlySetFlag()
    {
        return m_DataDirectlySetFlag;
    }

    /**
     * Sets the data directly set flag. This flag if set implies that
     * data has been set in this expression directly.
     */
    public void setDataDirectlySetFlag(boolean flag)
    {
        m_DataDirectlySetFlag = flag;
    }

    /**
     * Is this expression created for a column used
     * in an order by statement.
     */
    public boolean getOrderByColumnExprFlag()
    {
        return m_OrderByColumnExprFlag;
    }

    /**
     * Set if this is an expression which in created for a column 
     * reference in an order by.
     */
    public void setOrderByColumnExprFlag(boolean orderByColumnExprFlag)
    {
        m_OrderByColumnExprFlag = orderByColumnExprFlag;
    }

    /**
     * Is this a Correlated ref?
     */
    public boolean getCorrelatedRefFlag()
    {
        return m_CorrelatedRefFlag;
    }

    /**
     * Set if this is a Correlated ref?
     */
    public void setCorrelatedRefFlag(boolean correlatedRefFlag)
    {
        m_CorrelatedRefFlag = correlatedRefFlag;
    }

    /**
     * Two columns are equal if they have the same names and, when both
     * have a table reference, reference the same table.
     */
    public boolean equals(Object obj)
    {
        boolean lnull = true;
        boolean rnull = true;
        boolean reply = false;

        // A side counts as having no table when either the column reference or its table reference
        // is null.
        lnull = (m_ColumnRef==null) ||
                (m_ColumnRef.getTableRef()==null?true:false);
        rnull = (((expColumn)obj).getColumnRef()==null) ||
                (((expColumn)obj).getColumnRef().getTableRef()==null?true:false);
 
        // Only when both sides have a table reference does the table take part in equality;
        // otherwise the name alone decides.
        if ((lnull==false) && (rnull==false)) 
        { 
            // Both the table reference and the column name must match.
            reply = m_ColumnRef.getTableRef().equals(
                    ((expColumn)obj).getColumnRef().getTableRef()) &&
                    getColumnName().equals(((expColumn)obj).getColumnName());
        }
        else if (lnull && rnull)  // neither has a table reference
        {
            reply = getColumnName().equals(((expColumn)obj).getColumnName());
        }
        else // has to be just one
        {
            // With a table on only one side the table is ignored, so a qualified and an
            // unqualified column with the same name compare equal.
            reply = getColumnName().equals(((expColumn)obj).getColumnName());
        }

        return reply;
    }

    /**
     * Get value from ref.Column.
     */
    public void evaluateExpression() throws dbexcpException
    {
        //--If a new value for the column had been directly set return;
        if (m_DataDirectlySetFlag)
            return;

        // The update flag selects the new-value buffer instead of the current-value buffer.
        bufferRange range = (getUpdateValueFlag() == true)?
            m_ColumnRef.getUpdateBufferRange():
            m_ColumnRef.getBufferRange();
        setBufferRange((getUpdateValueFlag() == true)?
            m_ColumnRef.getUpdateBufferRange():
            m_ColumnRef.getBufferRange());
        // Both branches give the same value, so the data flag starts as the negation of the
        // index-to-data flag whatever the update flag is.
        setDataFlag((getUpdateValueFlag() == true)?
            !m_ColumnRef.getIndexToDataFlag():
            !m_ColumnRef.getIndexToDataFlag());
        // When a buffer range exists it overrides the flag set just above: the data flag becomes
        // true exactly when that range is indirect.
        if (range != null)
            setDataFlag(
                ((getUpdateValueFlag() == true)?
                !m_ColumnRef.getUpdateBufferRange().isIndirect():
                !m_ColumnRef.getBufferRange().isIndirect())==false);
    }

    /**
     * This and the following accessors read through the column reference, so they need a resolved
     * m_ColumnRef.
     */
    public int getColumnId()
    {
        return m_ColumnRef.getRefDefColumn().getColumnId();
    }

    public int getColumnOrdinalPosition()
    {
        return m_ColumnRef.getRefDefColumn().getColumnPosition();
    }

    public refColumn getColumnRef()
    {
        return m_ColumnRef;
    }

    /**
     * Needs a column name object; a node built from a refColumn alone has none and fails here.
     */
    public parseToken getColumnName()
    {
        return m_ColumnName.getColumnName();
    }

    public defColumnName getDefColumnName()
    {
        return m_ColumnName;
    }

    public int getSQLDataType()
    {
        return m_ColumnRef.getRefDefColumn().getColumnType();
    }

    public int getScale()
    {
        return m_ColumnRef.getRefDefColumn().getColumnScale();
    }

    public int getPrecision()
    {
        return m_ColumnRef.getRefDefColumn().getColumnLength();
    }

    public parseToken getTableName()
    {
        return m_ColumnName.getTableName();
    }

    public tcheckChecker getTypeChecker()
    {
        return new expColumnTypeChecker();
    }

    /**
     * Hashes on the name only, matching equals, which always requires equal names.
     */
    public int hashCode()
    {
        return getColumnName().hashCode();
    }

    public boolean isConstant()
    {
        return false;
    }

    /**
     * checks whether the two columns point to the same ref.table and
     * ref.Column definitions
     */
    public boolean isSameColumn(expColumn col)
    {
        // Compares by identity, not equals: both nodes must hold the very same refColumn and the
        // very same table reference.
        return (m_ColumnRef == col.getColumnRef()) &&
               (m_ColumnRef.getTableRef() == col.getColumnRef().getTableRef());
    }

    /**
     * Sets the column reference by looking up the given column
     * definition in the given table reference.
     */
    public void setDefAndTabRef(defColumn defRef, refTable  tabRef)
    {
       // Replaces any earlier column reference with the one the table holds for this definition.
       m_ColumnRef = tabRef.getColumnRef(defRef);
    }

    public String toString()
    {
        return m_ColumnName.toString();
    }

}
