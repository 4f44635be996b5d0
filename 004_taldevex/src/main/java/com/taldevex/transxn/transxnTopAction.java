package com.taldevex.transxn;

import com.taldevex.wal.walLSN;

/**
 * One entry of a transaction's stack of top actions: the log position at which the top action
 * began, and the enclosing top action (null at the bottom of the stack).
 */
class transxnTopAction
{
    private walLSN m_TopActionLSN;
    private transxnTopAction m_PrevTopAction;

    transxnTopAction(walLSN topActionLSN, transxnTopAction prevTopAction)
    {
        m_TopActionLSN = topActionLSN;
        m_PrevTopAction = prevTopAction;
    }

    walLSN getTopActionLSN()
    {
        return m_TopActionLSN;
    }

    void setTopActionLSN(walLSN topActionLSN)
    {
        m_TopActionLSN = topActionLSN;
    }

    transxnTopAction getPrevTopAction()
    {
        return m_PrevTopAction;
    }
}
