package com.taldevex.def;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.expInterface;

/**
 *  A statement of an SQL body with its routine invocations and
 *  transition variables.
 */
public class defSQLBodyStatement {

    // Variable declarations ...

    /** statement type in the sql body */
    private int m_StatementType = -1;

    /** text of the sql statement */
    private String m_StatementText = new String();

    /**
     *  exp expression vector
     */
    private collxnVector m_Routines = new collxnVector();

    /**
     *  exp expression vector
     */
    private collxnVector m_TransitionVariables = new collxnVector();

   /**
    * Index must be within the routines added so far.
    */
   public expInterface getRoutine(int index) {
        return (expInterface) m_Routines.elementAt(index);
    }

    /**
     *  Return routine invocation
     *
     *  @return    vector of routine.
     */
    public collxnVector getRoutines() {
        return m_Routines;
    }

    /**
     *  Return the current statement text.
     *
     *  @return    the statement text.
     */
    public String getStatementText() {
        return m_StatementText;
    }

    /**
     *  Return statement type.
     *
     *  @return    the statement type.
     */
    public int getStatementType() {
        return m_StatementType;
    }

    /**
     *  Return reference to transition variable
     *
     *  @return    vector of reference.
     */
    public collxnVector getTransitionVariables() {
        return m_TransitionVariables;
    }

    /**
     *  Set the routine invocation into this statemen
     *  
     */
    public void setRoutine(expInterface expr) throws dbexcpException {
        // Appends instead of replacing; invocations keep the order in which they were set.
        m_Routines.addElement(expr);
    }

    /**
     *  Set the statement text.
     *
     *  @param text  statement text.
     */
    public void setStatementText(String text) {
        m_StatementText = text;
    }

    /**
     *  Set the statement type.
     *
     *  @param type  statement type.
     */
    public void setStatementType(int type) {
        m_StatementType = type;
    }

    /**
     *  Set the transition variable into this statemen
     *
     *  @param expr  transition variable expression
     */
    public void setTransitionVariable(expInterface expr) throws dbexcpException {
        // Appends; variables keep the order in which they were set.
        m_TransitionVariables.addElement(expr);
    }

}
