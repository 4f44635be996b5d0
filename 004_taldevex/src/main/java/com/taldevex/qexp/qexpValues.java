package com.taldevex.qexp;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.compile.compileContext;
import com.taldevex.tcheck.tcheckContainerArray;

/**
 * VALUES row source; its type check array covers the expressions, the referential integrity vector
 * and the check constraints.
 */
public class qexpValues extends qexpBase implements tcheckContainerArray
{

    public qexpValues()
    {
    }

    public Object[] getTypeCheckArray()
    {
        return new Object[]{super.expressions(), getRefIntegrityVec(),
                getCheckConstraints()};
    }

    /**
     * Each call returns a new enumerator positioned before the single row.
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
