package com.taldevex.def;

import com.taldevex.collxn.collxnVector;
import com.taldevex.exp.expInterface;
import com.taldevex.parse.parseToken;

/**
 * Holds the name of an invoked routine and its argument expressions.
 */

public class defRoutineInvocation {

    /** the routine name  */
    private defSchemaObjectName m_RoutineName = new defSchemaObjectName();
    /**
     * Argument expressions in call order; the getter returns this vector itself, so changes made
     * by callers are visible here.
     */
    private collxnVector m_Arguments = new collxnVector();

    /**
     *  Add an argument to the list of arguments..
     *
     *  @param arg the new arguments value
     */
    public void addArguments(expInterface arg) {
      m_Arguments.addElement(arg);
    }

    /**
     * Return the vector of arguements
     */
    public collxnVector getArguments() {
      return m_Arguments;
    }

    /**
     *  Return the routine name.
     *
     *  @return   The routineName value
     */
    public parseToken getRoutineName() {
      return m_RoutineName.getObjectName();
    }

    /**
     *  Return the schema name of the routine.
     *
     *  @return   The routine schema name value
     */
    public parseToken getRoutineSchemaName() {
      return m_RoutineName.getSchemaName();
    }


    /**
     * Replaces the default name, whose schema is the session schema current at construction time.
     */
    public void setRoutineName( defSchemaObjectName ron ) {
      m_RoutineName = ron;
    }

}
