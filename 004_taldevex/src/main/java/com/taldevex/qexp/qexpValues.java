package com.taldevex.qexp;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.compile.compileContext;
import com.taldevex.tcheck.tcheckContainerArray;

/**
 * VALUES row source; its type check array covers the expressions, the referential integrity vector
 * and the check constraints.
 */
public class qexpValues extends qexpBase implements tcheckContainerArray
{

    // the rows of the list, each a vector of its expressions; the expressions of all rows are
    // also in the expression vector, row after row
    private collxnVector m_Rows = new collxnVector();

    public qexpValues()
    {
    }

    public void addRow(collxnVector row)
    {
        m_Rows.addElement(row);
    }

    public int getNumberOfRows()
    {
        return m_Rows.size();
    }

    public collxnVector getRows()
    {
        return m_Rows;
    }

    public Object[] getTypeCheckArray()
    {
        return new Object[]{super.expressions(), getRefIntegrityVec(),
                getCheckConstraints()};
    }

    /**
     * Each call returns a new enumerator positioned before the first row.
     */
    public collxnIEnumerator rows()
    {
        return new qexpValuesEnum(this);
    }

    public void releaseResources()
    {
    }

    public void typeCheck(compileContext context)
    {
    }

}
