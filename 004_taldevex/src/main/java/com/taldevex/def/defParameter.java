/*
 * Holds the definition of one procedure or function parameter: its name token, type, ordinal
 * position, data type, mode and an expression. The constructor calls defParameters, which can also
 * be called later to reset a reused object; setters then fill in each field and toString prints
 * them.
 */
package com.taldevex.def;

import com.taldevex.exp.expInterface;
import com.taldevex.parse.parseToken;

/**
 * This class contains all the information for a parameter definition
 * of a procedure or function.
 */
public class defParameter {

    private parseToken m_ParameterName;
    private int m_ParameterType;
    private int m_OrdinalPosition;
    private defDataType m_ParameterDataType;
    private int m_ParameterMode;
    private expInterface m_Expression;

    public defParameter() {
        defParameters();
    }

    /**
     * Resets all fields to their initial values
     */
    public void defParameters() {
        // Starts with an empty token rather than null, so toString can call getStringValue before
        // a name is set.
        m_ParameterName = new parseToken();
        // The value -1 marks type, ordinal position and mode as unset until their setters run.
        m_ParameterType = -1;
        m_OrdinalPosition = -1;
        m_ParameterDataType = new defDataType();
        m_ParameterMode = -1;
        m_Expression = null;
    }

    /* Get methods */
    public expInterface getParameterExpression() {
        return m_Expression;
    }

    public int getOrdinalPosition() {
        return m_OrdinalPosition;
    }

    public int getParameterMode() {
        return m_ParameterMode;
    }

    public parseToken getParameterName() {
        return m_ParameterName;
    }

    public int getParameterType() {
        return m_ParameterType;
    }

    public defDataType getParameterDataType() {
        return m_ParameterDataType;
    }

    /* Set methods */
    public void setParameterExpression(expInterface p_Expr) {
        m_Expression = p_Expr;
    }

    public void setOrdinalPosition(int p_Index) {
        m_OrdinalPosition = p_Index;
    }

    public void setParameterMode(int p_Mode) {
        m_ParameterMode = p_Mode;
    }

    public void setParameterName(parseToken p_Name) {
        m_ParameterName = p_Name;
    }

    public void setParameterType(int p_Type) {
        m_ParameterType = p_Type;
    }

    public void setParameterDataType(defDataType p_DataType) {
        m_ParameterDataType = p_DataType;
    }

    /**
     * Dereferences the name and the data type, so it throws a NullPointerException if either
     * setter was given null.
     */
    public String toString() {
        return ("Name: " + m_ParameterName.getStringValue()
                + " Type: " + m_ParameterType
                + " Pos: " + m_OrdinalPosition
                + " Mode: " + m_ParameterMode
                + " Datatype: " + m_ParameterDataType.toString());
    }
}
