/*
 * Walks a values list row by row: each nextElement call evaluates the list's expressions again and
 * returns its expression vector, while a countdown of rows left decides when hasMoreElements turns
 * false.
 */
package com.taldevex.qexp;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;

public class qexpValuesEnum implements collxnIEnumerator
{

    private qexpInterface m_Values;
    private boolean m_MoreElements;
    private int m_RowsLeft;

    public qexpValuesEnum(qexpInterface thiselement)
    {
        m_Values = thiselement;
        m_MoreElements = ((qexpBase) thiselement).getElementCount() > 0;
        // The element must be both a qexpBase and a qexpValues, or these casts throw
        // ClassCastException.
        m_RowsLeft = ((qexpValues) thiselement).getNumberOfRows();
    }

    public boolean hasMoreElements()
    {
        return m_MoreElements;
    }

    public Object nextElement() throws dbexcpException
    {
        // Yields one element per row of the list; the expressions are evaluated each time.
        m_Values.evaluateExpressionVector();
        // With two rows, the first call leaves one and keeps going; the second leaves zero and
        // ends.
        m_MoreElements = --m_RowsLeft > 0;
        return m_Values.expressions();
    }

    public void releaseResources()
    {
    }

}
