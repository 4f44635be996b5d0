package com.taldevex.qexp;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;

public class qexpValuesEnum implements collxnIEnumerator
{

    private qexpInterface m_Values;
    private boolean m_MoreElements;

    public qexpValuesEnum(qexpInterface thiselement)
    {
        m_Values = thiselement;
        // An empty expression list yields no rows at all.
        m_MoreElements = ((qexpBase) thiselement).getElementCount() > 0;
    }

    public boolean hasMoreElements()
    {
        return m_MoreElements;
    }

    public Object nextElement() throws dbexcpException
    {
        // Yields exactly one row: the expressions are evaluated, then the enumerator reports
        // exhaustion.
        m_Values.evaluateExpressionVector();
        m_MoreElements = false;
        return m_Values.expressions();
    }

    public void releaseResources()
    {
    }

}
